package com.duanqu.qupai.sdk.qupailiverecord.live;

import com.duanqu.qupai.logger.data.collect.DataCollectTrunk;

/**
 * Push statistics of a recorder by key (see DataCollectTrunk); all 0 while it is not pushing.
 */
public class DQLiveRecordReporter {

    private final LiveMediaRecorderImpl _Recorder;

    DQLiveRecordReporter(LiveMediaRecorderImpl recorder) {
        _Recorder = recorder;
    }

    public int getInt(int key) {
        return _Recorder.isPushing() ? DataCollectTrunk.getInstance().getIntValue(key) : 0;
    }

    public long getLong(int key) {
        return _Recorder.isPushing() ? DataCollectTrunk.getInstance().getLongValue(key) : 0;
    }
}
