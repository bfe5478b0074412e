/*
 * Java side of a native recording task: it sets the output, thresholds and metadata through native
 * calls, then starts the native work and later joins it. The native side calls back
 * notifyNetworkBandwidth, notifyRecorderTaskStatus and notifyLoggerPrint. Each of these posts a
 * message to a CallbackHandler bound to the Looper of the thread that built the task, and that
 * handler relays the message to the OnFeedbackListener on that Looper's thread. Statistics reach
 * the shared RecorderStatisticData only through the private eight-argument setStatisticData. start
 * and stop must alternate, and calling either one twice in a row throws.
 */
package com.duanqu.qupai.recorder;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.logger.data.collect.PushCollector;
import com.duanqu.qupai.utils.WeakReferenceHandler;


public class RecorderTask extends ANativeObject {
    public static final String TAG = "RecorderTask";

    /*
     * native method for RecorderTask class.
     * Note: the prefix "_" of these metods name is needed for JNI.
     */
    private native void _initialize(final boolean a_external);

    private native boolean _setOutPut(String file, String format);

    private native void _setThreshhold(int duration, int threshhold_min, int threshhold_max);

    private native void _setPushCollector(final PushCollector a_push_collector);

    private native void _setMetaData(String key, String value);

    private native void _start(String ip_address);

    private native void _join();

    private native void _dispose();

    private native void _getStatisticData();

    /*
     * callback method for notify matster task.
     * Note: Please do not change prefix "notfiy" to other name.
     */
    private void notifyNetworkBandwidth(int status, int value) {
        Log.d(TAG, "Network bandwidth status-->" + status + "!");

        // Any bandwidth report clears the flag that isConnecting returns.
        mIsConnecting = false;

        // The status goes in arg1 and the value parameter is not forwarded, so the listener's
        // OnNetworkBandwidth receives the status as its value.
        Message msg = mCallbackHandler.obtainMessage(WHAT_RECORD_TASK_NETWORK_BANDWIDTH, status, 0);
        msg.sendToTarget();
    }

    /*
     * callback method for notify matster task.
     * Note: Please do not change prefix "notfiy" to other name.
     */
    private void notifyRecorderTaskStatus(int status) {

        Log.d(TAG, "Recorder task status-->" + status + "!");

        // status 2: task started successfully; negative: error
        if (status == 2 ||
                status < 0) {
            // isConnecting then returns true until the next bandwidth callback clears it.
            mIsConnecting = true;
        }

        Message msg = mCallbackHandler.obtainMessage(WHAT_RECORD_TASK_STATUS, status, 0);

        msg.sendToTarget();
    }

    private void notifyLoggerPrint(String msg) {
        Log.d(TAG, "RecordTask notify Logger print");

        // The log text travels in the message's obj field and is cast back to String in the
        // handler.
        mCallbackHandler.obtainMessage(WHAT_RECORD_TASK_LOGGER, msg).sendToTarget();
    }

    public RecorderStatisticData getStatisticData() {
        // Returns the same shared instance on every call, not a snapshot, so its fields can change
        // after it is returned.
        _getStatisticData();
        return this.mStatisticData;
    }

    /**
     * Later native updates go to the new object; passing null makes the native callback skip its
     * updates.
     */
    public void setStatisticData(RecorderStatisticData statisticData) {
        this.mStatisticData = statisticData;
    }

    /**
     * JNI Bridge do not rename the function name
     */
    private void setStatisticData(int nb_frame, long nb_video_data, long nb_audio_data,
                                  long time_stamp, int buffer_count, int dropped_buffer_count,
                                  int network_bandwidth, long lastKeyFrameDts) {
        // Null check covers a null passed to the public setter.
        if (mStatisticData != null) {

            mStatisticData.setFrameCount(nb_frame);
            mStatisticData.setVideoData(nb_video_data);
            mStatisticData.setAudioData(nb_audio_data);
            mStatisticData.setTimeStamp(time_stamp);
            mStatisticData.setBufferCount(buffer_count);
            mStatisticData.setVideoDroppedFrameCount(dropped_buffer_count);
            mStatisticData.setNetworkBandwidth(network_bandwidth);
            mStatisticData.setLastKeyFrameDts(lastKeyFrameDts);


        }

    }

