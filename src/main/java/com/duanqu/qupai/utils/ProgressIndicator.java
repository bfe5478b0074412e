package com.duanqu.qupai.utils;

/**
 * Recording progress: duration so far, an optional limit and a listener told about both.
 */
public interface ProgressIndicator {

    interface ProgressListener {
        /**
         * @param timestamp recorded time in milliseconds
         */
        void onProgress(long timestamp);

        void onLimitReached();
    }

    long getDuration();

    /**
     * 0 means no limit.
     */
    void setDurationLimit(long limit);

    void setProgressListener(ProgressListener listener);
}
