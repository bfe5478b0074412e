/*
 * Supplies a SynchronizedPool with ShareableByteBuffers. allocate creates a buffer bound to the
 * pool it will go back to, and reset prepares every item the pool hands out, whether it is new or
 * reused.
 */
package com.duanqu.qupai.buffer;

import java.nio.ByteBuffer;

/**
 * Makes ShareableByteBuffers of at least minBytes, on the heap or direct.
 */
public class ByteBufferAllocator implements SynchronizedPool.Allocator<ShareableByteBuffer> {

    private final int _MinBytes;
    private final boolean _Direct;

    public ByteBufferAllocator(int minBytes, boolean direct) {
        _MinBytes = minBytes;
        _Direct = direct;
    }

    @Override
    public ShareableByteBuffer allocate(SynchronizedPool<ShareableByteBuffer> pool) {
        // The capacity is exactly minBytes; a direct buffer lives outside the Java heap.
        ByteBuffer buffer = _Direct ? ByteBuffer.allocateDirect(_MinBytes) : ByteBuffer.allocate(_MinBytes);
        return new ShareableByteBuffer(pool, buffer);
    }

    @Override
    public void reset(ShareableByteBuffer item) {
        // Sets the reference count to one and clears the position and limit before reuse.
        item.reset();
    }
}
