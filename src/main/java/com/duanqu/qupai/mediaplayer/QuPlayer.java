package com.duanqu.qupai.mediaplayer;

import android.view.Surface;

/**
 * Listener callbacks are posted through an Android Handler on the thread that created the player.
 * They always arrive later, never inside the call that caused them.
 */
public interface QuPlayer {
    final class Factory {
        private Factory() {
        }

        /**
         * Each call builds a separate player. The calling thread must have a Looper, because the
         * player creates its Handler there.
         */
        public static QuPlayer newInstance() {
            return new QuPlayerImpl();
        }
    }

    /**
     * 设置错误监听
     *
     * @param listener
     */
    void setErrorListener(QuPlayer.OnErrorListener listener);

    /**
     * 设置状态监听
     *
     * @param listener
     */
    void setInfoListener(OnInfoListener listener);

    /**
     * 设置绘制目标surface
     *
     * @param surface
     */
    void setSurface(Surface surface);

    /**
     * 设置播放资源
     *
     * @param data
     */
    void setDataSource(final DataSpec data);

    /**
     * 设置是否循环播放
     *
     * @param looping
     */
    void setLooping(final boolean looping);

    /**
     * 设置是否静音
     *
     * @param mute
     */
    void setMute(boolean mute);

    /**
     * 设置播放器音量
     *
     * @param volumeLevel
     */
    void setVolumeLevel(int volumeLevel);

    /**
     * 返回播放器最大音量
     *
     * @return
     */
    int getMaxVolumeLevel();

    /**
     * 返回播放器最小音量
     *
     * @return
     */
    int getMinVolumeLevel();

    /**
     * 返回播放器音量
     *
     * @return
     */
    int getVolumeLevel();

    /**
     * 设置缓存路径
     *
     * @param path
     */
    void setCachePath(String path);

    /**
     * 设置缓存管理器
     *
     * @param cache
     */
    void setDataCache(DataCache cache);

    /**
     * 准备播放资源
     *
     * @return
     */
    int prepare();

    /**
     * 开始流
     */
    void startStream();

    /**
     * 停止流
     */
    void stopStream();

    /**
     * 开始播放
     */
    void start();

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 恢复播放
     */
    void resume();

    /**
     * 跳转到指定进度播放
     *
     * @param position
     */
    void seekTo(final long position);

    /**
     * 释放播放资源
     */
    void release();

    /**
     * 停止播放
     */
    void stop();

    /**
     * 释放资源
     */
    void dispose();

    /**
     * 判断播放状态
     *
     * @return
     */
    boolean isPlaying();

    /**
     * Events are delivered on the thread that created the player. Progress is a long; sizes and
     * counts are ints.
     */
    interface OnInfoListener {
        /**
         * 开始播放事件
         */
        void onStart();

        /**
         * 停止播放事件
         */
        void onStop();

        /**
         * 分辨率变化事件
         *
         * @param width  视频宽
         * @param height 视频高
         */
        void onVideoStreamInfo(int width, int height);

        /**
         * 播放进度事件
         *
         * @param progress 播放进度
         */
        void onProgress(long progress);

        /**
         * buffer 队列个数
         *
         * @param count
         */
        void onAndroidBufferQueueCount(int count);
    }

    /**
     * error is the int code given to the error notification, passed through unchanged.
     */
    interface OnErrorListener {
        /**
         * 错误事件
         *
         * @param error 错误类型
         */
        void onError(int error);
    }
}
