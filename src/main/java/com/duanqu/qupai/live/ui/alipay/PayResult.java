/*
 * Splits a payment result string on ';' and keeps, for each field, the text between 'key={' and
 * the last '}', leaving a field null when it is missing or malformed.
 */
package com.duanqu.qupai.live.ui.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果, parsed from "resultStatus={..};memo={..};result={..}".
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus")) {
                resultStatus = getValue(item, "resultStatus");
            } else if (item.startsWith("result")) {
                result = getValue(item, "result");
            } else if (item.startsWith("memo")) {
                memo = getValue(item, "memo");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // The last '}' is used, so braces inside a value are kept; e.g. 'memo={a}b}' gives 'a}b'.
        int end = content.lastIndexOf("}");
        // end >= prefix.length() allows an empty value: 'memo={}' yields an empty string.
        return content.startsWith(prefix) && end >= prefix.length() ? content.substring(prefix.length(), end) : null;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
