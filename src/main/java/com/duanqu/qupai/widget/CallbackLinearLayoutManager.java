/*
 * Gives a LinearLayoutManager a height that fits its content when the RecyclerView's height is not
 * fixed, while behaving normally when it is. onMeasure lets the superclass measure first, then
 * replaces the height according to the height spec mode. A Callback can be stored with setCallback
 * and is kept in mCallback.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class CallbackLinearLayoutManager extends LinearLayoutManager {

    /**
     * Listener set through setCallback; null until one is set.
     */
    private CallbackLinearLayoutManager.Callback mCallback;

    public CallbackLinearLayoutManager(Context context) {
        super(context);
    }

    public CallbackLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CallbackLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // The superclass runs first, so in the default branch its measured dimension is kept
        // unchanged.
        super.onMeasure(recycler, state, widthSpec, heightSpec);

        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                // A fixed height is used as given, and the width always comes straight from the
                // width spec.
                setMeasuredDimension(widthSize, heightSize);
                break;
            case View.MeasureSpec.AT_MOST: // wrap_content
            case View.MeasureSpec.UNSPECIFIED: // eg.: scroll view

                int itemCount = getItemCount();

                // sum the heights of the measured items to get the total content height
                int acc = 0;
                // Bounded by both the adapter count and the layout state count, so it never asks
                // the recycler for a position the current state does not hold; for example 3 items
                // of decorated height 40 give acc = 120.
                for (int i = 0; i < itemCount && i < state.getItemCount(); i++) {
                    final View view = recycler.getViewForPosition(i);
                    // Zero used space is passed, so each child is measured against the full
                    // available size.
                    measureChild(view, 0, 0);
                    acc += getDecoratedMeasuredHeight(view);
                }

                heightSize = acc;
                setMeasuredDimension(widthSize, heightSize);
                break;
            default:
                break;
        }
    }

    public void setCallback(CallbackLinearLayoutManager.Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        void onLayoutFinish(CallbackLinearLayoutManager layoutManager);
    }


}
