/*
 * Each public step posts a message, and one Handler callback runs the subclass hooks while moving
 * a private state between idle, created and started. A step asked for in the wrong state is
 * skipped, so the hooks never run out of order even when callers misuse the methods; the methods
 * may be called from any thread since they only send messages.
 */
package com.duanqu.qupai.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Base of capture devices. Every life-cycle step runs on the device's looper, in call order:
 * create() runs onSetup() then onCreate(), start() onStart(), stop() onStop(), destroy()
 * onDestroy(). Without a looper the device runs its own thread, ended by release().
 */
public abstract class ACaptureDevice {

    private static final String TAG = "ACaptureDevice";

    private static final int WHAT_CREATE = 1;
    private static final int WHAT_START = 2;
    private static final int WHAT_STOP = 3;
    private static final int WHAT_DESTROY = 4;

    private static final int STATE_IDLE = 0;
    private static final int STATE_CREATED = 1;
    private static final int STATE_STARTED = 2;

    /**
     * Null when the caller supplied a looper; then release() does nothing and the caller owns that
     * looper.
     */
    private final HandlerThread _Thread;
    private final Handler _Handler;
    /**
     * Read and written only inside the callback, so only on the handler's thread.
     */
    private int _State = STATE_IDLE;

    public ACaptureDevice(Looper looper, String name) {
        if (looper == null) {
            _Thread = new HandlerThread(name != null ? name : getClass().getSimpleName());
            // Started before getLooper, which waits until the thread's looper exists.
            _Thread.start();
            looper = _Thread.getLooper();
        } else {
            _Thread = null;
        }
        // _Callback is declared below but, as an instance field initializer, is already set before
        // this constructor body runs.
        _Handler = new Handler(looper, _Callback);
    }

    public Looper getLooper() {
        return _Handler.getLooper();
    }

    public void create() {
        // Returns at once; the hooks run later on the looper.
        _Handler.sendEmptyMessage(WHAT_CREATE);
    }

    public void start() {
        _Handler.sendEmptyMessage(WHAT_START);
    }

    public void stop() {
        _Handler.sendEmptyMessage(WHAT_STOP);
    }

    public void destroy() {
        _Handler.sendEmptyMessage(WHAT_DESTROY);
    }

    /**
     * Ends the own thread after the steps already posted have run.
     */
    public void release() {
        if (_Thread != null) {
            // Messages already queued still run; later steps posted to the handler never run.
            _Thread.quitSafely();
        }
    }

    protected abstract boolean onSetup();

    protected abstract boolean onCreate();

    protected abstract boolean onStart();

    protected abstract void onStop();

    protected abstract void onDestroy();

    private final Handler.Callback _Callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_CREATE:
                // onCreate runs only if onSetup returned true; either failing leaves the state
                // idle so a later create() tries again, and a create while already created only
                // logs.
                if (_State == STATE_IDLE && onSetup() && onCreate()) {
                    _State = STATE_CREATED;
                } else {
                    Log.e(TAG, "create failed");
                }
                return true;
            case WHAT_START:
                // Ignored unless created; a false onStart leaves the device created.
                if (_State == STATE_CREATED && onStart()) {
                    _State = STATE_STARTED;
                }
                return true;
            case WHAT_STOP:
                // Only a started device is stopped, and it returns to created so start() can run
                // again.
                if (_State == STATE_STARTED) {
                    onStop();
                    _State = STATE_CREATED;
                }
                return true;
            case WHAT_DESTROY:
                // Destroy from started runs onStop before onDestroy; from idle it does nothing.
                if (_State == STATE_STARTED) {
                    onStop();
                }
                if (_State != STATE_IDLE) {
                    onDestroy();
                    _State = STATE_IDLE;
                }
                return true;
            }
            // Unknown message codes fall through to the Handler's own handleMessage.
            return false;
        }
    };
}
