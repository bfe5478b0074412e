/*
 * Base for disc caches that keep one file per key in a single directory. The file name comes from
 * the FileNameGenerator, and subclasses decide what put does.
 */
package com.duanqu.qupai.cache.disc;

import com.duanqu.qupai.cache.disc.naming.FileNameGenerator;

import java.io.File;

public abstract class BaseDiscCache implements DiscCacheAware {

    protected final File cacheDir;
    private final FileNameGenerator fileNameGenerator;

    protected BaseDiscCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    @Override
    public File get(String key) {
        // Only builds the path; the file may not exist, and nothing is created.
        return new File(cacheDir, fileNameGenerator.generate(key));
    }

    @Override
    public File getDirectory() {
        return cacheDir;
    }

    @Override
    public void clear() {
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // deleted.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
