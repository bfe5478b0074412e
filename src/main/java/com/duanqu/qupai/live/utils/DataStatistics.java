/*
 * Drives a periodic report with one Runnable reposted on a main-looper Handler. mRunning and
 * removeCallbacks together make stop take effect at once, and calling start on a running instance
 * resets the schedule instead of adding a second chain.
 */
package com.duanqu.qupai.live.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls ReportListener.onInfoReport on the main thread every period ms between start and stop,
 * the first time one period after start.
 */
public class DataStatistics {

    public interface ReportListener {
        void onInfoReport();
    }

    private final int mPeriod;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ReportListener mListener;
    private boolean mRunning;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            // Reposted before the listener runs, so a listener that calls stop still cancels the
            // next report.
            mHandler.postDelayed(this, mPeriod);
            if (mListener != null) {
                mListener.onInfoReport();
            }
        }
    };

    public DataStatistics(int period) {
        mPeriod = period;
    }

    public void setReportListener(ReportListener listener) {
        mListener = listener;
    }

    public void start() {
        mHandler.removeCallbacks(mReport);
        mRunning = true;
        mHandler.postDelayed(mReport, mPeriod);
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mReport);
    }
}
