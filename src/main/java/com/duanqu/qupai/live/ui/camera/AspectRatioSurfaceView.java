/*
 * Sizes the surface to the largest box with the set aspect ratio that fits in the space the parent
 * gives. onMeasure lets SurfaceView measure first, then shrinks either the height or the width to
 * match the ratio. setAspectRatio stores the ratio and asks for a new layout, so the change shows
 * on the next measure pass.
 */
package com.duanqu.qupai.live.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * SurfaceView that keeps the aspect ratio of the video it shows, fitted inside the space it is
 * given. Until a ratio is set it measures like a plain SurfaceView.
 */
public class AspectRatioSurfaceView extends SurfaceView {

    /**
     * Only the ratio of these two values matters; zero in either one turns the fitting off.
     */
    private int mRatioWidth;
    private int mRatioHeight;

    public AspectRatioSurfaceView(Context context) {
        super(context);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int width, int height) {
        // Zero is accepted and means no ratio.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Without this check, a zero ratio width or height would cause division by zero below.
        if (mRatioWidth == 0 || mRatioHeight == 0 || width == 0 || height == 0) {
            return;
        }
        // The products are computed as long so large sizes cannot overflow int. Example: measured
        // 1080x1920 with ratio 16:9 gives 9720 < 30720, so the height becomes 1080*9/16 = 607
        // (truncated) and the view measures 1080x607.
        if ((long) width * mRatioHeight < (long) height * mRatioWidth) {
            setMeasuredDimension(width, (int) ((long) width * mRatioHeight / mRatioWidth));
        } else {
            setMeasuredDimension((int) ((long) height * mRatioWidth / mRatioHeight), height);
        }
    }
}
