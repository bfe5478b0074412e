// Stand-in for the QQ SDK's Tencent: signs in a QQ account made for this device, answers its user info (gender and avatars made from its openid) and completes shares. QQ counts as installed only when the system property "qq.installed" is "true".
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    private static final String EXPIRES_IN = "7776000";
    private static final Map<String, Tencent> INSTANCES = new HashMap<String, Tencent>();

    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        token = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent t = INSTANCES.get(appId);
        if (t == null) {
            t = new Tencent(appId, context);
            INSTANCES.put(appId, t);
        }
        return t;
    }

    public QQToken getQQToken() {
        return token;
    }

    public synchronized boolean isSessionValid() {
        return token.isSessionValid();
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return Boolean.getBoolean("qq.installed");
    }

    /** Answers the login through activity.onActivityResult(11101, RESULT_OK, data), as the QQ auth page does. */
    public int login(final Activity activity, String scope, IUiListener listener) {
        // No QQ app or web page is shown and scope is ignored, unlike the QQ SDK; an openid from
        // openId() and a random token are made at once.
        JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("openid", openId());
            json.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            json.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        final Intent data = new Intent();
        data.putExtra("key_action", "action_login");
        data.putExtra("key_appid", token.getAppId());
        data.putExtra("key_response", json.toString());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_LOGIN, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return 0;
    }

    public synchronized void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, null);
    }

    public boolean handleLoginData(Intent data, IUiListener listener) {
        return handleResultData(data, listener);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != 10102) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            if (listener != null) {
                listener.onCancel();
            }
            return true;
        }
        return handleResultData(data, listener);
    }

    private static boolean handleResultData(Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra("key_response");
        if (response == null) {
            if (listener != null) {
                listener.onError(new UiError(-6, "no response", null));
            }
            return false;
        }
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            if (listener != null) {
                listener.onError(new UiError(-4, "bad response", response));
            }
            return false;
        }
        Tencent t;
        synchronized (Tencent.class) {
            t = INSTANCES.get(data.getStringExtra("key_appid"));
        }
        if (t != null && "action_login".equals(data.getStringExtra("key_action"))) {
            synchronized (t) {
                t.token.setOpenId(json.optString("openid"));
                t.token.setAccessToken(json.optString("access_token"), json.optString("expires_in"));
            }
        }
        if (listener != null) {
            listener.onComplete(json);
        }
        return true;
    }

    /**
     * Nothing goes over the network and params and httpMethod are ignored, unlike the QQ SDK,
     * which sends the call to the open API; only user/get_user_info is answered.
     */
    public synchronized JSONObject request(String graphPath, Bundle params, String httpMethod)
            throws IOException, JSONException, HttpUtils.NetworkUnavailableException, HttpUtils.HttpStatusException {
        if (!graphPath.contains("user/get_user_info")) {
            throw new HttpUtils.HttpStatusException("http status code error:404");
        }
        JSONObject json = new JSONObject();
        if (!token.isSessionValid() || (graphPath.contains("access_token=")
                && !graphPath.contains("access_token=" + token.getAccessToken()))) {
            json.put("ret", 100016);
            json.put("msg", "access token check failed");
            return json;
        }
        String openId = token.getOpenId();
        // QQ's image hosts are played by the stand-in server on loopback.
        String qzone = "http://127.0.0.1:18765/avatar/qzone/" + token.getAppId() + "/" + openId;
        String qq = "http://127.0.0.1:18765/avatar/qq/" + token.getAppId() + "/" + openId;
        json.put("ret", 0);
        json.put("msg", "");
        json.put("nickname", "QQ" + openId.substring(0, 6));
        json.put("gender", Character.digit(openId.charAt(openId.length() - 1), 16) % 2 == 0 ? "男" : "女");
        json.put("figureurl", qzone + "/30.jpg");
        json.put("figureurl_1", qzone + "/50.jpg");
        json.put("figureurl_2", qzone + "/100.jpg");
        json.put("figureurl_qq_1", qq + "/40.jpg");
        json.put("figureurl_qq_2", qq + "/100.jpg");
        return json;
    }

    /**
     * No QQ or Qzone page opens, unlike the QQ SDK; only a non-empty targetUrl decides the
     * outcome.
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        completeShare(!TextUtils.isEmpty(params.getString("targetUrl")), listener);
    }

    /** Delivers a share's outcome to its listener on the main thread. */
    public static void completeShare(final boolean ok, final IUiListener listener) {
        Log.d("openSDK", ok ? "share sent" : "share refused");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("ret", 0);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    listener.onComplete(json);
                } else {
                    listener.onError(new UiError(-6, "传入参数有误!", null));
                }
            }
        });
    }

    /** The openid of this device's account: derived from the app id and a device id kept in prefs. */
    private String openId() {
        SharedPreferences sp = context.getSharedPreferences("tencent_open_device", Context.MODE_PRIVATE);
        String device = sp.getString("device_id", null);
        if (device == null) {
            device = UUID.randomUUID().toString();
            sp.edit().putString("device_id", device).apply();
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((token.getAppId() + ":" + device).getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
