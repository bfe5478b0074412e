package com.duanqu.qupai.cache.disc.naming;

/**
 * Names of files still being downloaded: the key's hash code with a ".tmp" suffix.
 */
public class TempFileNameGenerator extends HashCodeFileNameGenerator {
    @Override
    public String generate(String key) {
        return super.generate(key) + ".tmp";
    }
}
