package com.duanqu.qupai.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex data in a GL array buffer. The buffer name exists from wrap on; commit uploads the data.
 * Needs a current GL context.
 */
public class ArrayGeometryData {

    public final int id;
    private final FloatBuffer _Data;

    private ArrayGeometryData(float[] data) {
        _Data = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        _Data.put(data).position(0);
        id = GLES20Util.genBuffer();
    }

    public static ArrayGeometryData wrap(float[] data) {
        return new ArrayGeometryData(data);
    }

    public void commit() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, id);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, _Data.capacity() * 4, _Data, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20Util.checkGLError();
    }
}
