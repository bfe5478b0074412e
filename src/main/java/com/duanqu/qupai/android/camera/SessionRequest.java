package com.duanqu.qupai.android.camera;

/**
 * Settings of one camera session.
 */
public class SessionRequest {
    /**
     * Clockwise rotation, in degrees, from the sensor image to the display.
     */
    public int displayOrientation;
}
