package com.duanqu.qupai.android.camera;

import com.duanqu.qupai.buffer.ByteArrayHolder;

/**
 * Queue of preview frame buffers: the camera dequeues a buffer, fills it and enqueues it, or
 * cancels it when it was not filled.
 */
public interface PreviewQueue {

    interface OnBufferAvailableListener {
        void onBufferAvailable(PreviewQueue queue);
    }

    void setBuffersGeometry(int width, int height, int format);

    void setOnBufferAvailableListener(OnBufferAvailableListener listener);

    /**
     * null when no buffer is free; the listener is told when one is.
     */
    ByteArrayHolder dequeueBuffer();

    void enqueueBuffer(ByteArrayHolder item);

    void cancelBuffer(ByteArrayHolder item);
}
