/*
 * Captures mono 16-bit PCM with AudioRecord and encodes it to AAC through a MediaCodec encoder,
 * handing each encoded packet to an AudioPacketWriter. The encoder is configured and started in
 * the constructor, and onSetup sizes and obtains the recorder. onCreate starts recording and posts
 * the first read message, and each doReadData then posts the next, so reading runs as a
 * self-sustaining loop on the handler's looper. Samples are fed to the encoder only while
 * _Recording is set by onStart. onDestroy releases the encoder and recorder and cancels pending
 * reads.
 */
package com.duanqu.qupai.media;

import android.Manifest;
import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.android.permission.PermissionChecker;
import com.duanqu.qupai.logger.data.collect.EncoderCollector;
import com.duanqu.qupai.logger.event.LiveEventBus;
import com.duanqu.qupai.recorder.AudioPacketWriter;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 硬编AAC音频
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioMediaCodecRecorder extends ACaptureDevice {

    private static final String TAG = "AudioMediaCodecRecorder";
    /**
     * Message code for one read-and-encode pass; each pass reposts it, and clearRead removes it.
     */
    private static final int WHAT_READ   = 0;

    /**
     * Number of 16-bit samples fed to the encoder since onStart, silence padding included; used to
     * measure how far capture lags behind wall time.
     */
    private long mCurrentSamples;
    private long /*us*/ mStartTime;
    /**
     * Microseconds from mStartTime to the first recorded read, and the timestamp handed to the
     * writer; 0 means it has not been taken yet.
     */
    private long /*us*/ mStartTimeRelative;
    private int _SampleRate=44100;
    private EncoderCollector mEncoderCollector = new EncoderCollector();

    private final int CHANNEL_COUNT = 1;  //  mono channel
    private final int AAC_PROFILE = 2;


    public int getSampleRate() {
        return _SampleRate;
    }

    public int getChannelCount() {
        return CHANNEL_COUNT;
    }

    public AudioMediaCodecRecorder(PermissionChecker permission, int sample_rate, int bit_rate) {
        this(null, null, permission, sample_rate, bit_rate);
    }

    public void setAudioWriter(AudioPacketWriter writer) {
        this._Writer = writer;
    }

    public void start(AudioPacketWriter writer, long start_time) {
        setAudioWriter(writer);
        setStartTime(start_time);
        start();
    }

    public AudioPacketWriter getAudioWriter() {
        return _Writer;
    }

    private AudioPacketWriter _Writer;

    public void setStartTime(long start_time) {
        mStartTime = start_time;
    }

    /**
     * Length of the AAC config record: 5+4+4+3 bits make two bytes.
     */
    private final int AACExtraDataLength = 2;


    public AudioMediaCodecRecorder
            (Looper looper, String name, PermissionChecker permission, int sample_rate, int bit_rate) {
        super(looper, name);
        _Permission = permission;

        // Must be assigned before generateAACExtraData, which reads _SampleRate to pick the
        // frequency index.
        _SampleRate = sample_rate;

        mAudioCaptureHandler = new Handler(getLooper(), _HandlerCallback);

        generateAACExtraData();

        try {
            mAACEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        }catch (IOException e) {
            e.printStackTrace();
        }

        MediaFormat aac_format = new MediaFormat();
        aac_format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        aac_format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT);
        aac_format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sample_rate);
        aac_format.setInteger(MediaFormat.KEY_BIT_RATE, bit_rate);
        aac_format.setInteger(MediaFormat.KEY_AAC_PROFILE, AAC_PROFILE);

        // Configured and started here, so the encoder is already running before any capture call;
        // only onDestroy stops it.
        mAACEncoder.configure(aac_format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mAACEncoder.start();

    }


    @Override
    protected boolean onSetup() {
        boolean result = false;
        int channel_config = AudioFormat.CHANNEL_IN_MONO;
        int sample_format = AudioFormat.ENCODING_PCM_16BIT;
        int buffer_size = AudioRecord.getMinBufferSize(_SampleRate, channel_config, sample_format);

        if(buffer_size > 0){
            // Rounds 64 KiB and 128 KiB up to whole multiples of the minimum size. For a minimum
            // of 4096: floor 69632, ceiling 135168, and 20×4096 = 81920 lies between them, so
            // 81920 is used.
            int min_buffer_szie = (65536 / buffer_size + 1) * buffer_size;
            int max_buffer_size = (131072 / buffer_size + 1) * buffer_size;
            int recorder_buffer_size = Math.min(buffer_size * 20, max_buffer_size);
            recorder_buffer_size = Math.max(min_buffer_szie, recorder_buffer_size);

            _Recorder = AudioUtil.getRecorder
                    (0, _SampleRate, channel_config, sample_format, recorder_buffer_size, _Permission);

            if(_Recorder != null){
                // The read chunk is one minimum buffer, while the recorder's own buffer holds
                // about 20 of them to absorb slow reads.
                _Buffer = ByteBuffer.allocateDirect(buffer_size);

                result = true;
            }
        }

        return result;
    }

    /**
     * Zero makes dequeueOutputBuffer return at once, so writeSample drains only output that is
     * already ready.
     */
    private static final int QUEUE_TIMEOUT = 0;


    @Override
    protected boolean onCreate() {
        boolean result = true;
        Object permission = null;

        if(_Permission != null){
            // Recording is started between startPrivilegedOperation and stopPrivilegedOperation;
            // the finally block closes the pair on both success and failure.
            permission = _Permission.startPrivilegedOperation(Manifest.permission.RECORD_AUDIO);
        }

        try {
            _Recorder.startRecording();
            LiveEventBus.getInstance().dispatchEvent(1,null);
        }catch (Throwable t){
            Log.e(TAG, "startRecording failed", t);

            _Recorder.release();
            _Recorder = null;
            // On failure the recorder is released and nulled and the read loop is never started.
            LiveEventBus.getInstance().dispatchEvent(16,null);
            return false;
        }finally {
            if(_Permission != null){
                _Permission.stopPrivilegedOperation(permission);
            }
        }

        // Starts the read loop; it keeps running after onStop, but reads are discarded while
        // _Recording is false.
        mAudioCaptureHandler.obtainMessage(WHAT_READ, this).sendToTarget();

        return result;
    }

    @Override
    protected boolean onStart() {
        _Recording = true;
        mCurrentSamples = 0;
        // Clearing it makes the next recorded read take a fresh offset from mStartTime.
        mStartTimeRelative = 0;
        return true;
    }

    @Override
    protected void onStop() {
        _Recording = false;
        mCurrentSamples = 0;
    }

    @Override
    protected void onDestroy() {
        mAACEncoder.stop();
        mAACEncoder.release();
        mAACEncoder = null;
        try {
            // A failing stop is only logged so that release still runs.
            _Recorder.stop();
        }catch (Throwable t){
            Log.e(TAG, "stop failed", t);
        }
        _Recorder.release();
        _Recorder = null;

        // After the recorder is gone, the buffer is emptied and any queued read message is
        // removed.
        clearSavedSample();
        clearRead();
    }

    private void writeSample(ByteBuffer sample) {
        // Two bytes per sample, mono 16-bit.
        mCurrentSamples += sample.limit() / 2;

        ByteBuffer[] inputBuffers = mAACEncoder.getInputBuffers();
        while (sample.limit() != sample.position()) {
            // A timeout of -1 blocks until an input buffer is free.
            int input_index = mAACEncoder.dequeueInputBuffer(-1);
            if (input_index >= 0) {
                ByteBuffer buffer = inputBuffers[input_index];
                buffer.clear();

                /*
                 * 如果输入的sample大于media codec 的输入队列的容量,
                 * 则需要把原始sample分批次入队列
                 */
                int lastLimit = sample.limit();
                // Limits the sample to what fits in this input buffer, and the put copies only
                // that; the old limit is then restored. A 10000-byte sample with 4096-byte inputs
                // goes in as 4096, 4096 and 1808.
                sample.limit(Math.min(sample.position() + buffer.capacity(), lastLimit));
                buffer.put(sample);
                sample.limit(lastLimit);

                // The presentation time is always 0; timing reaches the writer through
                // mStartTimeRelative instead.
                mAACEncoder.queueInputBuffer(input_index, 0 /* offset */, buffer.position(), 0, 0);
            }else{
                Log.e(TAG, "Failed to dequeue input buffers from audio media codec!");
                break;
            }
        }

        /*
         * clear buffer for next inputting
         */
        sample.clear();

        int output_index = mAACEncoder.dequeueOutputBuffer(mBufferInfo, QUEUE_TIMEOUT);
        ByteBuffer[] outputBuffers = mAACEncoder.getOutputBuffers();
        while(output_index >= 0){
            ByteBuffer outBuffer = outputBuffers[output_index];

            // The config packet is not written; it is only checked against the generated extra
            // data, so getAACExtraData is the config source.
            if((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0){
                byte[] config_data = new byte[mBufferInfo.size];
                outBuffer.get(config_data);

                if(!Arrays.equals(mAACExtraData, config_data)){
                    Log.e(TAG, "AAC extra data generated differs with config data outputted by media codec!");
                    Log.e(TAG, "Media codec config data is "+config_data[0]+","+config_data[1]);
                }
            }else{
                // Each packet gets the same timestamp and a fixed 1024-sample count.
                _Writer.write
                        (outBuffer, mStartTimeRelative, mBufferInfo.size, mBufferInfo.offset, AACSampleCountDefault);
            }

            // Runs for config packets too, so every output buffer counts as one frame.
            mEncoderCollector.addAudioEncoderFrameCount(1);
            mAACEncoder.releaseOutputBuffer(output_index, false);
            output_index = mAACEncoder.dequeueOutputBuffer(mBufferInfo, QUEUE_TIMEOUT);
        }

    }

    /**
     * Frame length passed to the writer for every packet; an AAC-LC frame holds 1024 samples per
     * channel.
     */
    private final int AACSampleCountDefault = 1024;

    /**
     * 生成AAC配置数据.
     * AAC extra data is a two bytes data defined as follows:
     * AAC Object Type ID  (2 - AAC LC)                     ---5 bits
     * sampling frequency index (4 - 44100)                 ---4 bits
     * channel count (1 channel means mono)                 ---4 bits
     * other AAC configuration data                         ---3 bits (always 000)
     */

    private void generateAACExtraData() {
        // At 44100 Hz byte 0 works out to 0x12. The cast keeps the low 8 bits of each expression,
        // so byte 1 is 0x08 for mono at 44100 Hz. The frequency index follows the sample_rate the
        // constructor received.
        int freq_index = getSampleRateIndex();
        mAACExtraData[0] = (byte) (2 << 3 | freq_index >> 1);
        mAACExtraData[1] = (byte) ((freq_index & 1) << 7 | (CHANNEL_COUNT << 3));
    }

    /**
     * Position in the table is the AAC sampling frequency index; any rate not listed falls back to
     * 4, the entry for 44100.
     */
    private int getSampleRateIndex() {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == _SampleRate) {
                return i;
            }
        }
        return 4;
    }

    /**
     * Returns the internal array itself, so callers share it.
     */
    public byte[] getAACExtraData() {
        return mAACExtraData;
    }

    private void clearSavedSample(){
        // Leaves no readable bytes.
        _Buffer.limit(0);
    }


    private ByteBuffer _Buffer;
    private AudioRecord _Recorder;

    private void doReadData() {
        long time1 = System.nanoTime() / 1000000;

        // Blocks until data arrives; the bytes land at offset 0 without moving position, so limit
        // and position are set below.
        int size = _Recorder.read
                (_Buffer, _Buffer.capacity());

        long time2 = System.nanoTime() / 1000000;

        // A negative result skips the repost below, so the read loop ends.
        if(size < 0){
            Log.e(TAG, "AudioRecord read error: " + size);
        }else{
            _Buffer.limit(size);
            _Buffer.position(0);


            if(_Recording){
                if(mStartTimeRelative == 0){
                    // Taken only once per recording, on the first read after onStart.
                    mStartTimeRelative = (System.nanoTime() / 1000) - mStartTime;
                }

                writeSample(_Buffer);
            }

            /*
             * check read speed: if capture lags behind, pad with muted data
             */
            if(time2 - time1 > 20) {
                // Microseconds of wall time since mStartTime, minus the start offset, minus the
                // duration of samples already encoded.
                long audio_delay = (System.nanoTime() / 1000) - mStartTime - mStartTimeRelative - mCurrentSamples * 1000000 / _SampleRate;

                if(audio_delay >= 500000){
                    // At 44100 Hz a 600000 µs delay gives 26460 samples, 52920 bytes; with
                    // 4096-byte chunks, 12 silent chunks (49152 bytes) are written and the
                    // 3768-byte remainder is dropped.
                    long loss_data_length = audio_delay * _SampleRate/1000000 * getChannelCount() * 2;
                    if(_Recording){

                        // Absolute puts zero the whole buffer without moving its position.
                        for (int i = 0; i < _Buffer.capacity(); i++) {
                            _Buffer.put(i, (byte) 0);
                        }

                        while (loss_data_length >= _Buffer.capacity()){
                            // writeSample clears the buffer each time, so limit and position are
                            // reset on every pass.
                            _Buffer.limit(_Buffer.capacity());
                            _Buffer.position(0);
                            writeSample(_Buffer);
                            loss_data_length -= _Buffer.capacity();
                        }
                        Log.i(TAG,"Audio capture delay is over " + (audio_delay/1000) +"ms, add muted data!");
                    }
                }
            }

            // Repost schedules the next read behind any other queued messages.
            mAudioCaptureHandler.obtainMessage(WHAT_READ, this).sendToTarget();
        }

    }

    private void clearRead() {
        // Stops the read loop by removing any queued read.
        mAudioCaptureHandler.removeMessages(WHAT_READ);
    }

    private final PermissionChecker _Permission;
    private boolean _Recording = false;

    /**
     * Reused by every dequeueOutputBuffer call; writeSample reads its flags, size and offset.
     */
    MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private Handler mAudioCaptureHandler;
    private final Handler.Callback _HandlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The recorder is taken from msg.obj, which every WHAT_READ message carries as this.
            AudioMediaCodecRecorder capture = (AudioMediaCodecRecorder) msg.obj;

            switch (msg.what){
                case WHAT_READ:
                    try {
                        capture.doReadData();
                    } catch (Exception e) {
                        //上报录音错误
                        LiveEventBus.getInstance().dispatchEvent(25, null);
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    };

    private MediaCodec mAACEncoder;

    private byte[] mAACExtraData = new byte[AACExtraDataLength];


}
