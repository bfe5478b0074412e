/*
 * Covers a session from start to end: launching with a saved login, the guide pages, a token the
 * server has already ended, logging out from settings, and the service agreement page opened from
 * two screens. Accounts.loginApp signs in against the stub server and stores the login in the app
 * before anything is launched, so the screens start out signed in. userFile points at that stored
 * login, and its presence is what the logout tests check. Each test builds its own AppHost and
 * drives it with clicks, timed idles and waitFor polls.
 */
package com.duanqu.qupai.live.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.setting.SettingActivity;
import com.duanqu.qupai.live.ui.web.WebContainerActivity;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.testing.Accounts;
import com.duanqu.qupai.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubhost.AppHost;

import static com.duanqu.qupai.live.ui.login.LoginScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * The path comes from the same FileUtils call the app uses, so the test checks the exact file
     * the app writes.
     */
    private static File userFile() {
        return new File(FileUtils.getDEFAULT_LIVE_SAVE_USERINFO_PATH(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void launchWithTheSavedLoginOpensHomeAndStaysThere() throws Exception {
        Accounts.loginApp(RuntimeEnvironment.getApplication(), "13800000801", "Saved801");
        AppHost host = host();
        host.launch(LiveWelcomeActivity.class, null);
        // The welcome screen gets 2500 ms to decide where to go. A second check one second later
        // shows that home is not replaced afterwards.
        host.idle(2500);
        assertTrue(onHome(host));
        host.idle(1000);
        assertTrue(onHome(host));
    }

    @Test
    public void guidePagesMoveTheIndicatorAndTheMaskGoesOnToLogin() {
        AppHost host = host();
        Activity guide = host.launch(GuideActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
        assertEquals(View.GONE, guide.findViewById(R.id.btn_back).getVisibility());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        RadioGroup dots = (RadioGroup) guide.findViewById(R.id.guide_option);
        // There are four guide pages, numbered 0 to 3. Moving the pager to the last page must
        // check the last dot, so the indicator follows the pager.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(R.id.guide_option_0, dots.getCheckedRadioButtonId());
        pager.setCurrentItem(3);
        assertEquals(R.id.guide_option_3, dots.getCheckedRadioButtonId());

        // Tapping the mask must finish the guide and put the login screen on top.
        guide.findViewById(R.id.guide_mask).performClick();
        host.idle(300);
        assertTrue(guide.isFinishing());
        assertEquals(LiveLoginActivity.class, host.current().getClass());
    }

    @Test
    public void expiredTokenOnHomeSendsTheUserToLoginWithItsToast() throws Exception {
        LoginForm form = Accounts.loginApp(RuntimeEnvironment.getApplication(), "13800000802", "Expired802");
        // Ending the session through the API leaves the stored login on the device, so the app
        // starts with a token the server no longer accepts.
        Accounts.call("/user/logout", form.getUser().getToken());
        AppHost host = host();
        host.launch(LiveWelcomeActivity.class, null);
        host.idle(2500);
        assertTrue(host.waitFor(() -> host.current() instanceof LiveLoginActivity, 5000));
        // The login screen is opened with the InvalidateToken extra, and the latest toast is the
        // token-invalidated text.
        assertTrue(host.current().getIntent().getBooleanExtra("InvalidateToken", false));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.live_login_token_invalidate),
                ShadowToast.getTextOfLatestToast());
        host.awaitReplies();
        // Once pending replies have settled, exactly one toast has been shown, so the expiry is
        // reported only once.
        assertEquals(1, ShadowToast.shownToastCount());
        // Back on this login screen must lead to a different activity instead of leaving login on
        // top.
        host.current().onBackPressed();
        host.awaitReplies();
        assertFalse(host.current() instanceof LiveLoginActivity);
    }

    @Test
    public void logoutFromSettingsAfterConfirmDeletesTheSavedLoginAndOpensLogin() throws Exception {
        Accounts.loginApp(RuntimeEnvironment.getApplication(), "13800000803", "Leaving803");
        AppHost host = host();
        Activity settings = host.launch(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        settings.findViewById(R.id.logout_btn).performClick();
        host.idle(100);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button cancels: the stored login must still exist afterwards.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.idle(300);
        assertTrue(userFile().exists());

        settings.findViewById(R.id.logout_btn).performClick();
        host.idle(100);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof LiveLoginActivity, 5000));
        assertTrue(settings.isFinishing());
        assertFalse(userFile().exists());
    }

    @Test
    public void logoutFromSettingsEndsTheSessionOnTheServer() throws Exception {
        LoginForm form = Accounts.loginApp(RuntimeEnvironment.getApplication(), "13800000805", "Leaving805");
        AppHost host = host();
        Activity settings = host.launch(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        settings.findViewById(R.id.logout_btn).performClick();
        host.idle(100);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof LiveLoginActivity, 5000));
        // A call made with the token from before the logout must now return code 10101, which
        // shows the server side saw the logout too.
        assertEquals(10101, Accounts.call("/version", form.getUser().getToken()).getIntValue("code"));
    }

    @Test
    public void serviceAgreementOpensInTheWebPageFromLoginAndSettings() throws Exception {
        AppHost host = host();
        LiveLoginActivity login = startToLogin(host);
        login.findViewById(R.id.tvService).performClick();
        host.idle(300);
        // The agreement opens from the login screen without a login. Its URL and title string
        // differ from the ones used from settings.
        assertAgreement(host.current(), "http://web.example/live/agreement.html", R.string.live_service_agreement_name);

        // Settings needs a stored login, so one is created before the settings screen is launched.
        Accounts.loginApp(RuntimeEnvironment.getApplication(), "13800000804", "Reader804");
        Activity settings = host.launch(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        settings.findViewById(R.id.service_agreement_setting).performClick();
        host.idle(300);
        assertAgreement(host.current(), "http://agreement.example/live/agreement.html", R.string.service_agreement);
    }

    /**
     * Checks three things: the page is WebContainerActivity, the title string appears in the
     * described screen text, and the WebView found under the window's decor view last loaded the
     * given URL.
     */
    private static void assertAgreement(Activity page, String url, int title) {
        assertEquals(WebContainerActivity.class, page.getClass());
        assertTrue(AppHost.describe(page).contains(page.getString(title)));
        assertEquals(url, shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null if the tree has
     * none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
