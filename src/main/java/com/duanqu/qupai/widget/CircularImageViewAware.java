/*
 * Adapts a CircularImageView to the universal image loader's ImageAware interface, so the loader
 * can size, identify and fill the view. The view is held through a WeakReference, and every method
 * first reads it back; when the view has been collected, sizes come back as 0, the scale type as
 * null, and the setters return false. getWidth and getHeight prefer the view's laid-out size and
 * fall back to the layout parameters.
 */
package com.duanqu.qupai.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.L;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class CircularImageViewAware implements ImageAware {

    /**
     * When true, sizes are read from the view itself unless its layout parameter is WRAP_CONTENT.
     */
    protected boolean       checkActualViewSize;
    /**
     * Weak, so the loader does not keep the view alive; every method reads it again and checks for
     * null.
     */
    protected Reference<CircularImageView> imageViewRef;

    /**
     * Constructor. <br /> Sets {@link #checkActualViewSize} parameter to <b>true</b>.
     *
     * @param imageView {@link CircularImageView} that will be wrapped by aware.
     */
    public CircularImageViewAware(CircularImageView imageView) {
        // Delegates with checkActualViewSize set to true.
        this(imageView, true);
    }

    /**
     * Constructor
     *
     * @param imageView {@link CircularImageView} that will be wrapped by aware.
     * @param checkActualViewSize <b>true</b> - then {@link #getWidth()} and {@link #getHeight()} will check actual
     *                            view size before falling back to the layout parameters.
     */
    public CircularImageViewAware(CircularImageView imageView, boolean checkActualViewSize) {
        this.imageViewRef = new WeakReference<CircularImageView>(imageView);
        this.checkActualViewSize = checkActualViewSize;
    }

    @Override
    public int getWidth() {
        int width = 0;
        CircularImageView imageView = imageViewRef.get();
        if (imageView != null) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // WRAP_CONTENT is skipped because the current width of a wrapping view reflects old
            // content, not the target size.
            if (checkActualViewSize && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = imageView.getWidth(); // Get actual image width
            }
            // A width of 0 or less, such as a view not yet laid out, falls back to params.width,
            // which can itself be negative: MATCH_PARENT gives -1 and WRAP_CONTENT gives -2.
            if (width <= 0 && params != null) width = params.width; // Get layout width parameter
        }
        return width;
    }

    @Override
    public int getHeight() {
        int height = 0;
        CircularImageView imageView = imageViewRef.get();
        if (imageView != null) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Same rule as getWidth, applied to the height parameter.
            if (checkActualViewSize && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = imageView.getHeight(); // Get actual image height
            }
            // Falls back to params.height when the view reports 0 or less; with no layout params
            // the result stays 0.
            if (height <= 0 && params != null) height = params.height; // Get layout height parameter
        }
        return height;
    }

    @Override
    public ViewScaleType getScaleType() {
        CircularImageView imageView = imageViewRef.get();
        // Always FIT_INSIDE while the view exists; null once it has been collected.
        return imageView != null ? ViewScaleType.FIT_INSIDE : null;
    }

    @Override
    public CircularImageView getWrappedView() {
        return imageViewRef.get();
    }

    @Override
    public boolean isCollected() {
        // True once the referenced view has been garbage collected.
        return imageViewRef.get() == null;
    }

    @Override
    public int getId() {
        CircularImageView imageView = imageViewRef.get();
        // Two awares around the same view share an id; after collection the aware's own identity
        // hash is used instead.
        return imageView == null ? super.hashCode() : imageView.hashCode();
    }

    /**
     * Reads an int field declared on CircularImageView through reflection; only values strictly
     * between 0 and Integer.MAX_VALUE are returned, and anything else, or any exception (which is
     * logged), gives 0.
     */
    private static int getImageViewFieldValue(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = CircularImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            L.e(e);
        }
        return value;
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        CircularImageView imageView = imageViewRef.get();
        if (imageView != null) {
            // Returns true only when the view was still alive and received the drawable.
            imageView.setImageDrawable(drawable);
            return true;
        }
        return false;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        CircularImageView imageView = imageViewRef.get();
        if (imageView != null) {
            // Returns false without doing anything when the view has been collected.
            imageView.setImageBitmap(bitmap);
            return true;
        }
        return false;
    }
}
