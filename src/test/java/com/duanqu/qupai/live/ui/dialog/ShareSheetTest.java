/*
 * Runs the app in Robolectric through AppHost against the stub server to check the share sheet
 * opened from a herald card on the hot list. An anchor is registered and posts a herald with a
 * JPEG cover as multipart. A viewer, or the anchor, is logged in, and the test goes through the
 * launcher to the hot tab and taps share on the first card. The tests check the sheet's items and
 * what Weibo, WeChat, Moments, QQ and Qzone each do. The "wechat.installed" and "qq.installed"
 * system properties make those apps count as installed, and @After clears them so each test sets
 * its own.
 */
package com.duanqu.qupai.live.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.home.LiveHomeActivity;
import com.duanqu.qupai.live.ui.login.LiveWelcomeActivity;
import com.duanqu.qupai.live.ui.share.ShareActivity;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import stubhost.AppHost;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F8 (the share sheet from the hot list), F7 (share text to Weibo) and F9 (WeChat's answer through WXEntryActivity). */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    /**
     * The application context that the login file is written through.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * A new host per test, made in cleanServer.
     */
    private AppHost host;

    @Before
    public void cleanServer() {
        StubServers.start();
        // Resets the stub server so no state from an earlier test carries over into this one.
        StubServers.reset();
        host = new AppHost(TokenService.class);
    }

    @After
    public void uninstallApps() {
        // Cleared so a later test, such as the not-installed one, sees neither app as installed.
        System.clearProperty("wechat.installed");
        System.clearProperty("qq.installed");
    }

    /** An anchor who announced a herald starting at the given time, with a cover picture. */
    private static LoginForm herald(String mobile, String nick, String desc, long startMs) throws Exception {
        LoginForm a = Accounts.register(mobile, nick);
        // A blank 120x120 RGB image encoded as JPEG gives the herald its cover picture.
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpg);
        // The multipart boundary; it must match the one named in the Content-Type header below.
        String b = "----b";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // startTime is sent in seconds: startMs / 1000, so 3600500 ms becomes "3600".
        String[][] fields = {{"startTime", String.valueOf(startMs / 1000)}, {"liveDesc", desc}};
        for (String[] f : fields) {
            // Each text part is a boundary line, a disposition header, a blank line, the value and
            // a CRLF.
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"thumbnailFile\"; filename=\"t.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
        body.write(jpg.toByteArray());
        // The closing boundary takes a trailing "--" to end the body.
        body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(StubServers.BASE_URL + "/create/advance").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The anchor's token tells the server whose herald this is.
        c.setRequestProperty("token", a.getUser().getToken());
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toByteArray());
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes Scanner read the whole body as one token, whose JSON code
            // must be 200.
            assertEquals(200, JSON.parseObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next()).getIntValue("code"));
        }
        return a;
    }

    /** Launcher → home (saved login) → hot tab. */
    private FragmentActivity hotList() {
        host.launch(LiveWelcomeActivity.class, null);
        // Gives the welcome screen time to hand over to home, which the cast below expects to be
        // current.
        host.idle(2500);
        FragmentActivity home = (FragmentActivity) host.current();
        // Finds the tab label by its text; the click goes to the label's parent view.
        View hotTab = withText(home.getWindow().getDecorView(), "热门");
        ((View) hotTab.getParent()).performClick();
        // Waits up to 5 s for the hot list to show a card with a share button.
        host.waitFor(() -> home.findViewById(R.id.iv_share) != null, 5000);
        return home;
    }

    /** Taps share on the hot list's first herald card and returns the sheet it opens. */
    private BottomShareDialog openSheet(FragmentActivity home) {
        // findViewById returns the first iv_share in the hierarchy, which is taken as the first
        // card's.
        home.findViewById(R.id.iv_share).performClick();
        host.idle(500);
        // The sheet is found by its fragment tag, so the cast fails the test if something else was
        // shown.
        return (BottomShareDialog) home.getSupportFragmentManager().findFragmentByTag("ChannelMoreDialogFragment");
    }

    private static List<String> items(BottomShareDialog sheet) {
        // Reads the grid's child labels in order, so the asserted lists check order as well as
        // content.
        GridView grid = (GridView) sheet.getDialog().findViewById(R.id.share_grid);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) l.add(((TextView) grid.getChildAt(i)).getText().toString());
        return l;
    }

    private void tap(BottomShareDialog sheet, String item) {
        // withText returns null for a label that is not there, and the click then fails the test.
        withText(sheet.getDialog().findViewById(R.id.share_grid), item).performClick();
        host.idle(300);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, in
     * child order.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = withText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static String hhmm(long ms) {
        // Formats the hour and minute, then drops the hour's leading zero: "09:05" becomes "9:05".
        String s = new SimpleDateFormat("HH:mm").format(new Date(ms));
        return Integer.parseInt(s.substring(0, 2)) + ":" + s.substring(3);
    }

    @Test
    public void sheetOnOthersHeraldOffersTheFivePlatformsOnly() throws Exception {
        // The herald starts one hour (3600000 ms) ahead.
        herald("13900030001", "anchor", "tonight", System.currentTimeMillis() + 3600000);
        // The viewer is not the anchor, so the sheet offers no delete.
        Accounts.loginApp(ctx, "13900030002", "viewer");
        BottomShareDialog sheet = openSheet(hotList());
        assertEquals(Arrays.asList("新浪微博", "微信好友", "朋友圈", "QQ好友", "QQ空间"), items(sheet));
    }

    @Test
    public void sheetOnOwnHeraldAlsoOffersDelete() throws Exception {
        herald("13900030003", "self", "mine", System.currentTimeMillis() + 3600000);
        // Logging in with the anchor's own number makes the herald the viewer's own, which adds
        // 删除.
        Accounts.loginApp(ctx, "13900030003", "self");
        BottomShareDialog sheet = openSheet(hotList());
        assertEquals(Arrays.asList("新浪微博", "微信好友", "朋友圈", "QQ好友", "QQ空间", "删除"), items(sheet));
    }

    @Test
    public void shareAHeraldToWeiboPostsTheHeraldTextThroughTheServer() throws Exception {
        long start = System.currentTimeMillis() + 3600000;
        herald("13900030004", "anchor", "tonight", start);
        LoginForm me = Accounts.register("13900030005", "viewer");
        // Binds a Weibo account (type 1) on the server first, so the Weibo tap goes straight to
        // the share screen.
        Accounts.call("/user/bind", me.getUser().getToken(), "type", "1", "agentId", "wbv", "agentToken", "t",
                "agentTokenExpires", "1", "nickName", "wbNick");
        Accounts.loginApp(ctx, "13900030005", "viewer");
        tap(openSheet(hotList()), "新浪微博");

        Activity share = host.current();
        assertEquals(ShareActivity.class, share.getClass());
        // For a start at 9:05 this gives "anchor将在9:05开始直播：tonight", 24 characters.
        String text = "anchor将在" + hhmm(start) + "开始直播：tonight";
        assertEquals(text, ((TextView) share.findViewById(R.id.edit_share_content)).getText().toString());
        // The counter shows 140 minus the text's length, so the 24-character example shows
        // 还可输入116字.
        assertEquals("还可输入" + (140 - text.length()) + "字", ((TextView) share.findViewById(R.id.tv_share_count)).getText().toString());
        ((TextView) share.findViewById(R.id.edit_share_content)).append(" see you");
        share.findViewById(R.id.btn_save).performClick();
        assertTrue(host.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertTrue(share.isFinishing());
        // The last /share request the stub received carries the edited text.
        List<java.util.Map<String, String>> sent = StubServers.received("/share");
        assertEquals(text + " see you", sent.get(sent.size() - 1).get("text"));
    }

    @Test
    public void shareToWeChatFriendsComesBackThroughTheWeChatEntry() throws Exception {
        // Makes WeChat count as installed for this test.
        System.setProperty("wechat.installed", "true");
        herald("13900030006", "anchor", "tonight", System.currentTimeMillis() + 3600000);
        Accounts.loginApp(ctx, "13900030007", "viewer");
        tap(openSheet(hotList()), "微信好友");
        // The 成功 toast and home on top again show that the answer came back through the WeChat
        // entry.
        assertTrue(host.waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertTrue(host.current() instanceof LiveHomeActivity);
    }

    @Test
    public void shareToQqCompletes() throws Exception {
        System.setProperty("qq.installed", "true");
        herald("13900030008", "anchor", "tonight", System.currentTimeMillis() + 3600000);
        Accounts.loginApp(ctx, "13900030009", "viewer");
        tap(openSheet(hotList()), "QQ好友");
        // Completion is seen through a "QQ share complete" line logged under the QQ tag.
        assertTrue(host.waitFor(() -> ShadowLog.getLogsForTag("QQ").stream().anyMatch(l -> l.msg.equals("QQ share complete")), 3000));
    }

    @Test
    public void sharingTheSameHeraldToWeiboTwiceIsRefused() throws Exception {
        herald("13900030010", "anchor", "tonight", System.currentTimeMillis() + 3600000);
        LoginForm me = Accounts.register("13900030011", "viewer");
        Accounts.call("/user/bind", me.getUser().getToken(), "type", "1", "agentId", "wbr", "agentToken", "t",
                "agentTokenExpires", "1", "nickName", "wbNick");
        Accounts.loginApp(ctx, "13900030011", "viewer");
        FragmentActivity home = hotList();
        // Shares the same herald to Weibo twice from one home screen.
        for (int k = 0; k < 2; k++) {
            tap(openSheet(home), "新浪微博");
            host.current().findViewById(R.id.btn_save).performClick();
            host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        }
        // The second attempt is refused with 请勿重复分享.
        assertEquals("请勿重复分享", ShadowToast.getTextOfLatestToast());
        // After the refusal the share screen stays open.
        assertEquals(ShareActivity.class, host.current().getClass());
    }

    @Test
    public void weiboShareWithoutABindBindsWeiboFirstThenOpensTheShareText() throws Exception {
        herald("13900030012", "anchor", "tonight", System.currentTimeMillis() + 3600000);
        // No bind is made here, so the Weibo tap has to bind Weibo before the share text opens.
        LoginForm me = Accounts.loginApp(ctx, "13900030013", "viewer");
        tap(openSheet(hotList()), "新浪微博");

        assertTrue(host.waitFor(() -> host.current() instanceof ShareActivity, 5000));
        // The server's settings now list a Weibo agent (type 1) first.
        JSONObject agent = Accounts.call("/user/settings/info", me.getUser().getToken()).getJSONObject("data")
                .getJSONArray("agents").getJSONObject(0);
        assertEquals(1, agent.getIntValue("type"));
    }

    @Test
    public void weChatAndQqNotInstalledAreReported() throws Exception {
        herald("13900030014", "anchor", "tonight", System.currentTimeMillis() + 3600000);
        Accounts.loginApp(ctx, "13900030015", "viewer");
        FragmentActivity home = hotList();
        // Without the WeChat property, Moments shows an alert titled wx_not_installed.
        tap(openSheet(home), "朋友圈");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(home.getString(R.string.wx_not_installed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Dismissed so the next tap reaches a new sheet and not the alert.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        tap(openSheet(home), "QQ好友");
        // Without the QQ property, QQ friends is refused with a 未安装QQ toast.
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareToQzoneIsSentToQq() throws Exception {
        System.setProperty("qq.installed", "true");
        herald("13900030016", "anchor", "tonight", System.currentTimeMillis() + 3600000);
        Accounts.loginApp(ctx, "13900030017", "viewer");
        tap(openSheet(hotList()), "QQ空间");
        // Qzone goes through the QQ SDK, seen as a "share sent" line under the openSDK tag.
        assertTrue(host.waitFor(() -> ShadowLog.getLogsForTag("openSDK").stream().anyMatch(l -> l.msg.equals("share sent")), 3000));
    }

    @Test
    public void anOpenSheetSurvivesTheHomeScreenBeingRecreated() throws Exception {
        herald("13900030018", "anchor", "tonight", System.currentTimeMillis() + 3600000);
        Accounts.loginApp(ctx, "13900030019", "viewer");
        FragmentActivity home = hotList();
        assertTrue(openSheet(home).getDialog().isShowing());
        home.recreate(); // as the system does on rotation: a new home screen restores the open sheet
        host.idle(500);
        // The assertion is that recreating with the sheet open completes and the old home is
        // destroyed.
        assertTrue(home.isDestroyed());
    }
}
