/*
 * Counts data sizes pushed from any thread and reports how fast the total grew since the previous
 * rate query, with synchronized access to the counters.
 */
package com.duanqu.qupai.logger;

public class DataStatisticsModel {
    private long mFlowCount;
    private final int fInterval;
    private long updateTime;
    private long mLastDataSize = 0;

    public DataStatisticsModel(int interval) {
        fInterval = interval;
    }

    public synchronized void pushData(int dataSize) {
        mFlowCount += dataSize;
        updateTime = System.currentTimeMillis();
    }

    public synchronized long getDataSize() {
        return mFlowCount;
    }

    public int getInterval() {
        return fInterval;
    }

    /**
     * Scales the growth since the last call by 1000 / interval: 5000 new units over an interval of
     * 1000 gives 5000. Each call also becomes the new baseline, and an interval of zero throws
     * ArithmeticException.
     */
    public synchronized long getBitRate() {
        long bitrate = ((mFlowCount - mLastDataSize) * 1000) / fInterval;
        mLastDataSize = mFlowCount;
        return bitrate;
    }
}
