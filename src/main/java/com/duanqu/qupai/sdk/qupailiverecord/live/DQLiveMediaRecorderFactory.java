// Stands in for the native live-recorder SDK: the recorders it makes keep state but use no camera or encoder.
package com.duanqu.qupai.sdk.qupailiverecord.live;

public final class DQLiveMediaRecorderFactory {

    public static DQLiveMediaRecorder createMediaRecorder() {
        return new StandInLiveMediaRecorder();
    }

    private DQLiveMediaRecorderFactory() {
    }
}
