/*
 * Immutable settings for the video loader, built with the Builder. Unset disc caches default to
 * unlimited caches in the app's cache dir under "video". The fields are package-private so
 * VideoLoader, in the same package, can read them directly.
 */
package com.duanqu.qupai.cache.core;

import android.content.Context;

import com.duanqu.qupai.cache.core.assist.QueueProcessingType;
import com.duanqu.qupai.cache.disc.DiscCacheAware;
import com.duanqu.qupai.cache.disc.impl.UnlimitedDiscCache;
import com.duanqu.qupai.cache.disc.naming.HashCodeFileNameGenerator;
import com.duanqu.qupai.cache.disc.naming.TempFileNameGenerator;

import java.io.File;

/**
 * Settings of the VideoLoader, made with the Builder.
 */
public final class VideoLoaderConfiguration {

    final Context context;
    final int threadPoolSize;
    final int threadPriority;
    final QueueProcessingType tasksProcessingType;
    final DiscCacheAware discCache;
    final DiscCacheAware tempDiscCache;

    private VideoLoaderConfiguration(Builder builder) {
        context = builder.context;
        threadPoolSize = builder.threadPoolSize;
        threadPriority = builder.threadPriority;
        tasksProcessingType = builder.tasksProcessingType;
        // Both default caches share one directory. Their file names differ only by the temp
        // generator's ".tmp" suffix, so a download in progress sits next to its finished name.
        File dir = new File(context.getCacheDir(), "video");
        discCache = builder.discCache != null ? builder.discCache
                : new UnlimitedDiscCache(dir, new HashCodeFileNameGenerator());
        tempDiscCache = builder.tempDiscCache != null ? builder.tempDiscCache
                : new UnlimitedDiscCache(dir, new TempFileNameGenerator());
    }

    public static class Builder {
        private final Context context;
        /**
         * Defaults: 3 threads, first-in-first-out order, and priority one below normal, which is
         * 4.
         */
        private int threadPoolSize = 3;
        private int threadPriority = Thread.NORM_PRIORITY - 1;
        private QueueProcessingType tasksProcessingType = QueueProcessingType.FIFO;
        private DiscCacheAware discCache;
        private DiscCacheAware tempDiscCache;

        public Builder(Context context) {
            // The application context is kept when there is one, so a configuration held by the
            // singleton does not keep a shorter-lived context such as an Activity.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /**
         * No range check is done here; the value is stored as given.
         */
        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        /**
         * Clamped to Thread.MIN_PRIORITY..Thread.MAX_PRIORITY.
         */
        public Builder threadPriority(int threadPriority) {
            // For example, 15 becomes 10 and 0 becomes 1.
            this.threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, threadPriority));
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType type) {
            this.tasksProcessingType = type;
            return this;
        }

        /**
         * Cache of completely downloaded videos.
         */
        public Builder discCache(DiscCacheAware discCache) {
            this.discCache = discCache;
            return this;
        }

        /**
         * Cache of videos still being downloaded.
         */
        public Builder tempDiscCache(DiscCacheAware tempDiscCache) {
            this.tempDiscCache = tempDiscCache;
            return this;
        }

        /**
         * The default caches are created here, inside the constructor, for any cache left unset.
         */
        public VideoLoaderConfiguration build() {
            return new VideoLoaderConfiguration(this);
        }
    }
}
