/*
 * Keeps one self-rescheduling Runnable per view on a main-looper Handler and reports the time left
 * to a listener until the deadline passes. start cancels any timer the view already has, stores
 * the new one in the map and posts it at once. Each run either ticks and reposts itself, or
 * removes itself from the map and finishes. cancel and cancelAll take timers out of both the map
 * and the Handler queue, so a cancelled timer never ticks again.
 */
package com.duanqu.qupai.live.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Countdown timers keyed by view, all ticking on the main thread. A view holds at most one timer;
 * starting another for the same view replaces it.
 */
public class CountDownTimers {

    public interface OnCountDownListener {
        void onTick(View view, long millisUntilFinished);

        void onFinish(View view);
    }

    /**
     * Bound to the main looper, so ticks arrive on the UI thread whichever thread called start.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<View, Timer> mTimers = new WeakHashMap<>();

    /**
     * @param deadline end time on the SystemClock.elapsedRealtime clock
     */
    public void start(View view, long deadline, long interval, OnCountDownListener listener) {
        cancel(view);
        Timer timer = new Timer(view, deadline, interval, listener);
        mTimers.put(view, timer);
        mHandler.post(timer);
    }

    public void cancel(View view) {
        Timer timer = mTimers.remove(view);
        if (timer != null) {
            mHandler.removeCallbacks(timer);
        }
    }

    public void cancelAll() {
        mHandler.removeCallbacksAndMessages(null);
        mTimers.clear();
    }

    private final class Timer implements Runnable {
        private final View mView;
        private final long mDeadline;
        private final long mInterval;
        private final OnCountDownListener mListener;

        Timer(View view, long deadline, long interval, OnCountDownListener listener) {
            mView = view;
            mDeadline = deadline;
            mInterval = interval;
            mListener = listener;
        }

        @Override
        public void run() {
            long left = mDeadline - SystemClock.elapsedRealtime();
            if (left <= 0) {
                // Removed before onFinish, so a listener that starts a new timer for the same view
                // keeps that new timer in the map.
                mTimers.remove(mView);
                mListener.onFinish(mView);
                return;
            }
            mListener.onTick(mView, left);
            // The delay is capped by the time left so the finish lands on time: 2500 ms left with
            // interval 1000 ticks at 2500, 1500 and 500, then waits 500 and finishes.
            mHandler.postDelayed(this, Math.min(mInterval, left));
        }
    }
}
