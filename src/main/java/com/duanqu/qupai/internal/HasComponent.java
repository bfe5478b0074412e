/*
 * Implemented by an owner, such as an activity, to hand out its component object.
 */
package com.duanqu.qupai.internal;

public interface HasComponent<T> {
    T getComponent();
}
