package com.duanqu.qupai.live.ui.home;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.live.ui.login.LiveWelcomeActivity;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Instant;

import stubhost.AppHost;

import static org.robolectric.Shadows.shadowOf;

/** Test helper for the home jobs: a logged-in start on the home screen, and finding views by text. */
final class HomeScreens {

    private HomeScreens() {
    }

    /** The app's clock starts at the wall clock (the stand-in server's), on the given network type. */
    static void device(int networkType) {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Writes the login file for a new phone user, starts the app from its launcher and waits for home. */
    static AppHost openHome(String mobile, String nick) throws Exception {
        Accounts.loginApp(RuntimeEnvironment.getApplication(), mobile, nick);
        AppHost host = new AppHost(TokenService.class);
        host.launch(LiveWelcomeActivity.class, null);
        host.idle(2500);
        host.waitFor(() -> host.current() instanceof LiveHomeActivity, 3000);
        return host;
    }

    static LoginForm user(String mobile, String nick) throws Exception {
        return Accounts.register(mobile, nick);
    }

    /** Another user schedules a herald starting in the given minutes; returns its id. */
    static long herald(LoginForm anchor, String desc, long minutes) throws Exception {
        long start = Instant.now().toEpochMilli() / 1000 + minutes * 60;
        return Accounts.call("/create/advance", anchor.getUser().getToken(), "startTime", String.valueOf(start),
                "liveDesc", desc).getJSONObject("data").getLongValue("id");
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

    static TextView text(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text);
    }

    static boolean shows(AppHost host, String text) {
        return host.waitFor(() -> host.current() != null && text(host.current(), text) != null, 5000);
    }
}
