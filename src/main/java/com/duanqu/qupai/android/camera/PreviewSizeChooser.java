package com.duanqu.qupai.android.camera;

/**
 * Picks the smallest supported size that covers the requested one. With aspect ratio deduction,
 * sizes of the requested aspect ratio are preferred.
 */
public class PreviewSizeChooser {

    private final boolean _AspectRatioDeduction;

    public PreviewSizeChooser(boolean aspectRatioDeduction) {
        _AspectRatioDeduction = aspectRatioDeduction;
    }

    /**
     * width and height are in display orientation and so is the result; null if no size covers
     * the request.
     */
    public Size choose(CameraCharacteristics chara, int width, int height, int displayOrientation) {
        final Size[] list = chara.getSupportedVideoSize();
        if (list == null) {
            return null;
        }
        final boolean rotated = displayOrientation % 180 != 0;
        final int w = rotated ? height : width;
        final int h = rotated ? width : height;

        Size best = null;
        if (_AspectRatioDeduction) {
            best = find(list, w, h, true);
        }
        if (best == null) {
            best = find(list, w, h, false);
        }
        if (best == null) {
            return null;
        }
        return rotated ? new Size(best.height, best.width) : new Size(best.width, best.height);
    }

    private static Size find(Size[] list, int w, int h, boolean sameRatio) {
        Size best = null;
        for (Size s : list) {
            if (s.width < w || s.height < h) {
                continue;
            }
            if (sameRatio && (long) s.width * h != (long) s.height * w) {
                continue;
            }
            if (best == null || s.width * s.height < best.width * best.height) {
                best = s;
            }
        }
        return best;
    }
}
