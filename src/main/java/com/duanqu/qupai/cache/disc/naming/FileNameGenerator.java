package com.duanqu.qupai.cache.disc.naming;

/**
 * Maps a cache key (usually a URL) to a file name.
 */
public interface FileNameGenerator {
    String generate(String key);
}
