package com.alipay.sdk.app;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helper: makes the PayTask stand-in pay. The buyer pays and the payment side sends the order's
 *  notify_url its paid notice, as a real payment would; switched back to unpaid by restore(). */
public final class PaidCashier {

    private static final PayTask.Answer UNPAID = PayTask.answer;

    private PaidCashier() {
    }

    public static void install() {
        PayTask.answer = new PayTask.Answer() {
            @Override
            public String pay(String orderInfo) {
                Matcher url = Pattern.compile("notify_url=([^&]*)").matcher(orderInfo);
                Matcher no = Pattern.compile("out_trade_no=([^&]*)").matcher(orderInfo);
                if (!url.find() || !no.find()) return "resultStatus={4000};result={};memo={bad order}";
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url.group(1)).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    try (OutputStream o = c.getOutputStream()) {
                        o.write(("out_trade_no=" + no.group(1) + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
                    }
                    c.getResponseCode();
                } catch (Exception e) {
                    return "resultStatus={6002};result={};memo={" + e + "}";
                }
                return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
            }
        };
    }

    public static void restore() {
        PayTask.answer = UNPAID;
    }
}
