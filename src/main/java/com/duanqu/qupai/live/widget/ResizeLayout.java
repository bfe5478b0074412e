/*
 * Root LinearLayout that forwards each size change to one optional listener, after the superclass
 * has handled it.
 */
package com.duanqu.qupai.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout that reports its size changes, e.g. when the soft keyboard shows or hides.
 */
public class ResizeLayout extends LinearLayout {

    private OnResizeListener mListener;

    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        // One listener at a time; a new one replaces the old, and null stops the reports.
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout reports an old size of 0 by 0, so a listener sees that before any real
        // resize.
        if (mListener != null) {
            mListener.onResize(w, h, oldw, oldh);
        }
    }
}
