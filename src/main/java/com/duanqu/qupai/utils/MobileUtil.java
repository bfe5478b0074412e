package com.duanqu.qupai.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device and network facts.
 */
public final class MobileUtil {

    /** Network type classes returned by getNetworkTypeClass. */
    public static final int NETWORK_CLASS_NONE = 0;
    public static final int NETWORK_CLASS_2G = 1;
    public static final int NETWORK_CLASS_3G = 2;
    public static final int NETWORK_CLASS_4G = 3;
    public static final int NETWORK_CLASS_WIFI = 4;

    private MobileUtil() {
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean isNetWorkEnable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 4 Wi-Fi (or another non-mobile link), 3 4G, 2 3G, 1 2G, 0 no network or an unknown mobile
     * type.
     */
    public static int getNetworkTypeClass(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_CLASS_NONE;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_CLASS_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_CLASS_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_CLASS_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_CLASS_4G;
            default:
                return NETWORK_CLASS_NONE;
        }
    }

    /**
     * "WIFI", "4G", "3G", "2G" or "UNKNOWN".
     */
    public static String getNetworkType(Context context) {
        switch (getNetworkTypeClass(context)) {
            case NETWORK_CLASS_WIFI:
                return "WIFI";
            case NETWORK_CLASS_4G:
                return "4G";
            case NETWORK_CLASS_3G:
                return "3G";
            case NETWORK_CLASS_2G:
                return "2G";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * MCC+MNC of the registered network, "" when unknown.
     */
    public static String getNetworkOperatorCode(Context context) {
        TelephonyManager tm = getTelephony(context);
        String code = tm == null ? null : tm.getNetworkOperator();
        return code == null ? "" : code;
    }

    /**
     * ISO country code of the registered network, "" when unknown.
     */
    public static String getNetworkCountryIso(Context context) {
        TelephonyManager tm = getTelephony(context);
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        return iso == null ? "" : iso;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemModel() {
        return Build.DISPLAY;
    }

    public static boolean isSimCardReady(Context context) {
        TelephonyManager tm = getTelephony(context);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Opens the SMS app with the text prefilled; the user sends it.
     */
    public static void sendSMS(String phone, String text, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
        intent.putExtra("sms_body", text);
        activity.startActivity(intent);
    }
}
