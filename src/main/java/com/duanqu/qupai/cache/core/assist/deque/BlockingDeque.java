package com.duanqu.qupai.cache.core.assist.deque;

import java.util.concurrent.BlockingQueue;

/**
 * A {@link Deque} that additionally supports blocking operations similar to
 * {@link BlockingQueue}.
 * @see Deque
 * @see BlockingQueue
 */
public interface BlockingDeque<E> extends Deque<E>, BlockingQueue<E> {  
}
