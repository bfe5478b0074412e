/*
 * Lets any number of GestureDetectors observe the touch stream of a RecyclerView. Detectors are
 * registered and removed through addGestureDetector and removeGestureDetector, and
 * dispatchTouchEvent feeds each event to them in registration order before the normal dispatch
 * runs.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * GestureRecyclerView 继承自RecyclerView，添加了手势识别的功能
 */
public class GestureRecyclerView extends RecyclerView {

    /**
     * Registration order is kept, and that is the order in which detectors see events.
     */
    private List<GestureDetector> mGestureDetectorList = new ArrayList<>();
    public GestureRecyclerView(Context context) {
        super(context);
    }

    public GestureRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Detectors only receive events once a layout manager is set.
        if(getLayoutManager() != null) {
            if (mGestureDetectorList != null) {
                for (GestureDetector gestureDetector : mGestureDetectorList) {
                    // The detector's return value is ignored, so detectors observe events but can
                    // never consume them or stop normal dispatch.
                    gestureDetector.onTouchEvent(event);
                }
            }
        }
        // The result of normal dispatch is returned regardless of what the detectors did.
        return super.dispatchTouchEvent(event);
    }

    public void addGestureDetector(GestureDetector gestureDetector) {

        // Adding an instance that is already registered does nothing, so no detector is fed the
        // same event twice.
        if (!mGestureDetectorList.contains(gestureDetector)) {
            mGestureDetectorList.add(gestureDetector);
        }
    }

    public void removeGestureDetector(GestureDetector gestureDetector) {
        // Removing an instance that is not registered does nothing.
        mGestureDetectorList.remove(gestureDetector);
    }

}
