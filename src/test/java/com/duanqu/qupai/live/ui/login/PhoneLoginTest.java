/*
 * Robolectric tests of phone-number login built on the LoginScreens helpers: start the app to the
 * login screen, open the phone step, fetch the code from the server and tap next. Numbers
 * registered beforehand through Accounts log straight in, while an unregistered number leads to
 * the profile step. A finished screen's result is handed back with returnResult, and the tests
 * check the saved login file, the push id sent to the server, the state code, the code countdown
 * and the error text.
 */
package com.duanqu.qupai.live.ui.login;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.CountryCodeForm;
import com.duanqu.qupai.live.utils.LiveAppGlobalSetting;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.testing.Accounts;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubhost.AppHost;
import stubserver.StubServers;

import static com.duanqu.qupai.live.ui.login.LoginScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Test
    public void registeredNumberLogsInWithTheSmsCodeRegistersItsPushIdAndLandsOnHome() throws Exception {
        LoginForm account = Accounts.register("13800000501", "Phone501");
        AppHost host = host();
        LiveLoginActivity login = startToLogin(host);

        Activity bind = phoneWithCode(host, login, "13800000501");
        assertEquals("+86", text(bind, R.id.check_state_code));
        // Right after the code is fetched, the label shows the countdown at 59.
        assertEquals(String.format(login.getString(R.string.countdown), 59), text(bind, R.id.obtain_text));
        next(host, bind);
        // The phone screen finishes once login succeeds; its result still has to be handed to the
        // login screen for the flow to reach home.
        assertTrue(host.waitFor(bind::isFinishing, 5000));

        returnResult(login, bind);
        assertTrue(host.waitFor(() -> onHome(host), 5000));
        assertEquals(account.getUser().getUid(), savedLogin(host.current()).getUser().getUid());
        // The push id is read from local settings, must not be empty, and must eventually be
        // stored on the server under the account's uid.
        String pushId = new LiveAppGlobalSetting(login).getLiveMiPushClientID();
        assertFalse(pushId.isEmpty());
        assertTrue(host.waitFor(() -> pushId.equals(StubServers.pushClientId(account.getUser().getUid())), 5000));
    }

    @Test
    public void theLoginSavedFromThePhoneResultSurvivesTheLoginScreensResume() throws Exception {
        LoginForm account = Accounts.register("13800000505", "Phone505");
        AppHost host = host();
        LiveLoginActivity login = startToLogin(host);
        Activity bind = phoneWithCode(host, login, "13800000505");
        next(host, bind);
        assertTrue(host.waitFor(bind::isFinishing, 5000));

        // As the system does on the way back: the covered login screen gets the result, then onResume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        returnResult(login, bind);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
        // The login saved while handling the result must still be on file after onResume has run.
        LoginForm saved = savedLogin(login);
        assertNotNull(saved);
        assertEquals(account.getUser().getUid(), saved.getUser().getUid());
        assertTrue(host.waitFor(() -> onHome(host), 5000));
    }

    @Test
    public void tappingTheCodeLabelDuringTheCountdownSendsNoSecondRequest() {
        AppHost host = host();
        LiveLoginActivity login = startToLogin(host);
        Activity bind = phoneWithCode(host, login, "13800000506");
        String code = text(bind, R.id.verify_code_txt);

        // A second tap during the countdown; after the replies and 1100 ms idle the label must
        // read 58 and stay disabled, and the code is unchanged, so no new code was requested.
        bind.findViewById(R.id.obtain_code_layout).performClick();
        host.awaitReplies();
        host.idle(1100);
        assertFalse(bind.findViewById(R.id.obtain_text).isEnabled());
        assertEquals(String.format(login.getString(R.string.countdown), 58), text(bind, R.id.obtain_text));
        assertEquals(code, text(bind, R.id.verify_code_txt));
    }

    @Test
    public void stateCodeFollowsTheNetworkCountryOrTheChosenCountryAndIsChinaWithoutSim() {
        AppHost host = host();
        LiveLoginActivity login = startToLogin(host);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE));
        // An "hk" network country makes the phone screen show +852.
        phone.setNetworkCountryIso("hk");
        login.findViewById(R.id.PhoneLoginBtn).performClick();
        host.idle(300);
        final Activity bind = host.current();
        assertTrue(host.waitFor(() -> "+852".equals(text(bind, R.id.check_state_code)), 5000));

        bind.findViewById(R.id.state_code_layout).performClick();
        host.idle(300);
        final Activity chooser = host.current();
        assertEquals(ChooseStateCodeActivity.class, chooser.getClass());
        final ListView list = (ListView) chooser.findViewById(R.id.listview);
        // Waits until the chooser has loaded more than 20 countries before searching for Japan.
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() > 20, 5000));
        int japan = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CountryCodeForm && "Japan".equals(((CountryCodeForm) item).getCountry())) japan = i;
        }
        View row = list.getAdapter().getView(japan, null, list);
        // Clicking the row finishes the chooser, and once its result is handed back the code reads
        // +81.
        list.performItemClick(row, japan, japan);
        assertTrue(chooser.isFinishing());
        returnResult(bind, chooser);
        assertEquals("+81", text(bind, R.id.check_state_code));

        // With no SIM the state code is the mainland China label even though the network country
        // is still "hk".
        phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // A new login screen is launched so the phone step is opened again and reads the SIM state
        // afresh.
        host.launch(LiveLoginActivity.class, null).findViewById(R.id.PhoneLoginBtn).performClick();
        host.idle(300);
        assertEquals(login.getString(R.string.mainland_china), text(host.current(), R.id.check_state_code));
    }

    @Test
    public void nextNeedsAFourDigitCodeAndAWrongCodeKeepsTheUserOnThePhoneStep() {
        AppHost host = host();
        LiveLoginActivity login = startToLogin(host);
        Activity bind = phoneWithCode(host, login, "13800000503");
        View next = bind.findViewById(R.id.next_button);
        String code = text(bind, R.id.verify_code_txt);
        // Empty and three-digit codes keep next disabled; four digits enable it.
        type(bind, R.id.verify_code_txt, "");
        assertFalse(next.isEnabled());
        type(bind, R.id.verify_code_txt, "123");
        assertFalse(next.isEnabled());
        // A wrong four-digit code that still differs from the real one: "1111" if the real code is
        // "0000", otherwise "0000".
        type(bind, R.id.verify_code_txt, code.equals("0000") ? "1111" : "0000");
        assertTrue(next.isEnabled());

        next(host, bind);
        // The server rejects the code, the error text shows "验证码错误", and the screen stays open.
        assertTrue(host.waitFor(() -> "验证码错误".equals(text(bind, R.id.error_text)), 5000));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.error_text).getVisibility());
        assertFalse(bind.isFinishing());
    }

    @Test
    public void numberRegisteredElsewhereMeanwhileSendsTheProfileStepBackToThePhoneStep() throws Exception {
        AppHost host = host();
        final Activity bind = toRegistration(host, startToLogin(host), "13800000504");
        // The number is registered after the profile step has opened, so the profile submit meets
        // an account that already exists.
        Accounts.register("13800000504", "FasterDevice");

        pickAvatar(host, bind);
        type(bind, R.id.personinfo_name_edt, "SlowDevice");
        bind.findViewById(R.id.personinfo_man_cb).performClick();
        bind.findViewById(R.id.personinfo_next_btn).performClick();
        // The failed submit returns the screen to the phone step with the number still filled in,
        // and the screen does not finish.
        assertTrue(host.waitFor(() -> bind.findViewById(R.id.phone_number_txt) != null, 5000));
        host.idle(100);
        assertEquals("13800000504", text(bind, R.id.phone_number_txt));
        assertFalse(bind.isFinishing());
    }
}
