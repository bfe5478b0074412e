package com.duanqu.qupai.cache.disc;

import java.io.File;

public interface DiscCacheAware {

    /**
     * The file for the key; it may not exist yet.
     */
    File get(String key);

    /**
     * Records a file written for the key.
     */
    void put(String key, File file);

    File getDirectory();

    void clear();
}
