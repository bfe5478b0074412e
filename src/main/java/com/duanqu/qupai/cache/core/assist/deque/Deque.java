package com.duanqu.qupai.cache.core.assist.deque;

/**
 * Double-ended queue contract of the loader's task queues.
 */
public interface Deque<E> extends java.util.Deque<E> {
}
