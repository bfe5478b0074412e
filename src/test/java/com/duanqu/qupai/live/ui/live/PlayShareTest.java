/*
 * Robolectric tests that open a live as a logged-in viewer and drive the share sheet on the watch
 * screen. live() registers a caster, creates a live through an Accounts call and parses the reply
 * into the form that LivePlayActivity is launched with. sheetOn() registers and binds a second
 * account, logs it in, clicks the share icon once it shows and fetches the sheet by its fragment
 * tag. tap() and items() work on the sheet's grid cells by their labels, and weiboText() reads the
 * text prefilled in ShareActivity. sheetOn() sets the shared host field, so tap() and weiboText()
 * must run after it.
 */
package com.duanqu.qupai.live.ui.live;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.http.parser.NewLiveParser;
import com.duanqu.qupai.live.ui.dialog.BottomShareDialog;
import com.duanqu.qupai.live.ui.play.LivePlayActivity;
import com.duanqu.qupai.live.ui.share.ShareActivity;
import com.duanqu.qupai.mediaplayer.ShadowQuPlayerImpl;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** F8 from the watch screen: the sheet there offers copy link, and the live share text. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQuPlayerImpl.class)
public class PlayShareTest {

    /**
     * The application context that loginApp logs into and whose clipboard service the copy-link
     * test reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by sheetOn(); tap() and weiboText() idle and poll through it, so calling them
     * before sheetOn() fails on a null host.
     */
    private AppHost host;

    /**
     * Registers the caster, calls /create with the caster's token and the given liveDesc, and
     * parses the reply's "data" object, so the form's share URL and description come from the
     * server.
     */
    private NewLiveForm live(String mobile, String nick, String desc) throws Exception {
        LoginForm a = Accounts.register(mobile, nick);
        return new NewLiveParser().parseJSON(Accounts.call("/create", a.getUser().getToken(), "liveDesc", desc).getString("data"));
    }

    /** The viewer (Weibo bound) opens the live as the home lists do and taps share. */
    private BottomShareDialog sheetOn(NewLiveForm form, String viewerMobile) throws Exception {
        LoginForm v = Accounts.register(viewerMobile, "viewer");
        // The agentId is built from the viewer's number, so each test's viewer binds its own agent
        // id.
        Accounts.call("/user/bind", v.getUser().getToken(), "type", "1", "agentId", "wb" + viewerMobile, "agentToken", "t",
                "agentTokenExpires", "1", "nickName", "wbNick");
        Accounts.loginApp(app, viewerMobile, "viewer");
        // The host is created and the play screen launched only after loginApp, so the screen
        // starts with the viewer logged in.
        host = new AppHost(TokenService.class, MqttService.class);
        LivePlayActivity a = host.launch(LivePlayActivity.class,
                new Intent(app, LivePlayActivity.class).putExtra(LivePlayActivity.EXTRA_LIVE_FORM, form));
        // Polls for up to 8000 ms until the share icon exists and is shown; clicking earlier could
        // hit a missing or hidden view.
        assertTrue(host.waitFor(() -> a.findViewById(R.id.iv_share) != null && a.findViewById(R.id.iv_share).isShown(), 8000));
        a.findViewById(R.id.iv_share).performClick();
        // The 300 ms idle lets the sheet's fragment be added before the tag lookup; if it never
        // opened, the lookup returns null and the caller's getDialog() call fails.
        host.idle(300);
        return (BottomShareDialog) a.getSupportFragmentManager().findFragmentByTag("ChannelMoreDialogFragment");
    }

    /**
     * Clicks every grid cell whose label equals item, so no match clicks nothing and a repeated
     * label is clicked each time, then idles 300 ms for the click to act.
     */
    private void tap(BottomShareDialog sheet, String item) {
        GridView grid = (GridView) sheet.getDialog().findViewById(R.id.share_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each grid child is cast to TextView, so the cells must be text views for the labels
            // to be read.
            if (((TextView) grid.getChildAt(i)).getText().toString().equals(item)) grid.getChildAt(i).performClick();
        }
        host.idle(300);
    }

    /**
     * Returns the cell labels in child order, which lets the test compare both order and count
     * with one list.
     */
    private static List<String> items(BottomShareDialog sheet) {
        GridView grid = (GridView) sheet.getDialog().findViewById(R.id.share_grid);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) l.add(((TextView) grid.getChildAt(i)).getText().toString());
        return l;
    }

    private String weiboText() {
        // Waits up to 3000 ms for ShareActivity to become the current screen before reading its
        // prefilled content field.
        assertTrue(host.waitFor(() -> host.current() instanceof ShareActivity, 3000));
        return ((TextView) host.current().findViewById(R.id.edit_share_content)).getText().toString();
    }

    @Test
    public void watchSheetOffersCopyLinkWhichCopiesTheSharePage() throws Exception {
        NewLiveForm form = live("13900050001", "caster", "evening show");
        BottomShareDialog sheet = sheetOn(form, "13900050002");
        // Six items in this exact order; copy link is the last one.
        assertEquals(Arrays.asList("新浪微博", "微信好友", "朋友圈", "QQ好友", "QQ空间", "复制链接"), items(sheet));

        tap(sheet, "复制链接");
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        // The clipboard must hold exactly the share URL from the server's create reply.
        assertEquals(form.getShareUrl(), ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void liveShareTextNamesTheAnchorAndTheTitle() throws Exception {
        tap(sheetOn(live("13900050003", "caster", "evening show"), "13900050004"), "新浪微博");
        // With nick "caster" and description "evening show" the text is the nick, then "正在直播：",
        // then the description.
        assertEquals("caster正在直播：evening show", weiboText());
    }

    @Test
    public void liveShareTextWithoutTitleInvitesToWatch() throws Exception {
        // An empty description switches to the other template: the nick followed by "正在直播，快来看！",
        // with no title.
        tap(sheetOn(live("13900050005", "caster", ""), "13900050006"), "新浪微博");
        assertEquals("caster正在直播，快来看！", weiboText());
    }
}
