/*
 * Forwards encoded audio packets to native code tied to a RecorderTask and stops forwarding them
 * once a duration limit is reached. configure sets the sample rate that both the duration and the
 * limit math use. write checks the limit before each packet, and after forwarding a packet it adds
 * that packet's nb_samples to the running count. The first time the limit is hit, one
 * WHAT_RECORDER_DURATION_LIMIT message goes to the handler given to setHandler. Later packets are
 * dropped and only logged.
 */
package com.duanqu.qupai.recorder;

import android.os.Handler;
import android.util.Log;

import com.duanqu.qupai.jni.ANativeHandle;

import java.nio.ByteBuffer;

public class AudioPacketWriter extends ANativeHandle {
    public static final String TAG="AudioWriter";

    public static final int WHAT_RECORDER_DURATION_LIMIT = 0x03;

    /**
     * Stays 44100 until configure replaces it, and it is the divisor in getDurationMilli.
     */
    private int _SampleRate = 44100;

    /**
     * Grows only in write, and only after the native write has returned.
     */
    private long _SampleCount = 0;

    /**
     * Limit in milliseconds; zero, the default, means no limit.
     */
    private long _DurationLimit;

    /**
     * Counts how many limit messages were posted, so at most one is ever sent.
     */
    private int mRepeatTime = 0;

    private Handler mMasterThreadHandler;


    public AudioPacketWriter(final RecorderTask task){
        this._initialize(task);
    }

    public void setDurationLimit(final long value){
        _DurationLimit = value;
    }

    public long getDurationMilli(){
        // Integer math truncates the result: 88200 samples at 44100 Hz give 2000 ms.
        return _SampleCount * 1000 / _SampleRate;
    }


    public void setHandler(Handler handler){
        this.mMasterThreadHandler = handler;
    }

    public void configure(int sample_rate, int channel_count, byte[] extradata){
        _SampleRate = sample_rate;
        _configure(sample_rate,channel_count,extradata);
    }

    private boolean isLimitReached(){
        if (_DurationLimit != 0) {
            // Turns milliseconds into samples and rounds up: 1500 ms at 44100 Hz gives 66150
            // samples.
            final long limit = (long) Math.ceil(_DurationLimit * _SampleRate / 1000.0);
            if (_SampleCount >= limit) {
                // notify the handler only once
                if (mMasterThreadHandler != null && mRepeatTime < 1) {
                    mMasterThreadHandler.sendEmptyMessage(WHAT_RECORDER_DURATION_LIMIT);
                    mRepeatTime++;
                }
                // Returns true even when no handler is set, so packets are still dropped.
                return true;
            }

        }
        return false;
    }

    public  void write(ByteBuffer buffer, long idx, int size, int flags, int nb_samples){
        if (isLimitReached()) {
            Log.i(TAG, "Duration limit (" + _DurationLimit + "ms) is reached!");
            return;
        }

        _write(buffer, idx, size, flags, nb_samples);
        // The limit is checked before a packet is written, so a packet that starts below the limit
        // is written whole and can carry the count past it.
        _SampleCount += nb_samples;
    }

    private native void _configure(int sample_rate, int channel_count, byte[] extradata);

    private native void _initialize(RecorderTask task);

    private native void _write(ByteBuffer buffer, long idx, int size, int flags,
                               int nb_samples);

    private native void _writeEOS();

    public void writeEOS() {
        this._writeEOS();
    }


}
