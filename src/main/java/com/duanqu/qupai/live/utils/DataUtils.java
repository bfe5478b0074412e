/*
 * Static helpers for the live screens: unit conversion, app version lookup, folder size, text
 * cleanup, and turning SystemCalculateUtil codes and a start time into display text. Both version
 * getters go through getPackageInfo, which yields null when the package cannot be found.
 */
package com.duanqu.qupai.live.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.duanqu.qupai.live.R;

import java.io.File;

public final class DataUtils {

    private DataUtils() {
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5 px instead of truncating to 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float sp2px(Context context, int sp) {
        // Unlike dip2px, the result is not rounded, and it uses scaledDensity, which follows the
        // user's font size setting.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * versionName of the app, "" if unknown.
     */
    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * versionCode of the app, 0 if unknown.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Total size in bytes of the files under the folder (or of the file itself).
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles can return null, for instance on an I/O error; such a folder then counts as 0
        // bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Line breaks become spaces.
     */
    public static String replaceEnterToBlank(String text) {
        // CRLF is listed first, so a Windows line break becomes one space, not two.
        return text == null ? null : text.replaceAll("\r\n|\r|\n", " ");
    }

    /**
     * Label of a SystemCalculateUtil network type.
     */
    public static String parseNetworkType(Context context, int type) {
        switch (type) {
            case SystemCalculateUtil.NETWORK_WIFI:
                return "WIFI";
            case SystemCalculateUtil.NETWORK_2G:
                return "2G";
            case SystemCalculateUtil.NETWORK_3G:
                return "3G";
            case SystemCalculateUtil.NETWORK_4G:
                return "4G";
            // NETWORK_NONE and any unknown value fall here.
            default:
                return "无网络";
        }
    }

    /**
     * Name of a SystemCalculateUtil operator.
     */
    public static String parseNetOperator(Context context, int operator) {
        switch (operator) {
            case SystemCalculateUtil.OPERATOR_CHINA_MOBILE:
                return "中国移动";
            case SystemCalculateUtil.OPERATOR_CHINA_UNICOM:
                return "中国联通";
            case SystemCalculateUtil.OPERATOR_CHINA_TELECOM:
                return "中国电信";
            default:
                return "未知";
        }
    }

    /**
     * Shows the time left until beginTime (ms since the epoch) in whole hours and minutes; a time
     * already past shows 0 minutes.
     */
    public static void setCountDownTime(Context context, long beginTime, TextView textView) {
        long left = Math.max(0, beginTime - System.currentTimeMillis());
        long hours = left / (60 * 60 * 1000);
        // Both values are truncated: 7,530,000 ms left (2 h 5 min 30 s) gives hours 2 and minutes
        // 5, and the seconds are dropped.
        long minutes = left % (60 * 60 * 1000) / (60 * 1000);
        // Under one hour the minutes-only string is used; otherwise the hour string takes hours,
        // then minutes, as format arguments.
        if (hours == 0) {
            textView.setText(String.format(context.getString(R.string.herald_create_time_left), (int) minutes));
        } else {
            textView.setText(String.format(context.getString(R.string.herald_create_time_left_hour), (int) hours, (int) minutes));
        }
    }
}
