/*
 * Pooled buffer shared by reference counting: the pool's reset sets the count to one, each
 * reference() adds a holder, and each release() drops one. For example, reset gives 1, reference
 * gives 2, and two releases reach 0, which recycles the buffer into its pool.
 */
package com.duanqu.qupai.buffer;

import com.duanqu.qupai.jni.Releasable;

import java.nio.ByteBuffer;

/**
 * Reference-counted buffer of a SynchronizedPool. It goes back to its pool when the last
 * reference is released.
 */
public class ShareableByteBuffer implements ByteArrayHolder, Releasable {

    private final SynchronizedPool<ShareableByteBuffer> _Pool;
    private final ByteBuffer _Buffer;
    private int _RefCount;

    ShareableByteBuffer(SynchronizedPool<ShareableByteBuffer> pool, ByteBuffer buffer) {
        _Pool = pool;
        _Buffer = buffer;
    }

    public ByteBuffer getBuffer() {
        return _Buffer;
    }

    @Override
    public byte[] getByteArray() {
        return _Buffer.array();
    }

    synchronized void reset() {
        // The one starting reference belongs to whoever got the buffer from allocate.
        _RefCount = 1;
        _Buffer.clear();
    }

    public synchronized ShareableByteBuffer reference() {
        _RefCount++;
        return this;
    }

    @Override
    public void release() {
        synchronized (this) {
            // The count is decremented under the lock, but recycling happens outside it, so the
            // pool's own lock and listener never run while this buffer is locked.
            if (--_RefCount > 0) {
                return;
            }
        }
        _Pool.recycle(this);
    }
}
