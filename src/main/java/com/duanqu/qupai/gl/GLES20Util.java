/*
 * Static helpers for the GL context current on the calling thread: generate one texture,
 * framebuffer or buffer name, and log pending GL errors.
 */
package com.duanqu.qupai.gl;

import android.opengl.GLES20;
import android.util.Log;

public final class GLES20Util {

    private static final String TAG = "GLES20Util";

    public static void checkGLError() {
        final int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // Logs instead of throwing; the new Throwable records the caller's stack, and only the
            // one error flag returned by this glGetError call is reported.
            Log.e(TAG, "GL error: 0x" + Integer.toHexString(error), new Throwable());
        }
    }

    public static int genTexture() {
        final int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        return ids[0];
    }

    public static int genFramebuffer() {
        final int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        return ids[0];
    }

    public static int genBuffer() {
        final int[] ids = new int[1];
        GLES20.glGenBuffers(1, ids, 0);
        return ids[0];
    }

    private GLES20Util() {
    }
}
