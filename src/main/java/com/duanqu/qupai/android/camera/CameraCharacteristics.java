package com.duanqu.qupai.android.camera;

/**
 * What the opened camera supports. Sizes are in sensor orientation (landscape).
 */
public class CameraCharacteristics {

    private final Size[] _SupportedVideoSize;

    public CameraCharacteristics(Size[] supportedVideoSize) {
        _SupportedVideoSize = supportedVideoSize;
    }

    public Size[] getSupportedVideoSize() {
        return _SupportedVideoSize;
    }
}
