/*
 * Turns GestureDetector flings into four direction callbacks that subclasses implement. onFling
 * takes start minus end position on each axis and needs both a distance beyond 200 pixels and a
 * speed above 100 on that axis; the horizontal tests run first, so at most one callback fires per
 * fling.
 */
package com.duanqu.qupai.interfaces;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class DirectionFlingDetectorListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Offsets are start minus end, so a leftward or upward swipe is positive and the right and
     * down limits are negative.
     */
    private final static int LEFT_MIN_OFFSET = 200; // 向左滑动的最小距离
    private final static int RIGHT_MIN_OFFSET = -200; // 向右滑动的最小距离
    private final static int UP_MIN_OFFSET = 200; // 向上滑动的最小距离
    private final static int DOWN_MIN_OFFSET = -200; // 向下滑动的最小距离
    private static final int HORIZONTAL_MIN_VELOCITY = 100; // 水平滑动的最小速度
    private static final int VERTICAL_MIN_VELOCITY = 100; // 垂直滑动的最小速度

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    public abstract void onLeftFling();

    public abstract void onRightFling();

    public abstract void onUpFling();

    public abstract void onDownFling();

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Example: a swipe from y 800 to y 500 gives 300, past 200, so with a vertical speed over
        // 100 it counts as an up fling.
        float verticalOffSet = e1.getY() - e2.getY();
        float horizontalOffset = e1.getX() - e2.getX();
        float absVelocityX = Math.abs(velocityX);
        float absVelocityY = Math.abs(velocityY);
        Log.d("Fling", "==== verticalOffSet = " + verticalOffSet + ", " + "velocityYAbs = " + absVelocityY + ", "
                + "horizontalOffset = " + horizontalOffset + ", " + "velocityXAbs = " + absVelocityX + "====");

        // A diagonal fling that passes both the horizontal and vertical tests counts as
        // horizontal.
        if ((horizontalOffset > LEFT_MIN_OFFSET) && (absVelocityX > HORIZONTAL_MIN_VELOCITY)) {
            onLeftFling();
        } else if ((horizontalOffset < RIGHT_MIN_OFFSET) && (absVelocityX > HORIZONTAL_MIN_VELOCITY)) {
            onRightFling();
        } else if ((verticalOffSet > UP_MIN_OFFSET) && (absVelocityY > VERTICAL_MIN_VELOCITY)) {
            Log.d("Fling", "==== onUpFling ====");
            onUpFling();
        } else if ((verticalOffSet < DOWN_MIN_OFFSET) && (absVelocityY > VERTICAL_MIN_VELOCITY)) {
            onDownFling();
        }

        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
