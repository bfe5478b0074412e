package com.duanqu.qupai.jni;

/**
 * Owner of a resource that is given back with release().
 */
public interface Releasable {
    void release();
}
