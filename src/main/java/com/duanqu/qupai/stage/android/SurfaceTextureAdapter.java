/*
 * Connects a stage-side native handle to an Android SurfaceTexture built on a GL texture name. The
 * texture exists only between onRealize and onUnrealize, and the listener learns of these through
 * create and destroy callbacks. Listener assignment is posted to the StageHost thread. A listener
 * set after realization still gets an immediate create call. Each new frame is reported to native
 * code and then to the listener.
 */
package com.duanqu.qupai.stage.android;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import com.duanqu.qupai.jni.ANativeHandle;

/**
 * Stage-side handle for SurfaceTexture.
 *
 */
public final class SurfaceTextureAdapter extends ANativeHandle implements
        SurfaceTexture.OnFrameAvailableListener {

    public interface SurfaceTextureListener {
        /**
         * Invoked in stage host, when SurfaceTexture has been ready for use.
         */
        void onSurfaceTextureCreate(SurfaceTextureAdapter adapter,
                SurfaceTexture surface_texture);

        /**
         * Invoked in stage host, when SurfaceTexture will no longer be used.
         */
        void onSurfaceTextureDestroy(SurfaceTextureAdapter adapter);

        /**
         * Invoked in stage host, when SurfaceTexture receive a frame.
         */
        void onSurfaceTextureFrame(SurfaceTextureAdapter adapter);
    }

    private SurfaceTexture _Texture;
    /**
     * 4x4 transform matrix of the latest latched frame, stored as 16 floats.
     */
    private final float[] TransformMatrix_ = new float[16];
    private long Timestamp_;
    private final Handler _Handler;
    private SurfaceTextureListener _Listener;

    static {
        nativeClassInitialize();
    }

    /**
     * Takes the host's Handler so setListener runs its work on the StageHost thread.
     */
    SurfaceTextureAdapter(StageHost host, String tag) {
        _Handler = host._Handler;
        nativeInitialize(host, tag);
    }

    public void setListener(final SurfaceTextureListener listener) {
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                doSetListener(listener);
            }
        });
    }

    /**
     * Runs on the host thread; replaying onSurfaceTextureCreate here means a late listener does
     * not miss a texture that already exists.
     */
    private void doSetListener(SurfaceTextureListener listener) {
        _Listener = listener;
        if (_Texture != null && _Listener != null) {
            _Listener.onSurfaceTextureCreate(this, _Texture);
        }
    }

    /**
     * Registers this object as frame listener before notifying, so the listener's create callback
     * sees a texture already wired for frame reports.
     */
    private void onRealize(int texture_name) {
        _Texture = new SurfaceTexture(texture_name);
        _Texture.setOnFrameAvailableListener(this);
        if (_Listener != null) {
            _Listener.onSurfaceTextureCreate(this, _Texture);
        }
    }

    /**
     * Expects a prior onRealize, since _Texture is non-null only between the two. The listener is
     * told of destruction before the texture is released.
     */
    private void onUnrealize() {
        if (_Listener != null) {
            _Listener.onSurfaceTextureDestroy(this);
        }
        _Texture.release();
        _Texture = null;
    }

    public long getTimestamp() {
        return Timestamp_;
    }

    /**
     * Latches the newest frame into the GL texture, which needs the GL context current on this
     * thread. It then copies that frame's matrix and its nanosecond timestamp, which getTimestamp
     * returns.
     */
    private void updateSurfaceTexture(SurfaceTexture texture) {
        texture.updateTexImage();
        texture.getTransformMatrix(TransformMatrix_);
        Timestamp_ = texture.getTimestamp();
    }

    /**
     * Native code is notified first, then the listener, if one is set.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        nativeNotifyFrameAvailable(surfaceTexture);
        if (_Listener != null) {
            _Listener.onSurfaceTextureFrame(this);
        }
    }

    private static native void nativeClassInitialize();

    private native void nativeInitialize(StageHost host, String tag);

    private native void nativeNotifyFrameAvailable(SurfaceTexture texture);
}
