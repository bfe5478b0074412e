/*
 * Receives camera face reports and logs each face. When a FaceWriter is set, it has the writer map
 * the faces through a display matrix built from the preview size and crop, then write the result.
 */
package com.duanqu.qupai.face.impl;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;

import com.duanqu.qupai.android.camera.FaceReceiver;
import com.duanqu.qupai.face.Face;
import com.duanqu.qupai.face.FaceWriter;

public class FaceDetectSource implements FaceReceiver{
    public static final String TAG = "FaceDetectSource";
    private Matrix _DisplayMatrix;
    private FaceWriter _Writer;
    public FaceDetectSource(int preview_w , int preview_h ,RectF crop){
        _DisplayMatrix = new Matrix();
        // Camera.Face coordinates span -1000..1000, so scaling by size/2000 and then shifting by
        // half the size maps them to 0..size. The last shift makes them relative to the crop; the
        // post* calls apply the scale before the translations. For example, 1280x720 with crop top
        // 160 puts camera (0,0) at (640, 200).
        _DisplayMatrix.postScale(preview_w / 2000f, preview_h / 2000f);
        _DisplayMatrix.postTranslate(preview_w / 2f, preview_h / 2f);
        _DisplayMatrix.postTranslate(-1f * crop.left ,-1f * crop.top);
    }

    public void setFaceWriter(FaceWriter _Writer) {
        this._Writer = _Writer;
    }

    @Override
    public void write(Camera.Face[] faces) {
        for(Camera.Face f : faces){
            Log.d(TAG , "id: "+ f.id);
            Log.d(TAG , "leftEye pos: "+ f.leftEye);
            Log.d(TAG , "rightEye pos: "+ f.rightEye);
            Log.d(TAG , "mouth pos: "+ f.mouth);
            Log.d(TAG , "score: "+f.score);
        }

        if(_Writer != null) {
            Face[] fs = _Writer.transform(_DisplayMatrix, faces);
            _Writer.write(fs);
        }
    }
}
