package com.duanqu.qupai.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helpers. A gravity of 0 keeps the system position.
 */
public final class ToastUtil {

    /**
     * The last toast shown by showToastCanCancel; the next such call cancels it first.
     */
    private static Toast sCancelableToast;

    private ToastUtil() {
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT, 0);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text, int gravity) {
        showToast(context, text, Toast.LENGTH_SHORT, gravity);
    }

    public static void showToast(Context context, int resId, int gravity) {
        showToast(context, context.getString(resId), gravity);
    }

    public static void showToast(Context context, String text, int duration, int gravity) {
        make(context, text, duration, gravity).show();
    }

    public static void showToastCanCancel(Context context, String text, int duration, int gravity) {
        if (sCancelableToast != null) {
            sCancelableToast.cancel();
        }
        sCancelableToast = make(context, text, duration, gravity);
        sCancelableToast.show();
    }

    private static Toast make(Context context, String text, int duration, int gravity) {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        if (gravity != 0) {
            toast.setGravity(gravity, 0, 0);
        }
        return toast;
    }
}
