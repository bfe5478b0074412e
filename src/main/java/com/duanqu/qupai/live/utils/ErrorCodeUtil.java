/*
 * Maps server error codes to fixed messages and writes the message into a TextView; codes that are
 * not listed get a generic message.
 */
package com.duanqu.qupai.live.utils;

import android.widget.TextView;

/**
 * Text for the error codes the login and register screens receive.
 */
public final class ErrorCodeUtil {

    private ErrorCodeUtil() {
    }

    private static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 20104:
                return "该手机号已被绑定";
            case 20105:
                return "验证码错误";
            case 20106:
                return "手机号码格式错误";
            case 30088:
                return "登录状态失效，请重新登录";
            case 40054:
            case 40055:
                return "网络不给力，请稍后重试";
            default:
                // The unknown code is appended in parentheses so it can still be read from the
                // screen.
                return "操作失败，请稍后重试（" + errorCode + "）";
        }
    }

    public static void errorCodeSet(TextView textView, int errorCode) {
        textView.setText(getErrorMessage(errorCode));
    }
}
