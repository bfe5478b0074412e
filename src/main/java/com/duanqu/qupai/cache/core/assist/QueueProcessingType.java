package com.duanqu.qupai.cache.core.assist;

/**
 * Order in which queued load tasks run.
 */
public enum QueueProcessingType {
    FIFO, LIFO
}
