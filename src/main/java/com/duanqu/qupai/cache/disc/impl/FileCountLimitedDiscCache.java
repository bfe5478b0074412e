/*
 * Count-limited cache: each put stamps the file as newest, then deletes the least recently
 * modified files in the directory until at most maxFileCount remain.
 */
package com.duanqu.qupai.cache.disc.impl;

import com.duanqu.qupai.cache.disc.BaseDiscCache;
import com.duanqu.qupai.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.File;

/**
 * Disc cache keeping at most maxFileCount files; putting a file beyond the limit deletes the least
 * recently modified ones.
 */
public class FileCountLimitedDiscCache extends BaseDiscCache {

    private final int maxFileCount;

    public FileCountLimitedDiscCache(File cacheDir, int maxFileCount) {
        super(cacheDir, new HashCodeFileNameGenerator());
        this.maxFileCount = maxFileCount;
    }

    @Override
    public synchronized void put(String key, File file) {
        // Stamping first makes the file just put the newest one, so it is deleted last.
        file.setLastModified(System.currentTimeMillis());
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        int count = files.length;
        // The count covers every file in the directory, the one just put included. For example,
        // with a limit of 2 and 4 files, two passes each delete the oldest remaining file.
        while (count > maxFileCount) {
            File oldest = null;
            for (File f : files) {
                if (f != null && (oldest == null || f.lastModified() < oldest.lastModified())) {
                    oldest = f;
                }
            }
            if (oldest == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                // The chosen file is nulled out so the next pass skips it, even if its delete
                // failed.
                if (files[i] == oldest) {
                    files[i] = null;
                }
            }
            oldest.delete();
            count--;
        }
    }
}
