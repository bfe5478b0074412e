package com.duanqu.qupai.quirks;

/**
 * Quirk values of this device. No device has an entry yet, so every quirk has its default value.
 */
public final class QuirksStorage {

    public static boolean getBoolean(Quirk quirk) {
        return quirk.defaultValue;
    }

    private QuirksStorage() {
    }
}
