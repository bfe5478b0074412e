/*
 * Bounded pool that creates items lazily through an Allocator, up to the capacity, and reuses
 * returned ones. A miss at full capacity returns null and marks the pool starved; the next recycle
 * clears the mark and calls the listener once, so a waiting producer can retry.
 */
package com.duanqu.qupai.buffer;

import java.util.ArrayDeque;

/**
 * Thread-safe pool of at most capacity items. allocate() returns null when every item is in use;
 * the listener is told when one comes back after such a miss.
 */
public class SynchronizedPool<T> {

    public interface Allocator<T> {
        T allocate(SynchronizedPool<T> pool);

        void reset(T item);
    }

    public interface OnBufferAvailableListener {
        void onBufferAvailable(SynchronizedPool<?> pool);
    }

    private final Allocator<T> _Allocator;
    private final OnBufferAvailableListener _Listener;
    private final int _Capacity;
    private final ArrayDeque<T> _FreeList = new ArrayDeque<T>();
    private int _Count;
    private boolean _Starved;

    public SynchronizedPool(Allocator<T> allocator, OnBufferAvailableListener listener, int capacity) {
        _Allocator = allocator;
        _Listener = listener;
        _Capacity = capacity;
    }

    public T allocate() {
        T item;
        synchronized (this) {
            // A freed item is reused before any new one is created.
            item = _FreeList.poll();
            if (item == null) {
                // _Count counts every item ever created, in use or free, so no more than capacity
                // items ever exist.
                if (_Count >= _Capacity) {
                    _Starved = true;
                    return null;
                }
                // The allocator gets this pool so each item knows where to recycle itself.
                item = _Allocator.allocate(this);
                _Count++;
            }
        }
        // Reset runs outside the lock, on the item the caller now owns alone.
        _Allocator.reset(item);
        return item;
    }

    void recycle(T item) {
        boolean notify;
        synchronized (this) {
            // Pushed to the head, so the most recently returned item is handed out first.
            _FreeList.push(item);
            // Starvation is cleared here, so many misses in a row lead to only one notification.
            notify = _Starved;
            _Starved = false;
        }
        // The listener runs outside the lock, so it may call allocate again.
        if (notify && _Listener != null) {
            _Listener.onBufferAvailable(this);
        }
    }
}
