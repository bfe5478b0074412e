package com.duanqu.qupai.live.ui.profile;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.testing.Accounts;

/** Finds views by their text and reads the stand-in server as a user's client would. */
public final class ProfileTestSupport {

    private ProfileTestSupport() {
    }

    /** The first shown TextView under root whose text is exactly text, or null. */
    public static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                TextView t = text(((ViewGroup) root).getChildAt(k), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view that holds the text, as a finger on it would. */
    public static void tap(Activity a, String text) {
        View v = text(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName());
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** Items a list shows, without its header and footer rows. */
    public static int rows(View list) {
        RecyclerViewHeaderFooterAdapter ad = (RecyclerViewHeaderFooterAdapter) ((RecyclerView) list).getAdapter();
        return ad.getItemCount() - ad.getHeaderCount() - ad.getFooterCount();
    }

    public static String token(LoginForm f) {
        return f.getUser().getToken();
    }

    public static long uid(LoginForm f) {
        return f.getUser().getUid();
    }

    /** Calls a server path as the given user and returns its data, parsed. */
    public static Object data(LoginForm as, String path, String... kv) throws Exception {
        JSONObject r = Accounts.call(path, token(as), kv);
        if (r.getIntValue("code") != 200) throw new AssertionError(path + ": " + r);
        String d = r.getString("data");
        return d == null || d.isEmpty() ? null : JSON.parse(d);
    }
}
