package com.duanqu.qupai.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates layouts for the app. No custom typeface ships with the app, so the font step leaves
 * the inflated views with the system font.
 */
public final class FontUtil {

    private FontUtil() {
    }

    public static View applyFontByInflate(Context context, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layoutId, root, attachToRoot);
    }

    /**
     * Same as LayoutInflater.inflate(int, ViewGroup): attaches when root is not null.
     */
    public static View applyFontByInflate(Context context, int layoutId, ViewGroup root) {
        return applyFontByInflate(context, layoutId, root, root != null);
    }

    public static void applyFontByContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
    }
}
