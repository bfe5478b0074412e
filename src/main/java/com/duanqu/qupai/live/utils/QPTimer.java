package com.duanqu.qupai.live.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Timer whose callback runs on the main thread every period ms (once if not repeating), starting
 * one period after startTimer.
 */
public class QPTimer {

    public interface QPTimerListener {
        void onTimer(QPTimer timer);
    }

    private final long mPeriod;
    private final boolean mRepeat;
    private final QPTimerListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            if (mRepeat) {
                mHandler.postDelayed(this, mPeriod);
            } else {
                mRunning = false;
            }
            mListener.onTimer(QPTimer.this);
        }
    };

    public QPTimer(long period, boolean repeat, QPTimerListener listener) {
        mPeriod = period;
        mRepeat = repeat;
        mListener = listener;
    }

    /**
     * Restarts the timer if it is already running.
     */
    public void startTimer() {
        mHandler.removeCallbacks(mTick);
        mRunning = true;
        mHandler.postDelayed(mTick, mPeriod);
    }

    public void stopTimer() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }
}
