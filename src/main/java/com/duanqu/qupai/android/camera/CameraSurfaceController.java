package com.duanqu.qupai.android.camera;

import android.view.Surface;

/**
 * Settings of one output surface of the camera renderer. Flag 1 marks the surface active, flag 2
 * requests the end of stream. The display method holds the scale mode, bit 0x80 mirrors.
 */
public class CameraSurfaceController {

    public interface Callback {
        void onSurfaceRendered();
    }

    private final Surface _Surface;
    private int _Width;
    private int _Height;
    private int _DisplayMethod;
    private boolean _Visible;
    private boolean _CodecController;
    private int _Flags;
    private Callback _Callback;

    CameraSurfaceController(Surface surface) {
        _Surface = surface;
    }

    public Surface getSurface() {
        return _Surface;
    }

    public synchronized void setResolution(int width, int height) {
        _Width = width;
        _Height = height;
    }

    public synchronized int getWidth() {
        return _Width;
    }

    public synchronized int getHeight() {
        return _Height;
    }

    public synchronized void setDisplayMethod(int method) {
        _DisplayMethod = method;
    }

    public synchronized int getDisplayMethod() {
        return _DisplayMethod;
    }

    public synchronized void setVisible(boolean visible) {
        _Visible = visible;
    }

    public synchronized boolean isVisible() {
        return _Visible;
    }

    public synchronized void setCodecController(boolean codec) {
        _CodecController = codec;
    }

    public synchronized boolean isCodecController() {
        return _CodecController;
    }

    public synchronized void addFlag(int flag) {
        _Flags |= flag;
    }

    public synchronized void removeFlag(int flag) {
        _Flags &= ~flag;
    }

    public synchronized int getFlags() {
        return _Flags;
    }

    public synchronized void setCallback(Callback callback) {
        _Callback = callback;
    }

    /**
     * Called by the renderer after a frame went to this surface.
     */
    void onSurfaceRendered() {
        Callback callback;
        synchronized (this) {
            callback = _Callback;
        }
        if (callback != null) {
            callback.onSurfaceRendered();
        }
    }
}
