package com.duanqu.qupai.live.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Runs per-view countdowns for list rows: until() starts (or restarts) the countdown of a row
 * view, cancel(View) stops it when the row is recycled, cancel() stops them all.
 */
public class CountDownTask {

    private final CountDownTimers mTimers = new CountDownTimers();

    private CountDownTask() {
    }

    public static CountDownTask create() {
        return new CountDownTask();
    }

    /**
     * The clock the deadlines of until() are measured on.
     */
    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Ticks at once and then every interval ms until deadline (on the elapsedRealtime clock), then
     * calls onFinish.
     */
    public void until(View view, long deadline, long interval, CountDownTimers.OnCountDownListener listener) {
        mTimers.start(view, deadline, interval, listener);
    }

    public void cancel(View view) {
        mTimers.cancel(view);
    }

    public void cancel() {
        mTimers.cancelAll();
    }
}
