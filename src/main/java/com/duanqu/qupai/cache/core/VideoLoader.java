package com.duanqu.qupai.cache.core;

import android.util.Log;

/**
 * Holds the video disc caches configured at application start.
 */
public class VideoLoader {

    private static final String TAG = "VideoLoader";

    private static volatile VideoLoader instance;

    private VideoLoaderConfiguration configuration;

    protected VideoLoader() {
    }

    public static VideoLoader getInstance() {
        if (instance == null) {
            synchronized (VideoLoader.class) {
                if (instance == null) {
                    instance = new VideoLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first configuration is used; later calls are ignored with a warning.
     */
    public synchronized void init(VideoLoaderConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("VideoLoader configuration can not be initialized with null");
        }
        if (this.configuration == null) {
            this.configuration = configuration;
        } else {
            Log.w(TAG, "Try to initialize VideoLoader which had already been initialized before.");
        }
    }

    /**
     * Deletes the downloaded and the partly downloaded videos.
     */
    public void clearDiscCache() {
        if (configuration == null) {
            throw new IllegalStateException("VideoLoader must be init with configuration before using");
        }
        configuration.discCache.clear();
        configuration.tempDiscCache.clear();
    }
}
