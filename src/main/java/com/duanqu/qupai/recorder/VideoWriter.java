/*
 * Passes raw video frames, their memory layout and end of stream to native code tied to a
 * RecorderTask. configure forwards stride, slice height, crop edges, format and color range
 * unchanged. write hands native code the frame's byte array together with the ShareableByteBuffer
 * itself as the Releasable owner. When the native call returns false, the buffer is released here
 * instead.
 */
package com.duanqu.qupai.recorder;

import com.duanqu.qupai.buffer.ShareableByteBuffer;
import com.duanqu.qupai.jni.ANativeHandle;
import com.duanqu.qupai.jni.Releasable;

public class VideoWriter extends ANativeHandle {
    public static final String TAG="VideoWriter";


    public VideoWriter(final RecorderTask task) {
        this._initialize(task);
    }

    private native void _initialize(RecorderTask task);
    /**
     * The Releasable owner goes in with the bytes, so the native side can hold on to the buffer
     * past this call.
     */
    private native boolean _write(byte[] buffer, long pts, Releasable owner);
    private native void _writeEOS();
    public  void write(ShareableByteBuffer buffer, long presentTime) {
        // release the buffer here if the native side did not take it
        if (!_write(buffer.getByteArray(), presentTime, buffer)) {
            buffer.release();
        }
    }

    public void writeEOS() {
        this._writeEOS();
    }
    private native void _configure(int aStride, int aSliceHeight, int aCropLeft, int aCropTop, int aCropRight, int aCropBottom, int aFormat, int aColorRange);
    public void configure(int aStride, int aSliceHeight, int aCropLeft, int aCropTop, int aCropRight, int aCropBottom, int aFormat, int aColorRange) {
        this._configure(aStride, aSliceHeight, aCropLeft, aCropTop, aCropRight, aCropBottom, aFormat, aColorRange);
    }

}
