/*
 * Acts as the Java front end of a native media task: every setter, start/stop/cancel and the size
 * queries forward straight to a native method, while the trim range and output URL are also kept
 * in Java fields. Creating and disposing the native object must happen on the thread of the Looper
 * given at construction. When the caller is on another thread, the work is posted to a Handler on
 * that Looper and the caller blocks on this object's monitor until initCheck() changes. Progress
 * and completion are reported through optional listeners, with progress scaled against the stored
 * trim end.
 */
package com.duanqu.qupai.trim;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.utils.ThreadUtil;

public class ImportTask extends ANativeObject {

    public static final String TAG = "ImportTask";

    static {
        // Runs once, when the class is loaded, so the native side is set up before any instance
        // calls a native method.
        nativeClassInitialize();
    }

    /**
     * Message codes read by CALLBACK. The message object is always the ImportTask to act on.
     */
    private static final int WHAT_INITIALIZE = 1;
    private static final int WHAT_DISPOSE = 2;

    public interface OnCompletionListener {
        void onCompletion(ImportTask task);
    }

    public interface OnProgressListener {
        void onProgress(ImportTask task, long progress);
    }

    /**
     * Bound to the construction Looper, so native initialize and dispose from other threads run on
     * that Looper's thread.
     */
    private final android.os.Handler _Handler;
    private OnCompletionListener _CompletionListener;
    private OnProgressListener _ProgressListener;
    private long _TrimStart;
    private long _TrimEnd;
    private String _OutputUrl;

    public ImportTask() {
        // Uses the calling thread's Looper. On a thread without one, myLooper() returns null and
        // the other constructor throws NullPointerException.
        this(Looper.myLooper());
    }

    public ImportTask(Looper looper) {
        if(looper == null) {
            throw new NullPointerException();
        }
        _Handler = new android.os.Handler(looper, CALLBACK);
        if(looper == Looper.myLooper()) {
            // already on the handler's thread, so initialize the native object directly.
            nativeInitialize();
        } else {
            // CALLBACK runs nativeInitialize on the Looper thread while holding this monitor, then
            // calls notifyAll. The loop checks initCheck() before each wait, so it also works if
            // the message was handled before this thread took the lock. It also covers spurious
            // wakeups.
            _Handler.obtainMessage(WHAT_INITIALIZE, this).sendToTarget();
            synchronized (this) {
                while (initCheck() == false) {
                    ThreadUtil.wait(this);
                }
            }
        }
    }

    public void setCompletionListener(OnCompletionListener completionListener) {
        _CompletionListener = completionListener;
    }

    public void setProgressListener(OnProgressListener progressListener) {
        _ProgressListener = progressListener;
    }

    public void setSourceURL(String sourceUrl) {
        nativeSetSourceURL(sourceUrl);
    }

    public void setOutputURL(String outputUrl) {
        // Cached here so getOutputURL can answer without a native call.
        _OutputUrl = outputUrl;
        nativeSetOutputURL(outputUrl);
    }

    public String getOutputURL() {
        return _OutputUrl;
    }

    /**
     * For 90 and 270 the width and height are swapped before reaching native code, so 1280x720 at
     * 90 becomes 720x1280. Any other orientation value is handled like 0.
     */
    public void setOutputSize(int w, int h, int orientation) {
        switch (orientation) {
        case 0:
        case 180: {
                nativeSetOutputSize(w, h);
            } break;
        case 90:
        case 270: {
                nativeSetOutputSize(h, w);
            } break;
        default: {
                nativeSetOutputSize(w, h);
                // the orientation should be (0, 90, 180, 270)
            }
        }
    }

    public void setVideoEncoder(String profile) {
        nativeSetVideoEncoder(profile);
    }

    public void setAudioEncoder(String profile) {
        nativeSetAudioEncoder(profile);
    }

    public void setVideoFilterProfile(String profile) {
        nativeSetVideoFilterProfile(profile);
    }

    public void setAudioFilterProfile(String profile) {
        nativeSetAudioFilterProfile(profile);
    }

    public void start() {
        nativeStart();
    }

    public void stop() {
        nativeStop();
    }

    public int realize() {
        return nativeRealize();
    }
    public void cancel() {
        nativeCancel();
    }

    /**
     * Mirrors the constructor. On the handler's own thread it disposes directly. Otherwise it
     * posts WHAT_DISPOSE and waits until initCheck() turns false.
     */
    public void dispose() {
        if (Looper.myLooper() == _Handler.getLooper()) {
            nativeDispose();
        } else {
            _Handler.obtainMessage(WHAT_DISPOSE, this).sendToTarget();
            synchronized (this) {
                while (initCheck()) {
                    ThreadUtil.wait(this);
                }
            }
        }
    }

    /**
     * Stored only in Java. getDuration returns end minus start, so (2000, 7000) gives 5000, and
     * notifyProgress divides by the end value.
     */
    public void setDuration(long msStartTime, long msEndTime) {
        _TrimStart = msStartTime;
        _TrimEnd = msEndTime;
    }

    public long getDuration() {
        return _TrimEnd - _TrimStart;
    }

    public int getAngle() {
        return nativeGetAngle();
    }

    public int getWidth() {
        return nativeGetWidth();
    }

    public int getHeight() {
        return nativeGetHeight();
    }

    private void notifyProgress(long time) {
        if(_ProgressListener != null) {
            // Integer percentage of time against _TrimEnd, computed in long. For time 2500 and
            // _TrimEnd 10000 the result is 250000 / 10000 = 25.
            _ProgressListener.onProgress(this, (100L * time) / _TrimEnd);
        }
    }

    private void notifyCompletion() {
        if(_CompletionListener != null) {
            _CompletionListener.onCompletion(this);
        }
    }

    /**
     * A single static callback serves every instance, because the target task travels in msg.obj.
     * Returning false for unknown codes lets the Handler fall back to its own handleMessage.
     */
    private final static Handler.Callback CALLBACK = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            boolean handled = true;

            final ImportTask self = (ImportTask) msg.obj;

            switch (msg.what) {
                case WHAT_INITIALIZE: {
                    // The lock is held while initializing so that notifyAll is legal. The waiting
                    // constructor wakes only after the native state is set and the monitor is
                    // released.
                    synchronized (self) {

                        self.nativeInitialize();

                        self.notifyAll();
                    }
                }
                break;
                case WHAT_DISPOSE: {
                    synchronized (self) {

                        self.nativeDispose();

                        self.notifyAll();
                    }
                }
                break;
                default:
                    handled = false;
                    break;
            }

            return handled;
        }
    };

    private static native void nativeClassInitialize();

    private native void nativeInitialize();

    private native void nativeSetSourceURL(String sourceUrl);

    private native void nativeSetOutputURL(String outputUrl);

    private native void nativeSetOutputSize(int w, int h);

    private native void nativeSetVideoEncoder(String profile);

    private native void nativeSetAudioEncoder(String profile);

    private native void nativeSetVideoFilterProfile(String profile);

    private native void nativeSetAudioFilterProfile(String profile);

    private native void nativeStart();

    private native void nativeStop();
    private native int nativeRealize();
    private native void nativeCancel();
    private native void nativeDispose();

    private native int nativeGetAngle();

    private native int nativeGetWidth();

    private native int nativeGetHeight();
}
