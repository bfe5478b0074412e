/*
 * Covers QQ and Weibo sign-in for accounts the server has not seen. Pressing a platform button
 * leads to the profile step, filled in from the platform account. Registering from there lands on
 * home, and a later press of the same button logs straight into the same uid. A third test checks
 * that the Weibo token expiry reaches the server as the correct instant when the phone's default
 * time zone is not UTC. The server is reset before each test, so a registration left by an earlier
 * test cannot turn the profile step into a direct login.
 */
package com.duanqu.qupai.live.ui.login;

import android.app.Activity;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.support.http.bean.UserForm;
import com.duanqu.qupai.testing.Accounts;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import stubhost.AppHost;
import stubserver.StubServers;

import static com.duanqu.qupai.live.ui.login.LoginScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /** The QQ and Weibo stand-ins give this device one account each; a clean server has never seen them. */
    @Before
    public void serverKnowsNoAccount() {
        StubServers.start();
        StubServers.reset();
    }

    @Test
    public void newQQAccountRegistersWithItsQQNicknameThenLogsStraightIn() throws Exception {
        AppHost host = host();
        LiveLoginActivity login = startToLogin(host);
        // Logs out the Tencent instance created with the app's id before the QQ button is pressed,
        // so the QQ flow starts with no earlier session in the process.
        Tencent.createInstance(login.getString(R.string.tencent_app_id), login).logout(login);

        final Activity bind = thirdPartyToRegistration(host, login, R.id.QQLoginBtn);
        // The nickname is filled in asynchronously after the platform replies, so the test waits
        // for the QQ prefix instead of reading it at once.
        assertTrue(host.waitFor(() -> text(bind, R.id.personinfo_name_edt).startsWith("QQ"), 5000));
        // 7776000 * 1000 = 7,776,000,000, which is larger than the int maximum of 2,147,483,647;
        // the 1000L operand makes the product a long so it does not wrap.
        assertEquals(7776000 * 1000L, ((BindPhoneActivity) bind).getThirdPlatInfo().getExpiresTime()); // QQ's 90-day expires_in, in ms
        pickAvatar(host, bind);
        // The gender is read before registering because the server is compared against whatever
        // the step filled in, not against a fixed value.
        boolean man = prefilledGender(bind);
        UserForm user = register(host, login, bind);
        JSONObject held = profile(user);
        assertEquals(text(bind, R.id.personinfo_name_edt), held.getString("nickName"));
        assertEquals(man ? 1 : 0, held.getIntValue("sex"));

        // Logging in again must return the same uid, which shows that no second account was
        // created.
        assertEquals(user.getUid(), loginAgain(host, R.id.QQLoginBtn).getUid());
    }

    @Test
    public void newWeiboAccountRegistersWithItsWeiboProfileThenLogsStraightIn() throws Exception {
        AppHost host = host();
        LiveLoginActivity login = startToLogin(host);

        final Activity bind = thirdPartyToRegistration(host, login, R.id.SinaLoginBtn);
        assertTrue(host.waitFor(() -> text(bind, R.id.personinfo_name_edt).startsWith("weibo_"), 5000));
        boolean man = prefilledGender(bind);
        UserForm user = register(host, login, bind);
        JSONObject held = profile(user);
        assertEquals(text(bind, R.id.personinfo_name_edt), held.getString("nickName"));
        assertEquals(man ? 1 : 0, held.getIntValue("sex"));
        // No avatar is picked in this test, so the stored avatar must be the URL taken from the
        // Weibo profile, which ends in /180.jpg.
        assertTrue(held.getString("avatar"), held.getString("avatar").endsWith("/180.jpg"));

        assertEquals(user.getUid(), loginAgain(host, R.id.SinaLoginBtn).getUid());
    }

    @Test
    public void weiboTokenExpiryReachesTheServerAsTheRightInstantOnAPhoneOutsideUtc() throws Exception {
        // The old default zone is saved and restored in finally, so later tests in the same JVM
        // are not left in another zone.
        TimeZone was = TimeZone.getDefault();
        // Asia/Shanghai is eight hours ahead of UTC. An expiry handled as local time without its
        // zone would be off by 28,800,000 ms, far outside the 60,000 ms tolerance below.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            AppHost host = host();
            LiveLoginActivity login = startToLogin(host);
            final Activity bind = thirdPartyToRegistration(host, login, R.id.SinaLoginBtn);
            // The expected expiry is taken just after the button is pressed. 2592000 * 1000L =
            // 2,592,000,000 ms, which again needs a long.
            long expiry = System.currentTimeMillis() + 2592000 * 1000L; // the Weibo SDK's expires_in
            assertTrue(host.waitFor(() -> text(bind, R.id.personinfo_name_edt).startsWith("weibo_"), 5000));
            UserForm user = register(host, login, bind);

            String expires = Accounts.call("/user/settings/info", user.getToken()).getJSONObject("data")
                    .getJSONArray("agents").getJSONObject(0).getString("expires");
            // The pattern parses the Z offset, so the result is an absolute instant whatever the
            // default zone is.
            long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).parse(expires).getTime();
            // The 60-second tolerance absorbs the gap between this test's clock reading and the
            // app's own reading.
            assertTrue(expires, Math.abs(at - expiry) < 60000);
        } finally {
            TimeZone.setDefault(was);
        }
    }

    /** An account the server does not know: its login answers 2004 and the profile step opens. */
    private static Activity thirdPartyToRegistration(AppHost host, LiveLoginActivity login, int button) {
        // A click on the platform button must open BindPhoneActivity within 5000 ms, and the
        // nickname field must be present on it.
        login.findViewById(button).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof BindPhoneActivity, 5000));
        Activity bind = host.current();
        assertTrue(bind.findViewById(R.id.personinfo_name_edt) != null);
        return bind;
    }

    /** The account's gender as the profile step filled it in: exactly one box checked; true for male. */
    private static boolean prefilledGender(Activity bind) {
        boolean man = ((CheckBox) bind.findViewById(R.id.personinfo_man_cb)).isChecked();
        // Fails if both boxes or neither box is checked, so exactly one gender is filled in.
        assertTrue(man != ((CheckBox) bind.findViewById(R.id.personinfo_fale_cb)).isChecked());
        return man;
    }

    /**
     * Presses next, waits for the profile step to finish, hands its result to the login screen,
     * waits for home, and returns the user from the login that home now holds.
     */
    private static UserForm register(AppHost host, LiveLoginActivity login, Activity bind) {
        bind.findViewById(R.id.personinfo_next_btn).performClick();
        assertTrue(host.waitFor(bind::isFinishing, 5000));
        returnResult(login, bind);
        assertTrue(host.waitFor(() -> onHome(host), 5000));
        return savedLogin(host.current()).getUser();
    }

    /**
     * Reads the account's profile as the server stores it, through /home/index for its own uid and
     * token.
     */
    private static JSONObject profile(UserForm user) throws Exception {
        return Accounts.call("/home/index", user.getToken(), "uid", String.valueOf(user.getUid()))
                .getJSONObject("data").getJSONObject("subscriberForm");
    }

    /** The login screen again (as after a logout): the same button now leads straight home. */
    private static UserForm loginAgain(AppHost host, int button) {
        LiveLoginActivity login = host.launch(LiveLoginActivity.class, null);
        login.findViewById(button).performClick();
        // Both conditions must hold before savedLogin is read, so the read never sees home before
        // the login is stored.
        assertTrue(host.waitFor(() -> onHome(host) && savedLogin(host.current()) != null, 5000));
        return savedLogin(host.current()).getUser();
    }
}
