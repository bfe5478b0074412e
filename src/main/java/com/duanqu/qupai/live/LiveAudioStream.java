/*
 * Wraps an AudioMediaCodecRecorder in an init, start, stop sequence. init creates the encoder once
 * and throws if called again before stop. start configures the writer with the encoder's sample
 * rate, channel count and AAC extra data before encoding into it. stop stops, destroys and
 * releases the encoder, then clears it so init may run again.
 */
package com.duanqu.qupai.live;

import com.duanqu.qupai.android.permission.PermissionChecker;
import com.duanqu.qupai.media.AudioMediaCodecRecorder;
import com.duanqu.qupai.recorder.AudioPacketWriter;

public class LiveAudioStream {
    private AudioMediaCodecRecorder mAudioRecorder;
    private final PermissionChecker _Permission;
    public LiveAudioStream(PermissionChecker permission) {
        _Permission = permission;
    }

    public void init(int sample_rate, int bit_rate) {
        if (mAudioRecorder != null) {
            throw new RuntimeException("Audio stream has been initialized!");
        }

        // 初始化音频编码器
        mAudioRecorder = new AudioMediaCodecRecorder(_Permission, sample_rate, bit_rate);
        // 创建音频编码器
        mAudioRecorder.create();
    }

    public void start(AudioPacketWriter audio_writer, long start_time) {
        audio_writer.configure(mAudioRecorder.getSampleRate(), mAudioRecorder.getChannelCount(), mAudioRecorder.getAACExtraData());
        mAudioRecorder.start(audio_writer, start_time);
    }

    public void stop() {
        mAudioRecorder.stop();
        // 销毁音频编码器
        mAudioRecorder.destroy();
        // 释放音频编码器
        mAudioRecorder.release();
        mAudioRecorder = null;

    }

}
