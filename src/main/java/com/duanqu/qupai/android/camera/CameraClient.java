package com.duanqu.qupai.android.camera;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera session shared by the preview and the encoders; each output surface gets its own
 * controller.
 */
public class CameraClient {

    private final SessionRequest _Request;
    private CameraCharacteristics _Characteristics;
    private final List<CameraSurfaceController> _SurfaceList = new ArrayList<CameraSurfaceController>();

    public CameraClient(SessionRequest request) {
        _Request = request;
    }

    public SessionRequest getSessionRequest() {
        return _Request;
    }

    /**
     * null until the camera is open.
     */
    public CameraCharacteristics getCharacteristics() {
        return _Characteristics;
    }

    public void setCharacteristics(CameraCharacteristics characteristics) {
        _Characteristics = characteristics;
    }

    public synchronized CameraSurfaceController addSurface(Surface surface) {
        CameraSurfaceController controller = new CameraSurfaceController(surface);
        _SurfaceList.add(controller);
        return controller;
    }

    public synchronized void removeSurface(Surface surface) {
        for (int i = 0; i < _SurfaceList.size(); i++) {
            if (_SurfaceList.get(i).getSurface() == surface) {
                _SurfaceList.remove(i);
                return;
            }
        }
    }

    /**
     * The output surfaces, for the renderer to draw each frame into.
     */
    public synchronized CameraSurfaceController[] getSurfaceList() {
        return _SurfaceList.toArray(new CameraSurfaceController[0]);
    }

    /**
     * Called by the renderer after a frame was drawn to every visible surface.
     */
    public void notifyFrameRendered() {
        for (CameraSurfaceController c : getSurfaceList()) {
            if (c.isVisible()) {
                c.onSurfaceRendered();
            }
        }
    }
}
