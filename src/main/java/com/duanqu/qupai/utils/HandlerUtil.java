package com.duanqu.qupai.utils;

import android.os.Build;
import android.os.Handler;

public final class HandlerUtil {

    private HandlerUtil() {
    }

    /**
     * Quits the handler's looper; on API 18+ messages already due are still delivered first.
     */
    public static void quitSafely(Handler handler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            handler.getLooper().quitSafely();
        } else {
            handler.getLooper().quit();
        }
    }
}
