/*
 * Cache with no limit: put records nothing because nothing is ever evicted, while get and clear
 * still work through BaseDiscCache.
 */
package com.duanqu.qupai.cache.disc.impl;

import com.duanqu.qupai.cache.disc.BaseDiscCache;
import com.duanqu.qupai.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * Disc cache without any size or count limit.
 */
public class UnlimitedDiscCache extends BaseDiscCache {

    public UnlimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, fileNameGenerator);
    }

    @Override
    public void put(String key, File file) {
    }
}
