/*
 * Thin writer over the DataCollectTrunk singleton: frame counts and data sizes accumulate with
 * add, while the video encoder cost time is replaced on each call.
 */
package com.duanqu.qupai.logger.data.collect;

/**
 * Encoder statistics, written into the shared DataCollectTrunk.
 */
public class EncoderCollector {

    private final DataCollectTrunk mTrunk = DataCollectTrunk.getInstance();

    public void addVideoEncoderFrameCount(int count) {
        mTrunk.addIntValue(DataCollectTrunk.KEY_VIDEO_ENCODER_FRAME_COUNT, count);
    }

    public void addVideoEncoderDataSize(int size) {
        // The int size is added into a long total, so the sum can grow past int range.
        mTrunk.addLongValue(DataCollectTrunk.KEY_VIDEO_ENCODER_DATA_SIZE, size);
    }

    public void setVideoEncoderCostTime(long costTime) {
        mTrunk.putLongValue(DataCollectTrunk.KEY_VIDEO_ENCODER_COST_TIME, costTime);
    }

    public void addAudioEncoderFrameCount(int count) {
        mTrunk.addIntValue(DataCollectTrunk.KEY_AUDIO_ENCODER_FRAME_COUNT, count);
    }
}
