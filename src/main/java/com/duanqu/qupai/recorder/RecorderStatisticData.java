/*
 * Mutable holder of recorder statistics: RecorderTask fills it through the setters, and readers
 * get the values through the LiveStreamStatus getters. The fields are plain and unsynchronized, so
 * a reader sees whatever values were last written. The native statistics callback in RecorderTask
 * sets every field except mVideoDelay.
 */
package com.duanqu.qupai.recorder;

import com.duanqu.qupai.live.LiveStreamStatus;

class RecorderStatisticData extends LiveStreamStatus {
    /**
     * Returned by getVideoFrameCount and filled from the nb_frame value.
     */
    private int mFrameCount;

    /**
     * Filled from nb_video_data; no unit is defined here.
     */
    private long mVideoData;

    private long mAudioData;

    /**
     * RecorderTask's statistics callback never writes this field, so it changes only through
     * setVideoDelay.
     */
    private long mVideoDelay;

    private long mTimeStamp;

    /**
     * Returned by getVideoBufferCount.
     */
    private int mBufferCount;

    /**
     * Returned by getVideoDroppedFrameCount, although its setter receives dropped_buffer_count.
     */
    private int mDroppedBufferCount;

    private int mNetworkBandwidth;

    /**
     * Holds the last key frame's dts value as the native statistics report it.
     */
    private long mLastKeyFrameDts;


    @Override
    public int getVideoFrameCount() {
        return mFrameCount;
    }

    public void setFrameCount(int frame_count) {
        this.mFrameCount = frame_count;
    }

    @Override
    public long getVideoData() {
        return mVideoData;
    }

    public void setVideoData(long video_data) {
        this.mVideoData = video_data;
    }

    @Override
    public long getAudioData() {
        return mAudioData;
    }

    public void setAudioData(long audio_data) {
        this.mAudioData = audio_data;
    }

    @Override
    public long getVideoDelay() {
        return mVideoDelay;
    }

    public void setVideoDelay(long video_delay) {
        this.mVideoDelay = video_delay;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long time_stamp) {
        this.mTimeStamp = time_stamp;
    }

    @Override
    public int getVideoBufferCount() {
        return mBufferCount;
    }

    public void setBufferCount(int buffer_count) {
        this.mBufferCount = buffer_count;
    }

    @Override
    public int getVideoDroppedFrameCount() {
        return mDroppedBufferCount;
    }

    public void setVideoDroppedFrameCount(int dropped_buffer_count) {
        this.mDroppedBufferCount = dropped_buffer_count;
    }

    @Override
    public int getNetworkBandwidth() {
        return mNetworkBandwidth;
    }

    public void setNetworkBandwidth(int network_bandwidth) {
        this.mNetworkBandwidth = network_bandwidth;
    }

    public long getLastKeyFrameDts() {
        return mLastKeyFrameDts;
    }

    public void setLastKeyFrameDts(long lastKeyFrameDts) {
        this.mLastKeyFrameDts = lastKeyFrameDts;
    }
}
