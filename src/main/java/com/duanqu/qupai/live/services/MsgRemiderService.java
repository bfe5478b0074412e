/*
 * Android service that keeps reloading a MsgLooper on a Handler and passes each NoticeForm it
 * loads to the application's message sender. onCreate builds the looper on the shared TokenClient
 * and starts binding. The bind callback, or a start command that arrives after binding, starts the
 * loop through startPolling. onDestroy removes the poll, cancels the looper and stops the token
 * client.
 */
package com.duanqu.qupai.live.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.duanqu.qupai.live.app.QuLiveApplication;
import com.duanqu.qupai.live.dao.bean.NoticeForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.MsgLooper;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;

/**
 * Polls for new messages while a screen showing the unread badge is in front.
 * Extras: "type" (1 = messages) and "time" (poll period in ms). Each NoticeForm received goes to
 * the forms registered with QuLiveApplication.getMessageLooperSender. Polling starts once the
 * token service is bound and stops when the service is stopped.
 */
public class MsgRemiderService extends Service {

    private static final String TAG = "MsgRemiderService";

    public static final int TYPE_MESSAGE = 1;
    private static final long DEFAULT_TIME = 10000L;

    private final Handler mHandler = new Handler();
    private final TokenClient mTokenClient = new TokenClient();
    private MsgLooper mLooper;
    private long mTime = DEFAULT_TIME;

    /**
     * Reposts itself after each reload, so the loop runs until removeCallbacks; mTime is read at
     * each run.
     */
    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            mLooper.reload();
            mHandler.postDelayed(this, mTime);
        }
    };

    private final LoadListener mListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object data, int backCode, DataLoader.LoadType type) {
            if (data instanceof NoticeForm) {
                QuLiveApplication.getMessageLooperSender(MsgRemiderService.this).setNoticeChange((NoticeForm) data);
            }
        }

        @Override
        public void onLoadError(int errorCode, Object data, DataLoader.LoadType type) {
            Log.d(TAG, "message poll failed: " + errorCode);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mLooper = new MsgLooper(mTokenClient, LiveHttpConfig.getInstance(this));
        mLooper.init(mListener, null, null);
        // isBindOver is not checked, so any bind completion starts polling.
        mTokenClient.setTokenListener2(new TokenClient.TokenListener2() {
            @Override
            public void bindComplete(boolean isBindOver) {
                startPolling();
            }
        });
        mTokenClient.onStart(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or another type changes nothing; a missing type counts as TYPE_MESSAGE,
        // and a time of 0 or less falls back to 10000 ms.
        if (intent != null && intent.getIntExtra("type", TYPE_MESSAGE) == TYPE_MESSAGE) {
            long time = intent.getLongExtra("time", DEFAULT_TIME);
            mTime = time > 0 ? time : DEFAULT_TIME;
            // Before binding ends, the bind callback starts polling and picks up this mTime.
            if (mTokenClient.isBindCompleted()) {
                startPolling();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Polls at once, then every mTime ms; a running poll is restarted.
     */
    private void startPolling() {
        // Removing first keeps one loop; otherwise each start command would add another
        // self-reposting poll.
        mHandler.removeCallbacks(mPoll);
        mHandler.post(mPoll);
    }

    @Override
    public void onDestroy() {
        // The poll is removed before the looper is cancelled, so no further reload gets posted.
        mHandler.removeCallbacks(mPoll);
        mLooper.cancel();
        mTokenClient.onStop(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
