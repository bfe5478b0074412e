/*
 * Thin wrapper that hands encoded audio and video packets, codec configuration, queue clearing and
 * end of stream to native code tied to a RecorderTask. Only the first configure call reaches
 * native code; later calls are ignored.
 */
package com.duanqu.qupai.recorder;

import android.util.Log;

import com.duanqu.qupai.jni.ANativeHandle;

import java.nio.ByteBuffer;


public class PacketWriter extends ANativeHandle {

    public static final String TAG = "PacketWriter";

    public PacketWriter(final RecorderTask task) {
        this._initialize(task);
        Log.d("TAG", "====== create new PacketWriter =====");
    }

    private native void _initialize(RecorderTask task);

    private native boolean _write(ByteBuffer buffer, int size, int flag, long pts,
                                 boolean isVideo, boolean isConfig);

    private native void _configure(int w, int h, byte[] buffer);

    /**
     * Never reset, so a writer can be configured at most once in its lifetime.
     */
    private boolean mIsConfigured = false;

    private native void _clearQue();

    public void write(ByteBuffer buffer, int size, int flag, long pts,
                                boolean isVideo, boolean isConfig) {
        // The boolean that native _write returns is discarded, so callers cannot tell whether the
        // packet was accepted.
        this._write(buffer, size, flag, pts, isVideo, isConfig);
    }

    public void clearQue() {
        this._clearQue();
    }

    private native void _writeEOS();

    public void writeEOS() {
        this._writeEOS();
    }

    public void configure(int w, int h, byte[] buffer) {
        if (!mIsConfigured) {
            this._configure(w, h, buffer);
            mIsConfigured = true;
        }
    }


}
