/*
 * Stage output drawn into Android Surfaces; the constructor binds it natively to the given Stage,
 * and each addWindow places a surface at x, y with a width and height and returns the id that
 * removeWindow later takes.
 */
package com.duanqu.qupai.stage.android;

import android.view.Surface;

public class ComplexStageOutput extends StageOutput {

    ComplexStageOutput(Stage stage) {
        nativeInitialize(stage);
    }

    long addWindow(Surface surface, int x, int y, int width, int height) {
        return nativeAddWindow(surface, x, y, width, height);
    }

    void removeWindow(long window_id) {
        nativeRemoveWindow(window_id);
    }

    private native void nativeInitialize(Stage stage);

    private native long nativeAddWindow(Surface surface, int x, int y, int width, int height);

    private native void nativeRemoveWindow(long window_id);

}
