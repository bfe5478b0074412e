// Stand-in for the Weibo SDK's AsyncWeiboRunner: answers users/show for the account SsoHandler authorized on this device (its gender and avatar made from its uid), on a worker thread like the real runner.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {
    /** Weibo's image host is played by the stand-in server on loopback. */
    private static final String AVATARS = "http://127.0.0.1:18765/avatar/weibo/";
    private final Context context;

    public AsyncWeiboRunner(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * httpMethod is ignored and nothing goes over the network, unlike the Weibo SDK, which sends
     * the call to the given url over HTTP.
     */
    public void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
                             final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(request(url, params));
                } catch (WeiboException e) {
                    listener.onWeiboException(e);
                }
            }
        }, "weiboRequest").start();
    }

    private String request(String url, WeiboParameters params) {
        if (!url.endsWith("/2/users/show.json")) {
            throw new WeiboException("{\"error\":\"Request Api not found!\",\"error_code\":10014}");
        }
        SharedPreferences sp = context.getSharedPreferences("weibo_sdk_accounts", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null || !sp.getString("access_token", "").equals(params.get("access_token"))) {
            throw new WeiboException("{\"error\":\"invalid_access_token\",\"error_code\":21332}");
        }
        if (!uid.equals(params.get("uid"))) {
            throw new WeiboException("{\"error\":\"User does not exists!\",\"error_code\":20003}");
        }
        try {
            JSONObject user = new JSONObject();
            user.put("id", Long.parseLong(uid));
            user.put("idstr", uid);
            user.put("screen_name", "weibo_" + uid.substring(uid.length() - 6));
            user.put("profile_image_url", AVATARS + uid + "/50.jpg");
            user.put("avatar_large", AVATARS + uid + "/180.jpg");
            user.put("gender", Long.parseLong(uid) % 2 == 0 ? "m" : "f");
            return user.toString();
        } catch (JSONException e) {
            throw new WeiboException(e.getMessage());
        }
    }
}
