/*
 * Takes an array of faces detected by the Android camera.
 */
package com.duanqu.qupai.android.camera;

import android.hardware.Camera;

public interface FaceReceiver {
    void write(Camera.Face[] faces);
}
