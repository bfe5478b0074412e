package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Square image view with rounded corners: its height follows its width.
 */
public class RoundSquareView extends ShapeImageView {

    public RoundSquareView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public RoundSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
