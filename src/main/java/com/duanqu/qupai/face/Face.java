/*
 * Holds three (x, y) key points for one detected face and derives a face frame from them. The
 * center is the foot of the perpendicular from the mouth point onto the line through the left and
 * right points. Width and height are the distances from that center to the right point and to the
 * mouth, and the rotation is the tilt of that line. Each getter recomputes from keyPoint on every
 * call, so in-place writes to the array show up at once.
 */
package com.duanqu.qupai.face;

import java.util.Arrays;

public class Face
{
    /**
     * Laid out as left x, left y, right x, right y, mouth x, mouth y; the reference is final but
     * the contents are written in place.
     */
    public final float[/* 6 */] keyPoint;
    public int id;
    public int width;
    public int height;
    public Face(){
        keyPoint = new float[6];
    }
    public float getXWidth(){
        return (float) java.lang.Math.hypot(getCenterX() - keyPoint[2], getCenterY() - keyPoint[3]);
    }
    public float getYHeight(){
        return (float) java.lang.Math.hypot(getCenterX() - keyPoint[4], getCenterY() - keyPoint[5]);
    }
    public float getCenterX(){
        float x_left  = keyPoint[0];
        float y_left  = keyPoint[1];
        float x_right = keyPoint[2];
        float y_right = keyPoint[3];
        float x_mouth = keyPoint[4];
        float y_mouth = keyPoint[5];

        // Level left and right points would make B divide by zero, so the projection is taken
        // directly: the mouth x on the horizontal line.
        if(y_left - y_right == 0){
            return x_mouth;
        }

        // A·x + B·y + C = 0 passes through the left point with a normal perpendicular to the
        // left-right vector, so it is the left-right line itself. For example, left (0,0), right
        // (4,2) and mouth (1,3) give B = -2, C = 0 and center (2,1).
        float A = 1;
        float B = ((x_left - x_right) * -1 * A) / (y_left - y_right);
        float C = -1 * x_left - B * y_left;

        float x12 = (B * B * x_mouth - B * y_mouth - C) / (A * A + B * B);
        float y12 = (-1 * A * B * x_mouth + A * A * y_mouth - A * C) / (A * A + B * B);

        return x12;
    }
    public float getCenterY(){
        float x_left  = keyPoint[0];
        float y_left  = keyPoint[1];
        float x_right = keyPoint[2];
        float y_right = keyPoint[3];
        float x_mouth = keyPoint[4];
        float y_mouth = keyPoint[5];

        if(y_left - y_right == 0){
            return y_left;
        }

        float A = 1;
        float B = ((x_left - x_right) * -1 * A) / (y_left - y_right);
        float C = -1 * x_left - B * y_left;

        float y12 = (-1 * A * B * x_mouth + A * A * y_mouth - B * C) / (A * A + B * B);

        return y12;
    }
    public float getRotation(){
        float y_right = keyPoint[3];
        float center_y = getCenterY();
        float vre_y = y_right - center_y;
        // The arcsine of the vertical offset over the width gives radians in [-π/2, π/2]. The
        // example above gives asin(-1/√5) ≈ -0.46, and a right point lying on the center gives 0/0
        // and so NaN.
        return (float) java.lang.Math.asin((-1 * vre_y) / getXWidth());
    }
    @Override
    public String toString()
    {
        return "Face{" +
                "keyPoint=" + Arrays.toString(keyPoint) +
                ", id=" + id +
                '}';
    }
}
