/*
 * Mutable width and height pair used for camera sizes; toString yields, for example, 1280x720.
 */
package com.duanqu.qupai.android.camera;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
