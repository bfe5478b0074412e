package com.duanqu.qupai.mediaplayer;

/**
 * Directory and size limit of the player's download cache.
 */
public class DataCache {

    public final String path;
    public final long maxSize;

    public DataCache(String path, long maxSize) {
        this.path = path;
        this.maxSize = maxSize;
    }
}
