package com.duanqu.qupai.live.ui.login;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.home.LiveHomeActivity;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.utils.FileUtils;
import com.duanqu.qupai.utils.SerializeObject;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubhost.AppHost;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the login tests share: start the app to its login screen, hand a finished screen's result back. */
final class LoginScreens {

    private LoginScreens() {
    }

    /** A phone on a Chinese network, with the stand-in servers up. */
    static AppHost host() {
        StubServers.start();
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkCountryIso("cn");
        return new AppHost(TokenService.class);
    }

    /** Launcher → welcome → (2 s) → login screen. */
    static LiveLoginActivity startToLogin(AppHost host) {
        host.launch(LiveWelcomeActivity.class, null);
        host.idle(2500);
        assertEquals(LiveLoginActivity.class, host.current().getClass());
        return (LiveLoginActivity) host.current();
    }

    /** Does the system's part when a screen started for result finishes: its result reaches the caller. */
    static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static LoginForm savedLogin(Activity a) {
        return (LoginForm) SerializeObject.ReadSetting(new File(FileUtils.getDEFAULT_LIVE_SAVE_USERINFO_PATH(a)));
    }

    static boolean onHome(AppHost host) {
        return host.current() instanceof LiveHomeActivity;
    }
}
