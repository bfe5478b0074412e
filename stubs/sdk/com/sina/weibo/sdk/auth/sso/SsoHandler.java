// Stand-in for the Weibo SDK's SsoHandler: authorizes the Weibo account made for this device and answers through the activity's onActivityResult, read back by authorizeCallBack.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class SsoHandler {
    private static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        SharedPreferences sp = activity.getSharedPreferences("weibo_sdk_accounts", Context.MODE_PRIVATE);
        String device = sp.getString("device_id", null);
        if (device == null) {
            device = UUID.randomUUID().toString();
        }
        String uid;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(device.getBytes("UTF-8"));
            uid = String.valueOf(1000000000L + new BigInteger(1, md5).mod(BigInteger.valueOf(8999999999L)).longValue());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
        // What the Weibo server would remember: the token it issued and its user.
        sp.edit().putString("device_id", device).putString("access_token", token).putString("uid", uid).apply();

        final Intent data = new Intent();
        data.putExtra("access_token", token);
        data.putExtra("uid", uid);
        data.putExtra("expires_in", "2592000");
        data.putExtra("remind_in", "2592000");
        data.putExtra("app_key", authInfo.getAppKey());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    // Nothing is launched: unlike the Weibo SDK, which starts the Weibo client for
                    // a result, this calls the activity's onActivityResult directly with the SDK's
                    // SSO request code and RESULT_OK. Authorization here therefore never asks the
                    // user and is never cancelled.
                    m.invoke(activity, REQUEST_CODE_SSO_AUTH, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return;
        }
        Bundle values = data == null ? null : data.getExtras();
        if (values == null || values.getString("error") != null || values.getString("access_token") == null) {
            listener.onWeiboException(new WeiboException(values == null ? "no auth result" : values.getString("error")));
        } else {
            listener.onComplete(values);
        }
    }
}
