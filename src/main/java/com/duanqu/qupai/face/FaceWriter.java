package com.duanqu.qupai.face;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;

/**
 * Turns camera faces into Faces in preview pixels and keeps the latest set.
 */
public class FaceWriter {

    private FaceSet _FaceSet;

    /**
     * Key points the camera does not report are placed by the face rectangle: eyes at 30% and 70%
     * of its width and 40% of its height, the mouth at 50% and 75%.
     */
    public Face[] transform(Matrix matrix, Camera.Face[] faces) {
        final Face[] result = new Face[faces.length];
        final float[] pts = new float[6];
        final RectF rect = new RectF();
        for (int i = 0; i < faces.length; i++) {
            final Camera.Face f = faces[i];
            final android.graphics.Rect r = f.rect;
            setPoint(pts, 0, f.leftEye, r, 0.3f, 0.4f);
            setPoint(pts, 2, f.rightEye, r, 0.7f, 0.4f);
            setPoint(pts, 4, f.mouth, r, 0.5f, 0.75f);
            matrix.mapPoints(pts);
            rect.set(r);
            matrix.mapRect(rect);

            final Face face = new Face();
            System.arraycopy(pts, 0, face.keyPoint, 0, 6);
            face.id = f.id;
            face.width = Math.round(rect.width());
            face.height = Math.round(rect.height());
            result[i] = face;
        }
        return result;
    }

    private static void setPoint(float[] pts, int idx, android.graphics.Point p, android.graphics.Rect r, float fx, float fy) {
        if (p != null) {
            pts[idx] = p.x;
            pts[idx + 1] = p.y;
        } else {
            pts[idx] = r.left + r.width() * fx;
            pts[idx + 1] = r.top + r.height() * fy;
        }
    }

    public synchronized void write(Face[] faces) {
        final FaceSet set = new FaceSet();
        set.timeNano = System.nanoTime();
        set.faces = faces;
        _FaceSet = set;
    }

    /**
     * The set last written, or null.
     */
    public synchronized FaceSet getFaceSet() {
        return _FaceSet;
    }
}
