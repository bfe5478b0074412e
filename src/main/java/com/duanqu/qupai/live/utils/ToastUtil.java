package com.duanqu.qupai.live.utils;

import android.content.Context;

/**
 * Toasts for the live screens; the third argument of the 3-argument forms is a Gravity (0 keeps
 * the system position).
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showToast(Context context, String text) {
        com.duanqu.qupai.utils.ToastUtil.showToast(context, text);
    }

    public static void showToast(Context context, int resId) {
        com.duanqu.qupai.utils.ToastUtil.showToast(context, resId);
    }

    public static void showToast(Context context, String text, int gravity) {
        com.duanqu.qupai.utils.ToastUtil.showToast(context, text, gravity);
    }

    public static void showToast(Context context, int resId, int gravity) {
        com.duanqu.qupai.utils.ToastUtil.showToast(context, resId, gravity);
    }
}
