package com.duanqu.qupai.quirks;

/**
 * Device quirks, each with the value used when the device has no entry.
 */
public enum Quirk {
    CAMERA_ASPECT_RATIO_DEDUCTION(false);

    final boolean defaultValue;

    Quirk(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }
}
