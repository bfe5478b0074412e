package com.duanqu.qupai.stage.android;

import android.graphics.Bitmap;

/**
 * Stage output rendered into a bitmap of a fixed size.
 */
public class BitmapStageOutput extends StageOutput {

    private final Bitmap _Bitmap;

    BitmapStageOutput(Stage stage, int width, int height) {
        _Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        nativeInitialize(stage, _Bitmap);
    }

    public Bitmap getBitmap() {
        return _Bitmap;
    }

    private native void nativeInitialize(Stage stage, Bitmap bitmap);
}
