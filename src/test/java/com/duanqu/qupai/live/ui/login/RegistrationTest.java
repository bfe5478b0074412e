/*
 * Drives the phone-number registration profile step under Robolectric through the shared
 * LoginScreens helpers. One test fills in a valid profile, hands the finished step's result back
 * to the login screen, waits for home, and then reads the stored profile back from the server with
 * the saved token. The other test submits a series of bad profiles on one open screen and checks
 * the error text each one leaves.
 */
package com.duanqu.qupai.live.ui.login;

import android.app.Activity;
import android.widget.CheckBox;

import com.duanqu.qupai.live.R;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.support.http.bean.UserForm;
import com.duanqu.qupai.testing.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.AppHost;
import stubserver.StubServers;

import static com.duanqu.qupai.live.ui.login.LoginScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void newNumberRegistersWithNicknameGenderAndPickedAvatarAndLandsOnHome() throws Exception {
        AppHost host = host();
        LiveLoginActivity login = startToLogin(host);
        // Each test registers a different phone number, so the two accounts never overlap on the
        // server.
        Activity bind = toRegistration(host, login, "13800000601");

        pickAvatar(host, bind);
        type(bind, R.id.personinfo_name_edt, "Newcomer");
        ((CheckBox) bind.findViewById(R.id.personinfo_man_cb)).setChecked(true);
        bind.findViewById(R.id.personinfo_next_btn).performClick();
        // A valid submit finishes the profile step itself, and waitFor polls for that for up to
        // 5000 ms.
        assertTrue(host.waitFor(bind::isFinishing, 5000));

        // The login screen receives the finished step's result before home is awaited.
        returnResult(login, bind);
        assertTrue(host.waitFor(() -> onHome(host), 5000));
        UserForm user = savedLogin(host.current()).getUser();
        JSONObject held = Accounts.call("/home/index", user.getToken(), "uid", String.valueOf(user.getUid()))
                .getJSONObject("data").getJSONObject("subscriberForm");
        assertEquals("Newcomer", held.getString("nickName"));
        // The checked male box is stored on the server as sex 1.
        assertEquals(1, held.getIntValue("sex"));
        // The picked picture must be stored as a URL under the stub server's /files/ path, which
        // shows the avatar was uploaded rather than kept as a local path.
        assertTrue(held.getString("avatar"), held.getString("avatar").startsWith(StubServers.BASE_URL + "/files/"));
    }

    @Test
    public void profileIsCheckedBeforeItIsSent() throws Exception {
        AppHost host = host();
        Activity bind = toRegistration(host, startToLogin(host), "13800000602");
        // The checks run in a fixed order with the avatar first, so even a valid nickname fails
        // until an avatar is picked.
        assertEquals(bind.getString(R.string.live_register_avatar_error), submit(host, bind, "Somebody"));

        pickAvatar(host, bind);
        // A nickname of only spaces counts as empty, not as too short.
        assertEquals(bind.getString(R.string.live_register_nickname_format_empty_error), submit(host, bind, "   "));
        assertEquals(bind.getString(R.string.live_register_nickname_format_length_error), submit(host, bind, "A"));
        assertEquals(bind.getString(R.string.live_register_nickname_app_name_include),
                submit(host, bind, "I love " + bind.getString(R.string.app_name)));
        // No gender box is ever checked in this test, so a valid avatar and nickname still stop at
        // the gender check.
        assertEquals(bind.getString(R.string.live_register_gender_format_error), submit(host, bind, "Somebody"));
        // Every failed check leaves the screen open.
        assertFalse(bind.isFinishing());
    }

    /**
     * Replaces the nickname, presses next and idles 100 ms so the check can run, then returns
     * whatever the error label shows at that point.
     */
    private static String submit(AppHost host, Activity bind, String nick) {
        type(bind, R.id.personinfo_name_edt, nick);
        bind.findViewById(R.id.personinfo_next_btn).performClick();
        host.idle(100);
        return text(bind, R.id.personinfo_error_txt);
    }
}
