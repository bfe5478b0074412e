/*
 * Names a cache file by the decimal String.hashCode of its key.
 */
package com.duanqu.qupai.cache.disc.naming;

public class HashCodeFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String key) {
        return String.valueOf(key.hashCode());
    }
}
