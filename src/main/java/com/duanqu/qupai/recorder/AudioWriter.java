/*
 * Forwards raw PCM buffers to native code tied to a RecorderTask and cuts the last buffer short so
 * the total never passes a duration limit. Each buffer's byte length, taken from buffer.limit(),
 * is divided by a fixed sample size to count its samples. The first buffer that arrives once the
 * limit is reached posts a single WHAT_RECORDER_DURATION_LIMIT message to the handler. That buffer
 * and every later one are dropped.
 */
package com.duanqu.qupai.recorder;

import android.os.Handler;

import com.duanqu.qupai.jni.ANativeHandle;

import java.nio.ByteBuffer;

public class AudioWriter extends ANativeHandle {
    public static final String TAG="AudioWriter";

    public static final int WHAT_RECORDER_DURATION_LIMIT = 0x03;

    private int _SampleRate = 44100;
    /**
     * Fixed at 2 bytes per counted sample; configure does not change it.
     */
    private int _SampleSize = 2;
    private long _SampleCount = 0;

    private long _DurationLimit;

    private Handler _Handler;
    /**
     * Set once the limit message is posted, so the message is never repeated.
     */
    private boolean _isLimit = false;

    public AudioWriter(final RecorderTask task){
        this._initialize(task);
    }

    public void setDurationLimit(final long value){
        _DurationLimit = value;
    }

    public void setHandler(Handler handler){
        this._Handler = handler;
    }



    private native void _initialize(RecorderTask task);
    private native void _write(ByteBuffer buffer, int size, long pts);

    private native void _writeEOS();
    public  void write(ByteBuffer buffer, long pts){

        final int limit = buffer.limit();
        // A 4096-byte buffer counts as 2048 samples.
        final long sampleCount = limit / _SampleSize;

        // A zero limit means no limit, so every buffer is written.
        final long limit2 = _DurationLimit == 0 ? Long.MAX_VALUE : (long) Math.ceil(_DurationLimit * _SampleRate / 1000.0);

        // Buffers that arrive once the count has reached the limit are not written at all.
        if (_SampleCount >= limit2) {
            if (_Handler != null && !_isLimit) {
                _Handler.sendEmptyMessage(WHAT_RECORDER_DURATION_LIMIT);
                _isLimit = true;
            }
        } else if (_SampleCount + sampleCount > limit2) {
            // write only the samples that still fit within the limit
            final int rest = (int) (limit2 - _SampleCount);

            // With a limit of 44100, a count of 43000 and a 2048-sample buffer, rest is 1100, so
            // 2200 bytes are written and the count lands exactly on the limit.
            _write(buffer, rest * _SampleSize, pts);

            _SampleCount += rest;
        }else {
            _write(buffer, buffer.limit(), pts);

            _SampleCount += sampleCount;
        }
    }

    public void writeEOS() {

        this._writeEOS();
    }

    private native void _configure(int sample_rate, int channel_count);
    public void configure(int sample_rate, int channel_count){
        _SampleRate = sample_rate;
        _configure(sample_rate,channel_count);
    }

    public long getDurationMilli(){
        // Based on the samples actually written, so a trimmed buffer counts only its written part.
        return _SampleCount * 1000 / _SampleRate;
    }

}
