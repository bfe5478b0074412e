/*
 * Handler that fires a single start callback, either now or after a delay, and replaces any
 * pending one. start, startDelay and cancel each remove the pending message first and report
 * onTaskCancel to the listener. A restart therefore always produces a cancel callback before the
 * next onTaskStart.
 */
package com.duanqu.qupai.live.ui.live;

import android.os.Handler;
import android.os.Message;

public class LiveCommentAnimTask extends Handler {

    private final static int WHAT_ANIMATION = 0x01;

    private LiveCommentTaskListener mListener;

    public LiveCommentAnimTask() {
    }

    public void start() {
        cancel();
        sendEmptyMessage(WHAT_ANIMATION);
    }

    public void startDelay(long delayMillis) {
        cancel();
        sendEmptyMessageDelayed(WHAT_ANIMATION, delayMillis);
    }

    public void cancel() {
        removeMessages(WHAT_ANIMATION);

        if (null != mListener) {
            mListener.onTaskCancel();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Runs on the looper of the thread that created this handler.
            case WHAT_ANIMATION:
                if (null != mListener) {
                    mListener.onTaskStart();
                }
                break;
            default:
                break;
        }
    }


    public void setAnimationListener(LiveCommentTaskListener listener) {
        mListener = listener;
    }

    public interface LiveCommentTaskListener {

        public void onTaskStart();

        public void onTaskCancel();
    }
}
