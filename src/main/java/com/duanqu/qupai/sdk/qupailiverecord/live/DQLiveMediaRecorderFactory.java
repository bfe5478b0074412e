/*
 * Each call builds a new LiveMediaRecorderImpl, typed as DQLiveMediaRecorder.
 */
package com.duanqu.qupai.sdk.qupailiverecord.live;

public final class DQLiveMediaRecorderFactory {

    public static DQLiveMediaRecorder createMediaRecorder() {
        return new LiveMediaRecorderImpl();
    }

    private DQLiveMediaRecorderFactory() {
    }
}
