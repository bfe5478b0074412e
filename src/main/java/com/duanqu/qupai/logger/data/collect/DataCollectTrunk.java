package com.duanqu.qupai.logger.data.collect;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide store of recording statistics, keyed by int. "put" replaces a value, "add" adds to
 * it; a key never written reads as 0.
 */
public class DataCollectTrunk {

    /** Keys written by EncoderCollector (the render cost time uses key 18). */
    public static final int KEY_VIDEO_ENCODER_FRAME_COUNT = 20;
    public static final int KEY_VIDEO_ENCODER_DATA_SIZE = 21;
    public static final int KEY_VIDEO_ENCODER_COST_TIME = 22;
    public static final int KEY_AUDIO_ENCODER_FRAME_COUNT = 23;
    /** Time (System.currentTimeMillis) at which the current frame was handed to the video encoder. */
    public static final int KEY_VIDEO_ENCODER_START_TIME = 24;

    private static final DataCollectTrunk INSTANCE = new DataCollectTrunk();

    private final Map<Integer, Long> mLongValues = new HashMap<>();
    private final Map<Integer, Integer> mIntValues = new HashMap<>();

    private DataCollectTrunk() {
    }

    public static DataCollectTrunk getInstance() {
        return INSTANCE;
    }

    public synchronized void putLongValue(int key, long value) {
        mLongValues.put(key, value);
    }

    public synchronized void addLongValue(int key, long value) {
        mLongValues.put(key, getLongValue(key) + value);
    }

    public synchronized long getLongValue(int key) {
        Long v = mLongValues.get(key);
        return v == null ? 0 : v;
    }

    public synchronized void putIntValue(int key, int value) {
        mIntValues.put(key, value);
    }

    public synchronized void addIntValue(int key, int value) {
        mIntValues.put(key, getIntValue(key) + value);
    }

    public synchronized int getIntValue(int key) {
        Integer v = mIntValues.get(key);
        return v == null ? 0 : v;
    }

    public long getVideoEncoderStartTime() {
        return getLongValue(KEY_VIDEO_ENCODER_START_TIME);
    }
}
