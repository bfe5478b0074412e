package com.duanqu.qupai.testing;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.live.dao.http.parser.LoginFormParser;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.utils.FileUtils;
import com.duanqu.qupai.utils.SerializeObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubserver.StubServers;

/** Test helper: registers a phone user on the stand-in server as the app's phone login does, and
 *  leaves the login file that login writes, so a test can start where a logged-in user would. */
public final class Accounts {

    private Accounts() {
    }

    /** Registers (or logs in) the phone number and returns the server's LoginForm, parsed by the app's parser. */
    public static LoginForm register(String mobile, String nick) throws Exception {
        StubServers.start();
        String code = call("/login/code/acquire", null, "countryCode", "86", "mobile", mobile).getString("data");
        JSONObject r = call("/login/action", null, "type", "3", "platform", "1", "countryCode", "86", "mobile", mobile, "code", code);
        if (r.getIntValue("code") == 2004) {
            r = call("/login/create", null, "type", "3", "platform", "1", "countryCode", "86", "mobile", mobile,
                    "code", code, "name", nick, "sex", "1", "avatarUrl", StubServers.BASE_URL + "/avatar/phone/" + mobile + "/100.jpg");
        }
        return new LoginFormParser().parseJSON(r.getString("data"));
    }

    /** Registers the user and writes the app's saved-login file, as a finished login does. */
    public static LoginForm loginApp(Context ctx, String mobile, String nick) throws Exception {
        LoginForm form = register(mobile, nick);
        SerializeObject.WriteSettings(form, new File(FileUtils.getDEFAULT_LIVE_SAVE_USERINFO_PATH(ctx)));
        return form;
    }

    /** Calls the stand-in server directly (as another user's client would): POST form, token header when given. */
    public static JSONObject call(String path, String token, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(StubServers.BASE_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        }
        return JSON.parseObject(b.toString("UTF-8"));
    }
}
