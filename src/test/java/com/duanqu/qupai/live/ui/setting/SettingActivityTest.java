/*
 * Robolectric tests of the settings screens. Accounts are created or logged in through the test
 * account helper, the settings activity and the screens it opens are driven by clicks, and results
 * are checked on screen, on the server through the settings info call, and in the login saved on
 * the device. Results between activities are handed over by hand with returnResult, and dialogs
 * are confirmed through the latest AlertDialog. weiboUser writes a login straight to the saved
 * user-info file, so the app starts as that user without a phone number.
 */
package com.duanqu.qupai.live.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.http.parser.LoginFormParser;
import com.duanqu.qupai.live.ui.login.BindPhoneActivity;
import com.duanqu.qupai.support.http.bean.BindForm;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;
import com.duanqu.qupai.utils.FileUtils;
import com.duanqu.qupai.utils.SerializeObject;

import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import stubhost.AppHost;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance for each test, so each test gets its own host.
     */
    private final AppHost host = new AppHost(TokenService.class);

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The data part of the server's settings info for the user, holding mobile and the agents list
     * of binds.
     */
    private static JSONObject settingsOnServer(LoginForm me) throws Exception {
        return Accounts.call("/user/settings/info", me.getUser().getToken()).getJSONObject("data");
    }

    /** A user who signed up with a Weibo account (no phone), logged in as the app's Weibo login leaves it. */
    private LoginForm weiboUser(String agentId) throws Exception {
        // The stub servers are started first, as the avatar URL below points at them.
        StubServers.start();
        JSONObject r = Accounts.call("/login/create", null, "type", "1", "platform", "1", "agentId", agentId,
                "agentToken", "tok", "agentTokenExpires", "2030-01-01 00:00:00 +0000", "agentName", "wb" + agentId,
                "name", "n" + agentId, "sex", "1", "avatarUrl", StubServers.BASE_URL + "/avatar/weibo/" + agentId + "/180.jpg");
        // The reply's data string is parsed as a login and serialized to the user-info path that
        // savedBinds also reads.
        LoginForm form = new LoginFormParser().parseJSON(r.getString("data"));
        SerializeObject.WriteSettings(form, new File(FileUtils.getDEFAULT_LIVE_SAVE_USERINFO_PATH(ctx)));
        return form;
    }

    /**
     * Waits up to 3 s for either bound row to show. The wait's result is ignored, so a slow screen
     * shows up in the test's own assertions.
     */
    private SettingActivity openSettings() {
        SettingActivity a = host.launch(SettingActivity.class, null);
        host.waitFor(() -> shown(a, R.id.tv_bind_phone) || shown(a, R.id.tv_bind_weibo), 3000);
        return a;
    }

    private void confirm() {
        host.idle(100);
        // Presses the positive button of the newest AlertDialog only.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(100);
    }

    /** On the bind screen: ask for a code (the stand-in fills it in), then next. */
    private void enterPhone(Activity bind, String mobile) {
        ((TextView) bind.findViewById(R.id.phone_number_txt)).setText(mobile);
        bind.findViewById(R.id.obtain_code_layout).performClick();
        // Waits up to 3 s for a four-character code in the verify field before pressing next.
        host.waitFor(() -> text(bind, R.id.verify_code_txt).length() == 4, 3000);
        bind.findViewById(R.id.next_button).performClick();
        host.idle(300);
    }

    private void returnResult(Activity caller, Activity finished) {
        // Passes the finished screen's result code and intent back to the caller, as if it had
        // returned.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        host.idle(100);
    }

    /**
     * Binds of types 1 and 5 on the server show their nicknames in the Weibo and WeChat rows. The
     * phone row shows the login number, and QQ stays in its unbound state.
     */
    @Test
    public void settingsShowBoundRowsFromTheBindList() throws Exception {
        LoginForm me = Accounts.loginApp(ctx, "13900010001", "setter");
        Accounts.call("/user/bind", me.getUser().getToken(), "type", "1", "agentId", "wb1", "agentToken", "t",
                "agentTokenExpires", "1", "nickName", "weiboNick");
        Accounts.call("/user/bind", me.getUser().getToken(), "type", "5", "agentId", "wx1", "agentToken", "t",
                "agentTokenExpires", "1", "nickName", "wxNick");
        SettingActivity a = openSettings();

        assertEquals("13900010001", text(a, R.id.tv_bind_phone));
        assertEquals("weiboNick", text(a, R.id.tv_bind_weibo));
        assertFalse(shown(a, R.id.tv_un_bind_weibo));
        assertEquals("wxNick", text(a, R.id.tv_bind_wechat));
        assertTrue(shown(a, R.id.tv_un_bind_qq));
        assertFalse(shown(a, R.id.tv_bind_qq));
    }

    /**
     * A Weibo-only user binds a phone through the bind screen. Afterwards the row shows the
     * number, the server stores it, and the row opens the change-phone screen instead.
     */
    @Test
    public void bindAPhoneWhenNoneIsBound() throws Exception {
        LoginForm me = weiboUser("wbPhoneless");
        SettingActivity a = openSettings();
        // This user has no phone yet, so the unbound phone row shows.
        assertTrue(shown(a, R.id.tv_un_bind_phone));

        a.findViewById(R.id.layout_phone).performClick();
        host.idle(200);
        Activity bind = host.current();
        assertEquals(BindPhoneActivity.class, bind.getClass());
        enterPhone(bind, "13900010002");
        assertTrue(host.waitFor(bind::isFinishing, 3000));
        returnResult(a, bind);

        assertEquals("13900010002", text(a, R.id.tv_bind_phone));
        assertEquals("13900010002", settingsOnServer(me).getString("mobile"));
        a.findViewById(R.id.layout_phone).performClick();
        host.idle(200);
        assertEquals(ChangePhoneActivity.class, host.current().getClass());
    }

    /**
     * Changing the phone goes from settings to the change screen to the bind screen. The new
     * number shows on the change screen, then in settings after the back button, and on the
     * server.
     */
    @Test
    public void changeTheBoundPhone() throws Exception {
        LoginForm me = Accounts.loginApp(ctx, "13900010003", "changer");
        SettingActivity a = openSettings();
        a.findViewById(R.id.layout_phone).performClick();
        host.idle(200);
        Activity change = host.current();
        assertEquals(ChangePhoneActivity.class, change.getClass());
        assertEquals("13900010003", text(change, R.id.change_phone_number));

        change.findViewById(R.id.change_phone_number_btn).performClick();
        host.idle(200);
        Activity bind = host.current();
        enterPhone(bind, "13900010004");
        assertTrue(host.waitFor(bind::isFinishing, 3000));
        returnResult(change, bind);
        assertEquals("13900010004", text(change, R.id.change_phone_number));

        change.findViewById(R.id.actionbar_back_button).performClick();
        // Once the change screen's result is handed back, settings updates its phone row within 3
        // s.
        returnResult(a, change);
        assertTrue(host.waitFor(() -> text(a, R.id.tv_bind_phone).equals("13900010004"), 3000));
        assertEquals("13900010004", settingsOnServer(me).getString("mobile"));
    }

    /**
     * A number registered to another user is refused: the bind screen shows the error text and
     * stays open, and the server keeps no mobile for this user.
     */
    @Test
    public void bindingANumberTakenByAnotherUserShowsTheErrorAndStays() throws Exception {
        Accounts.register("13900010005", "owner");
        LoginForm me = weiboUser("wbTaken");
        SettingActivity a = openSettings();
        a.findViewById(R.id.layout_phone).performClick();
        host.idle(200);
        Activity bind = host.current();
        enterPhone(bind, "13900010005");
        host.waitFor(() -> shown(bind, R.id.error_text), 3000);

        assertFalse(bind.isFinishing());
        assertEquals("该手机号已被绑定", text(bind, R.id.error_text));
        assertNull(settingsOnServer(me).getString("mobile"));
    }

    /**
     * Binding Weibo shows a non-empty nickname that matches the server's first agent, and the
     * saved login holds exactly one bind.
     */
    @Test
    public void bindWeiboShowsItsNicknameAndStoresTheBind() throws Exception {
        LoginForm me = Accounts.loginApp(ctx, "13900010006", "binder");
        SettingActivity a = openSettings();
        a.findViewById(R.id.layout_weibo).performClick();

        assertTrue(host.waitFor(() -> shown(a, R.id.tv_bind_weibo), 5000));
        String nick = text(a, R.id.tv_bind_weibo);
        assertFalse(nick.isEmpty());
        assertEquals(nick, settingsOnServer(me).getJSONArray("agents").getJSONObject(0).getString("nickName"));
        assertEquals(1, savedBinds().size());
    }

    /**
     * The Tencent session is logged out first. The WeChat row neither leaves the screen nor binds,
     * while the QQ row binds an agent of type 2 whose nickname then shows.
     */
    @Test
    public void bindQqShowsItsNicknameAndWeChatRowDoesNothing() throws Exception {
        LoginForm me = Accounts.loginApp(ctx, "13900010013", "qqbinder");
        Tencent.createInstance(ctx.getString(com.duanqu.qupai.third.R.string.tencent_app_id), ctx).logout(ctx);
        SettingActivity a = openSettings();
        a.findViewById(R.id.layout_wechat).performClick();
        host.idle(200);
        assertEquals(a, host.current());
        assertTrue(shown(a, R.id.tv_un_bind_wechat));

        a.findViewById(R.id.layout_qq).performClick();
        assertTrue(host.waitFor(() -> shown(a, R.id.tv_bind_qq), 5000));
        JSONObject agent = settingsOnServer(me).getJSONArray("agents").getJSONObject(0);
        assertEquals(2, agent.getIntValue("type"));
        assertEquals(agent.getString("nickName"), text(a, R.id.tv_bind_qq));
    }

    /**
     * A Weibo account already bound by the first user cannot be bound by a second one. The second
     * user's row stays unbound, and only the first user keeps an agent.
     */
    @Test
    public void bindWeiboAlreadyBoundElsewhereLeavesTheRowUnbound() throws Exception {
        LoginForm first = Accounts.loginApp(ctx, "13900010007", "first");
        SettingActivity a = openSettings();
        a.findViewById(R.id.layout_weibo).performClick();
        assertTrue(host.waitFor(() -> shown(a, R.id.tv_bind_weibo), 5000));
        // All activities are closed before logging in as the second user.
        host.finishAll();

        LoginForm second = Accounts.loginApp(ctx, "13900010008", "second");
        SettingActivity b = openSettings();
        b.findViewById(R.id.layout_weibo).performClick();
        // The condition is never true, so this just waits 1.5 s for the bind attempt to settle.
        host.waitFor(() -> false, 1500);

        assertTrue(shown(b, R.id.tv_un_bind_weibo));
        assertTrue(settingsOnServer(second).getJSONArray("agents").isEmpty());
        assertEquals(1, settingsOnServer(first).getJSONArray("agents").size());
    }

    /**
     * After the confirmation dialog, unbinding empties the agents both on the server and in the
     * saved login.
     */
    @Test
    public void unbindWeiboRemovesItFromTheServerAndTheSavedLogin() throws Exception {
        LoginForm me = weiboUser("wbUnbind");
        SettingActivity a = openSettings();
        assertTrue(shown(a, R.id.tv_bind_weibo));

        a.findViewById(R.id.layout_weibo).performClick();
        confirm();
        assertTrue(host.waitFor(() -> shown(a, R.id.tv_un_bind_weibo), 3000));
        assertTrue(settingsOnServer(me).getJSONArray("agents").isEmpty());
        assertTrue(savedBinds().isEmpty());
    }

    /**
     * Reads the saved login back from the user-info file and returns its binds.
     */
    private java.util.List<BindForm> savedBinds() {
        return ((LoginForm) SerializeObject.ReadSetting(new File(FileUtils.getDEFAULT_LIVE_SAVE_USERINFO_PATH(ctx)))).getAgents();
    }

    /**
     * The counter shows the text length out of 140. Saving sends the feedback, shows the success
     * toast and clears the field.
     */
    @Test
    public void feedbackIsSentAndTheInputCleared() throws Exception {
        Accounts.loginApp(ctx, "13900010009", "advisor");
        SettingActivity a = openSettings();
        a.findViewById(R.id.feed_back_setting).performClick();
        host.idle(200);
        Activity fb = host.current();
        assertEquals(FeedBackActivity.class, fb.getClass());

        ((TextView) fb.findViewById(R.id.feed_back_txt)).setText("needs more lives");
        // "needs more lives" has 16 characters, hence 16/140.
        assertEquals("16/140", text(fb, R.id.feed_back_txt_num));
        fb.findViewById(R.id.actionbar_save_button).performClick();
        assertTrue(host.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals("", text(fb, R.id.feed_back_txt));
    }

    /**
     * Text made only of spaces is refused with a toast and left in the field.
     */
    @Test
    public void feedbackOfOnlySpacesIsRefused() throws Exception {
        Accounts.loginApp(ctx, "13900010010", "blank");
        Activity fb = host.launch(FeedBackActivity.class, null);
        ((TextView) fb.findViewById(R.id.feed_back_txt)).setText("   ");
        fb.findViewById(R.id.actionbar_save_button).performClick();
        host.idle(200);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("   ", text(fb, R.id.feed_back_txt));
    }

    /**
     * 3 MiB plus 0.5 MiB is 3,670,016 bytes, which shows as 3M, so the size is cut down to whole
     * megabytes. After the clear is confirmed it shows 0M.
     */
    @Test
    public void clearCacheShowsTheSizeInWholeMegabytesThenZero() throws Exception {
        Accounts.loginApp(ctx, "13900010011", "cacher");
        fill(new File(ctx.getExternalCacheDir(), "image/a"), 3 * 1024 * 1024);
        fill(new File(ctx.getExternalCacheDir(), "video/b"), 1024 * 1024 / 2);
        SettingActivity a = openSettings();
        host.waitFor(() -> text(a, R.id.clear_cache_setting_txt).length() > 0, 3000);
        assertEquals("3M", text(a, R.id.clear_cache_setting_txt));

        a.findViewById(R.id.clear_cache_layout).performClick();
        confirm();
        assertEquals("0M", text(a, R.id.clear_cache_setting_txt));
    }

    /**
     * Creates the parent folders and sets the file's length, which creates the file at that size
     * without writing any data.
     */
    private static void fill(File f, int bytes) throws Exception {
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(bytes);
        }
    }

    /**
     * The about screen shows the installed version name after a fixed prefix.
     */
    @Test
    public void aboutShowsTheVersionName() throws Exception {
        Accounts.loginApp(ctx, "13900010012", "reader");
        SettingActivity a = openSettings();
        a.findViewById(R.id.about_seetting).performClick();
        host.idle(200);
        Activity about = host.current();
        assertEquals(AboutUsActivity.class, about.getClass());
        assertEquals("版本 " + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName,
                text(about, R.id.about_us_current_version));
    }
}
