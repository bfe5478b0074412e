/*
 * Owns a dedicated HandlerThread on which the native host is created and destroyed, plus an
 * ordered list of BitmapResolvers used to fill GL textures. The constructor blocks until the host
 * thread has finished native initialization. dispose queues native teardown, then stops the looper
 * and joins the thread. SurfaceTextureAdapter borrows the same Handler, so its work shares this
 * thread.
 */
package com.duanqu.qupai.stage.android;

import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.utils.HandlerUtil;
import com.duanqu.qupai.utils.ThreadUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * StageHost is associated with a looper thread to manage all of the stage objects.
 *
 */
public class StageHost
        extends ANativeObject {

    /**
     * Collects resolvers in insertion order; get() copies them into the new host, so later
     * additions do not affect hosts already built.
     */
    public static class Builder {

        private final ArrayList<BitmapResolver> _ResolverList = new ArrayList<BitmapResolver>();

        public Builder addBitmapResolver(BitmapResolver resolver) {
            _ResolverList.add(resolver);
            return this;
        }

        public StageHost get() {
            return new StageHost(this);
        }

    }

    private final BitmapResolver[] _BitmapResolverList;
    private final HandlerThread _Thread = new HandlerThread("StageHost");
    /**
     * Package-visible so SurfaceTextureAdapter can post onto the host thread.
     */
    final Handler _Handler;

    private static final String TAG = "StageHost";

    private static final int //
            WHAT_INITIALIZE = 1,
            WHAT_DISPOSE = 2;
    /**
     * One static callback serves every host: the target instance travels in msg.obj, which
     * sendMessage always fills with this.
     */
    private static final Handler.Callback CALLBACK = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            StageHost self = (StageHost) msg.obj;
            switch (msg.what) {
            case WHAT_INITIALIZE:
                // Initialization and notifyAll run under the host's monitor, matching the
                // constructor's wait so the wake-up cannot slip in between its check and its wait.
                synchronized (self) {
                    self.nativeInitialize();
                    self.notifyAll();
                }
                break;
            case WHAT_DISPOSE:
                self.nativeDispose();
                break;
            default:
                // Only the two codes above are ever sent; any other value is a programming error.
                throw new AssertionError();
            }
            return true;
        }
    };

    static {
        nativeClassInitialize();
    }

    private StageHost(Builder builder) {
        _BitmapResolverList = builder._ResolverList.toArray(new BitmapResolver[0]);
        _Thread.start();
        final Handler.Callback callback = CALLBACK;
        _Handler = new Handler(_Thread.getLooper(), callback);
        // Initialization is queued to the host thread and never run here, so the native object is
        // created on that thread.
        this.sendMessage(WHAT_INITIALIZE);
        synchronized (this) {
            // The loop re-checks initCheck() after each wake-up and leaves only once native
            // initialization has taken effect.
            while (!this.initCheck()) {
                ThreadUtil.wait(this);
            }
        }
    }

    public void dispose() {
        // The dispose message is queued ahead of the quit request, so native teardown runs on the
        // host thread before the looper stops and the thread is joined.
        this.sendMessage(WHAT_DISPOSE);
        HandlerUtil.quitSafely(_Handler);
        ThreadUtil.join(_Thread);
    }

    private void sendMessage(int what) {
        _Handler.obtainMessage(what, this).sendToTarget();
    }

    /**
     *
     * @param url
     * @return false, on error.
     */
    private boolean readTextureURL(String url) {
        Uri uri;
        // A string starting with '/' is treated as a local file path and turned into a file Uri;
        // any other string goes through Uri.parse.
        if (url.startsWith("/")) {
            uri = Uri.fromFile(new File(url));
        }
        else {
            uri = Uri.parse(url);
            if (uri == null) {
                Log.e(TAG, "invalid url: " + url);
                return false;
            }
        }

        // Resolvers are tried in builder order and the first non-null bitmap wins; with no
        // resolvers, or when all return null, the error is logged and false is returned.
        for (BitmapResolver resolver : _BitmapResolverList) {
            Bitmap bitmap = resolver.resolveBitmap(uri);
            if (bitmap != null) {
                // Uploads to level 0 of whatever GL_TEXTURE_2D is bound on the calling thread, so
                // a current GL context with the target texture bound is needed. The bitmap is
                // recycled right after the upload.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                bitmap.recycle();
                return true;
            }
        }
        Log.e(TAG, "no bitmap resolver for uri: " + uri);
        return false;
    }

    public SurfaceTextureAdapter createSurfaceTexture(String tag) {
        return new SurfaceTextureAdapter(this, tag);
    }

    /**
     * Class boot.
     */
    private static native void nativeClassInitialize();

    private native void nativeInitialize();

    private native void nativeDispose();
}
