/*
 * Counts down in one-second steps on an Android Handler. When the remaining count is zero or
 * below, it calls LiveNextMissionListener.getNextLiveMission with the mission id passed to
 * startTimer. stopTimer cancels the pending step and restores the full count, so the next
 * startTimer waits the whole period again.
 */
package com.duanqu.qupai.live.ui.record;

import android.os.Handler;
import android.os.Message;

public class LiveRefreshTimer {
    private static final long TIME_COUNT_DELAY = 1000;

    private static final int MSG_REFRESH_MISSION = 0x10;

    private long mTimerCount;
    private long mTimer;
    private long mMissionId;

    private LiveNextMissionListener mNextListener;

    /**
     * timer is in milliseconds and drops by 1000 per message. Example: 3000 goes 2000, 1000, 0,
     * and the fourth message fires the listener about 3 s after start; 2500 goes 1500, 500, -500
     * and also fires at about 3 s.
     */
    public LiveRefreshTimer(long timer, LiveNextMissionListener nextListener) {
        mTimerCount = timer;
        mTimer = timer;
        mNextListener = nextListener;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * that thread needs a Looper, and the listener runs on it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_MISSION:
                    if(mTimerCount > 0) {
                        mTimerCount = mTimerCount - TIME_COUNT_DELAY;
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_MISSION, TIME_COUNT_DELAY);
                    } else {
                        if(mNextListener != null) {
                            mNextListener.getNextLiveMission(mMissionId);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The count is not reset here. After a countdown has finished without a stopTimer call, the
     * next start calls the listener on its first message.
     */
    public void startTimer(long missionId) {
        this.mMissionId = missionId;
        mHandler.sendEmptyMessage(MSG_REFRESH_MISSION);
    }

    public void stopTimer() {
        mTimerCount = mTimer;
        mHandler.removeMessages(MSG_REFRESH_MISSION);
    }
}