    public interface OnFeedbackListener {
        void OnNetworkBandwidth(RecorderTask sender, int value);

        void OnStatusChange(RecorderTask sender, int value);

        void onLoggerOut(RecorderTask sender, String message);
    }

    /**
     * Runs handleMessage on the thread of the Looper it was built with, and the listener is called
     * there.
     */
    private static class CallbackHandler extends WeakReferenceHandler<RecorderTask> {

        CallbackHandler(android.os.Looper looper, RecorderTask reference) {
            super(looper, reference);
        }

        @Override
        protected void handleMessage(RecorderTask reference, Message msg) {
            // Every case checks the listener first, so messages handled before a listener is set
            // are dropped.
            switch (msg.what) {
                case WHAT_RECORD_TASK_NETWORK_BANDWIDTH:
                    if (reference._FeedbackListener != null) {
                        final int status = msg.arg1;
                        reference._FeedbackListener.OnNetworkBandwidth(reference, status);
                    }
                    break;
                case WHAT_RECORD_TASK_STATUS:
                    if (reference._FeedbackListener != null) {
                        final int status = msg.arg1;
                        reference._FeedbackListener.OnStatusChange(reference, status);
                    }
                    break;
                case WHAT_RECORD_TASK_LOGGER:
                    if (reference._FeedbackListener != null) {
                        final String message = (String) msg.obj;
                        reference._FeedbackListener.onLoggerOut(reference, message);
                    }
                    break;

            }
        }
    }

    /**
     * Codes for the messages posted to the callback handler.
     */
    private static final int WHAT_RECORD_TASK_NETWORK_BANDWIDTH = 1;
    private static final int WHAT_RECORD_TASK_STATUS = 2;
    private static final int WHAT_RECORD_TASK_LOGGER = 3;


    private PushCollector mPushCollector = null;

    /**
     * The only guard for start and stop; it is a plain field with no synchronization.
     */
    private boolean isRecording = false;
    private OnFeedbackListener _FeedbackListener;
    private String _VideoFile;
    private CallbackHandler mCallbackHandler;
    private boolean mIsConnecting = false;
    private RecorderStatisticData mStatisticData;

    public RecorderTask(boolean isLive) {
        this._initialize(isLive);

        // One collector per task, handed to native code right after native setup and before any
        // output is set.
        mPushCollector = new PushCollector();
        this._setPushCollector(mPushCollector);

        // Bound to the constructing thread's Looper, so that thread decides where listener
        // callbacks run.
        mCallbackHandler = new CallbackHandler(Looper.myLooper(), this);
        mStatisticData = new RecorderStatisticData();
    }

    public void setFeedbackListener(OnFeedbackListener instace) {
        this._FeedbackListener = instace;
    }


    public String getVideoFile() {
        return _VideoFile;
    }

    public void setThreshhold(int duration, int threshhold_min, int threshhold_max) {
        _setThreshhold(duration, threshhold_min, threshhold_max);
    }

    public boolean setOutPut(String file, String format) {
        // The path is stored even when the native call returns false.
        _VideoFile = file;
        return this._setOutPut(file, format);
    }

    public void setMetaData(String key, String value) {
        _setMetaData(key, value);
    }

    public void start(final String ipAddr) {
        if (isRecording)
            throw new RuntimeException("Task has been started!");
        this._start(ipAddr);
        // Set only after _start returns, so a failed native call leaves the task startable.
        isRecording = true;
    }

    public boolean isConnecting() {
        return mIsConnecting;
    }

    public void stop() {
        if (!isRecording) {
            throw new RuntimeException("Task has been stopped!");
        }
        this._join();
        // Cleared only after _join returns.
        isRecording = false;
    }

    public void dispose() {
        // Does not check isRecording, so it can be called while the task is still running.
        this._dispose();
    }
}
