package com.duanqu.qupai.live.ui.home;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.live.ui.login.LiveWelcomeActivity;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;

import org.eclipse.paho.android.service.MqttService;
import com.duanqu.qupai.testing.Accounts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Instant;

import stubhost.AppHost;
import stubserver.StubServers;

import static org.robolectric.Shadows.shadowOf;

/** Test helper for the home jobs: a logged-in start on the home screen, and finding views by text. */
final class HomeScreens {

    private HomeScreens() {
    }

    /** A clean stand-in server, the MQTT service bindable; the app's clock starts at the wall clock (the server's), on the given network type. */
    static void device(int networkType) {
        StubServers.start();
        StubServers.reset();
        bindAlso(MqttService.class);
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Writes the login file a finished phone login leaves. */
    static LoginForm login(String mobile, String nick) throws Exception {
        return Accounts.loginApp(RuntimeEnvironment.getApplication(), mobile, nick);
    }

    /** Starts the app from its launcher with the saved login and waits for home. */
    static AppHost openHome() {
        AppHost host = new AppHost(TokenService.class);
        host.launch(LiveWelcomeActivity.class, null);
        host.idle(2500);
        host.waitFor(() -> host.current() instanceof LiveHomeActivity, 3000);
        return host;
    }

    /** AppHost keeps one default binder only; this answers binds of the given service with its own binder too. */
    static void bindAlso(Class<? extends Service> c) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, c);
        IBinder binder = Robolectric.buildService(c, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), binder);
    }

    static AppHost openHome(String mobile, String nick) throws Exception {
        login(mobile, nick);
        return openHome();
    }

    static LoginForm user(String mobile, String nick) throws Exception {
        return Accounts.register(mobile, nick);
    }

    /** Another user schedules a herald starting in the given minutes by the app's clock, which moves only with app
     *  time (the wall clock runs ahead while the test waits on the server); the app shows a minute less. Returns its id. */
    static long herald(LoginForm anchor, String desc, long minutes) throws Exception {
        long start = (ShadowSystem.currentTimeMillis() - 1) / 1000 + minutes * 60;
        return Accounts.call("/create/advance", anchor.getUser().getToken(), "startTime", String.valueOf(start),
                "liveDesc", desc).getJSONObject("data").getLongValue("id");
    }

    static JSONObject call(LoginForm who, String path, String... kv) throws Exception {
        return Accounts.call(path, who.getUser().getToken(), kv);
    }

    /** The first shown view whose text is the given text, or null. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                TextView t = text(((ViewGroup) root).getChildAt(k), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The list row (item view) that shows the given text. */
    static View row(RecyclerView list, String text) {
        for (int k = 0; k < list.getChildCount(); k++) {
            if (text(list.getChildAt(k), text) != null) return list.getChildAt(k);
        }
        return null;
    }

    /** The content of the dialog shown last (a DialogFragment's or an AlertDialog's window). */
    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    static TextView text(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text);
    }

    static boolean shows(AppHost host, String text) {
        return host.waitFor(() -> host.current() != null && text(host.current(), text) != null, 5000);
    }
}
