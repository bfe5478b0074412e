/*
 * Turns a tap on the camera preview into a focus request. The DOWN position is stored, and an UP
 * within touch slop of it on both axes counts as a tap. The tap sends the tapped point and the
 * surface size to the presenter.
 */
package com.duanqu.qupai.live.ui.record;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;

import com.duanqu.qupai.live.presenters.LiveRecordPresenter;

/**
 * Touches on the camera preview: a tap asks the presenter to focus at the tapped point.
 */
public class LiveRecordSurfaceListener implements View.OnTouchListener {

    private final SurfaceView mSurfaceView;
    private final LiveRecordPresenter mPresenter;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    public LiveRecordSurfaceListener(SurfaceView surfaceView, LiveRecordPresenter presenter) {
        mSurfaceView = surfaceView;
        mPresenter = presenter;
        // The slop is scaled to the screen density, so the tap tolerance is the same physical
        // distance on every device.
        mTouchSlop = ViewConfiguration.get(surfaceView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Every event returns true, so the view keeps receiving the gesture; returning
                // false on DOWN would stop the UP from arriving.
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    // Touch coordinates are relative to the view and are sent with its current
                    // size, so the presenter can map the point to the preview.
                    mPresenter.cameraFocus(new Point((int) event.getX(), (int) event.getY()),
                            new Point(mSurfaceView.getWidth(), mSurfaceView.getHeight()));
                }
                return true;
            default:
                return true;
        }
    }
}
