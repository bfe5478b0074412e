/*
 * Robolectric tests of the home screen: the hot list, the banner, herald likes and deletion,
 * version prompts, the interrupted-live offer, the unread badge and the follow dot. Each test
 * first arranges state on the stub server through HomeScreens and StubServers. It then opens home
 * with a login and drives views, dialogs and app time through AppHost. Tests that publish banners
 * or versions reset StubServers in a finally block, so later tests see the default server.
 * Server-side effects are checked by polling the server with waitFor, since the app's requests
 * finish asynchronously.
 */
package com.duanqu.qupai.live.ui.home;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.play.LivePlayActivity;
import com.duanqu.qupai.live.ui.record.LiveRecordActivity;
import com.duanqu.qupai.live.ui.web.WebContainerActivity;
import com.duanqu.qupai.live.widget.RollHeaderView;
import com.duanqu.qupai.support.http.bean.LoginForm;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubhost.AppHost;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveHomeActivityTest {

    /**
     * Looks up the hot tab's list in whichever activity the host shows now; callers then find rows
     * in it by their text.
     */
    private static RecyclerView hotList(AppHost host) {
        return (RecyclerView) host.current().findViewById(R.id.hot_recycler_view);
    }

    /**
     * Reads a herald's detail from the server as the given user; the like and delete tests poll it
     * to see what the app's clicks changed.
     */
    private static JSONObject heraldOnServer(LoginForm who, long id) throws Exception {
        return HomeScreens.call(who, "/advance/detail", "advanceId", String.valueOf(id));
    }

    @Test
    public void hotListShowsBannerSectionsAndAHeraldWithItsCountdown() throws Exception {
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        LoginForm anchor = HomeScreens.user("13800001001", "anna");
        HomeScreens.herald(anchor, "tea time", 125);
        AppHost host = HomeScreens.openHome("13800001002", "vic");

        // describe supplies the failure message with the current activity's state if the herald
        // never shows up.
        assertTrue(AppHost.describe(host.current()), HomeScreens.shows(host, "tea time"));
        View row = HomeScreens.row(hotList(host), "tea time");
        assertNotNull(HomeScreens.text(row, "anna"));
        // For the 125 passed when the herald was made, the row is expected to read two hours four
        // minutes until the start.
        assertNotNull(HomeScreens.text(row, "2小时4分钟后开始"));
        // The start button is hidden because this herald belongs to another user; the delete test
        // checks it is visible on one's own herald.
        assertEquals(View.GONE, row.findViewById(R.id.tv_live_start).getVisibility());
        assertNotNull(HomeScreens.text(host.current(), "直播预告"));
        assertTrue(host.current().findViewById(R.id.iv_cover) instanceof RollHeaderView);
    }

    @Test
    public void tappingALiveCardOnWifiOpensTheWatchScreenAndOnMobileAsksFirst() throws Exception {
        // On a mobile network, a tap must first ask for confirmation, and home stays on top until
        // the dialog's positive button is pressed.
        HomeScreens.device(ConnectivityManager.TYPE_MOBILE);
        LoginForm anchor = HomeScreens.user("13800001011", "ben");
        HomeScreens.call(anchor, "/create", "liveDesc", "street food");
        AppHost host = HomeScreens.openHome("13800001012", "vic");
        assertTrue(HomeScreens.shows(host, "street food"));
        Activity home = host.current();

        HomeScreens.row(hotList(host), "street food").findViewById(R.id.item_video_cover_layout).performClick();
        host.idle(300);
        // ShadowDialog returns the most recently created dialog, which here must be the
        // mobile-data prompt.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(home, host.current());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(300);

        // The start can be recorded on the application or on the home activity, so both shadows
        // are checked; the test also passes if the host has already moved to the play screen.
        Intent watch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (watch == null) watch = shadowOf(home).getNextStartedActivity();
        assertTrue(host.current() instanceof LivePlayActivity || (watch != null
                && LivePlayActivity.class.getName().equals(watch.getComponent().getClassName())));
    }

    @Test
    public void theBannerShowsItsImageAndTappingItOpensItsPageWithItsTitle() throws Exception {
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        AppHost host = HomeScreens.openHome("13800001021", "vic");
        RollHeaderView banner = (RollHeaderView) host.current().findViewById(R.id.iv_cover);
        assertNotNull(banner);
        // With the single default banner, the pager's first child is its page; the test waits for
        // its image before tapping.
        View page = ((ViewGroup) banner.findViewById(R.id.roll_view_pager)).getChildAt(0);
        assertTrue(host.waitFor(() -> ((ImageView) page).getDrawable() != null, 5000));
        // A DOWN at 0 ms and an UP at 10 ms at the same point make a tap, which must open the web
        // container titled with the banner's name.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        host.idle(300);

        Activity web = host.current();
        assertTrue(AppHost.describe(web), web instanceof WebContainerActivity);
        assertNotNull(AppHost.describe(web), HomeScreens.text(web, "欢迎来到直播"));
    }

    @Test
    public void ofSeveralBannersTheFirstIsShownFirstAndTappingItOpensItsPage() throws Exception {
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        // Three banners are published; the first title must be the one shown first and the one
        // that opens.
        StubServers.publishBanners("欢迎来到直播", "夏日歌会", "新人主播");
        try {
            AppHost host = HomeScreens.openHome("13800001022", "vic");
            ViewPager pager = (ViewPager) host.current().findViewById(R.id.roll_view_pager);
            assertTrue(host.waitFor(() -> pager.getChildCount() > 0, 5000));
            View page = null;
            // The page on screen is the child whose left edge equals the pager's scroll offset;
            // the page == null check keeps the first such child.
            for (int k = 0; k < pager.getChildCount(); k++) {
                if (page == null && pager.getChildAt(k).getLeft() == pager.getScrollX()) page = pager.getChildAt(k);
            }
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
            host.idle(300);

            Activity web = host.current();
            assertTrue(AppHost.describe(web), web instanceof WebContainerActivity);
            assertNotNull(AppHost.describe(web), HomeScreens.text(web, "欢迎来到直播"));
        } finally {
            StubServers.reset();
        }
    }

    @Test
    public void likingAHeraldMarksInterestOnTheServerAndUnlikingTakesItBack() throws Exception {
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        LoginForm anchor = HomeScreens.user("13800001031", "cat");
        long id = HomeScreens.herald(anchor, "karaoke", 60);
        AppHost host = HomeScreens.openHome("13800001032", "vic");
        assertTrue(HomeScreens.shows(host, "karaoke"));

        // Liking raises the wants-to-watch count to one on screen and, once the request lands,
        // makes the server's user list hold one entry; a second click reverses both.
        HomeScreens.row(hotList(host), "karaoke").findViewById(R.id.ll_like).performClick();
        host.idle(500);
        assertTrue(HomeScreens.shows(host, "1人想看"));
        assertTrue(host.waitFor(() -> {
            try {
                return heraldOnServer(anchor, id).getJSONObject("data").getJSONArray("users").size() == 1;
            } catch (Exception e) {
                // A failed server read counts as not yet, so waitFor keeps trying until its 3000
                // ms run out.
                return false;
            }
        }, 3000));

        HomeScreens.row(hotList(host), "karaoke").findViewById(R.id.ll_like).performClick();
        host.idle(500);
        assertTrue(HomeScreens.shows(host, "0人想看"));
        assertTrue(host.waitFor(() -> {
            try {
                return heraldOnServer(anchor, id).getJSONObject("data").getJSONArray("users").isEmpty();
            } catch (Exception e) {
                return false;
            }
        }, 3000));
    }

    @Test
    public void deletingOwnHeraldFromTheShareSheetRemovesItHereAndOnTheServer() throws Exception {
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        LoginForm me = HomeScreens.login("13800001041", "dan");
        long id = HomeScreens.herald(me, "my show", 90);
        AppHost host = HomeScreens.openHome();
        assertTrue(HomeScreens.shows(host, "my show"));
        View row = HomeScreens.row(hotList(host), "my show");
        // On the user's own herald, the start button is visible, unlike on another user's row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_live_start).getVisibility());

        // The share sheet's delete entry opens a confirm dialog, and its positive button performs
        // the deletion.
        row.findViewById(R.id.iv_share).performClick();
        host.idle(500);
        TextView delete = HomeScreens.text(HomeScreens.dialog(), "删除");
        assertNotNull(delete);
        delete.performClick();
        host.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(300);

        // The row disappears at once, while the server is polled until the detail request answers
        // with code 2007.
        assertNull(HomeScreens.row(hotList(host), "my show"));
        assertTrue(host.waitFor(() -> {
            try {
                return heraldOnServer(me, id).getIntValue("code") == 2007;
            } catch (Exception e) {
                return false;
            }
        }, 3000));
    }

    @Test
    public void aNewerVersionIsOfferedOnceADayAndAForcedOneClosesHome() throws Exception {
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        // Version 2 is optional: declining it with the later button must keep it from coming back
        // on a second open the same day.
        StubServers.publishVersion("2", "faster lists", false);
        try {
            AppHost host = HomeScreens.openHome("13800001051", "vic");
            View prompt = HomeScreens.dialog();
            assertNotNull(HomeScreens.text(prompt, "faster lists"));
            HomeScreens.text(prompt, "以后再说").performClick();
            host.idle(300);
            host.finishAll();

            AppHost again = HomeScreens.openHome();
            assertTrue(again.current() instanceof LiveHomeActivity);
            View none = HomeScreens.dialog();
            assertTrue(none == null || HomeScreens.text(none, "faster lists") == null);
            again.finishAll();

            // Moving the clock 24*3600*1000 + 60000 = 86,460,000 ms ahead, one day and a minute,
            // makes the optional prompt due again.
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 24 * 3600 * 1000L + 60000);
            AppHost nextDay = HomeScreens.openHome();
            assertNotNull(HomeScreens.text(HomeScreens.dialog(), "faster lists"));
            nextDay.finishAll();

            // Version 3 is published as forced; declining it must finish the home activity.
            StubServers.publishVersion("3", "must have", true);
            AppHost forced = HomeScreens.openHome();
            Activity home = forced.current();
            View must = HomeScreens.dialog();
            assertNotNull(HomeScreens.text(must, "must have"));
            HomeScreens.text(must, "以后再说").performClick();
            forced.idle(300);
            assertTrue(home.isFinishing());
        } finally {
            StubServers.reset();
        }
    }

    @Test
    public void anInterruptedLiveIsOfferedAndDecliningClosesItOnTheServer() throws Exception {
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        LoginForm me = HomeScreens.login("13800001061", "eve");
        // The user's own live is left open on the server before home opens, so home offers to
        // resume it.
        HomeScreens.call(me, "/create", "liveDesc", "left open");
        AppHost host = HomeScreens.openHome();

        View offer = HomeScreens.dialog();
        assertNotNull(HomeScreens.text(offer, "你有一场直播正在进行"));
        // Declining must end the live on the server, so /check is polled until its data no longer
        // contains online.
        offer.findViewById(R.id.tv_negative).performClick();
        assertTrue(host.waitFor(() -> {
            try {
                return !HomeScreens.call(me, "/check").getString("data").contains("online");
            } catch (Exception e) {
                return false;
            }
        }, 3000));
        assertTrue(host.current() instanceof LiveHomeActivity);
    }

    @Test
    public void unreadMessagesShowAsABadgeCappedAt99() throws Exception {
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        LoginForm me = HomeScreens.login("13800001071", "fay");
        LoginForm fan = HomeScreens.user("13800001072", "gus");
        // Another account following this user produces the first unread message, which shows as 1.
        HomeScreens.call(fan, "/home/follow", "uid", String.valueOf(me.getUser().getUid()));
        AppHost host = HomeScreens.openHome();

        TextView badge = (TextView) host.current().findViewById(R.id.tv_num_red);
        assertTrue(host.waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000));
        assertEquals("1", badge.getText().toString());

        // Each cycle unfollows and then follows again, adding follow messages; the badge must then
        // read 99+ rather than the raw count.
        for (int k = 0; k < 98; k++) {
            HomeScreens.call(fan, "/home/unfollow", "uid", String.valueOf(me.getUser().getUid()));
            HomeScreens.call(fan, "/home/follow", "uid", String.valueOf(me.getUser().getUid()));
        }
        // Just over ten seconds of app time pass, so the messages can be polled again before the
        // badge is checked.
        host.idle(10100);
        assertTrue(host.waitFor(() -> "99+".contentEquals(badge.getText()), 5000));
    }

    @Test
    public void continuingAnInterruptedLiveOpensTheBroadcastScreen() throws Exception {
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        LoginForm me = HomeScreens.login("13800001081", "ida");
        HomeScreens.call(me, "/create", "liveDesc", "still on");
        AppHost host = HomeScreens.openHome();

        // Taking the positive choice on the resume offer must open the broadcast screen.
        HomeScreens.dialog().findViewById(R.id.tv_positive).performClick();
        host.idle(500);
        assertTrue(AppHost.describe(host.current()), host.current() instanceof LiveRecordActivity);
    }

    @Test
    public void aNewLiveOfAFollowedAnchorLightsTheFollowDotUntilTheFollowPageIsOpened() throws Exception {
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        LoginForm anchor = HomeScreens.user("13800001091", "jay");
        LoginForm me = HomeScreens.login("13800001092", "vic");
        HomeScreens.call(me, "/home/follow", "uid", String.valueOf(anchor.getUser().getUid()));
        AppHost host = HomeScreens.openHome();
        // The follow dot starts hidden because the followed anchor has nothing new yet.
        View dot = host.current().findViewById(R.id.iv_circle_red);
        assertEquals(View.GONE, dot.getVisibility());

        HomeScreens.herald(anchor, "fresh", 30);
        // More than twenty seconds of app time pass after the herald is created, so a poll can
        // report it and light the dot.
        host.idle(20100);
        assertTrue(host.waitFor(() -> dot.getVisibility() == View.VISIBLE, 5000));
        Activity home = host.current();
        // Pausing and then resuming home stands for leaving the screen and coming back to it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // Coming back polls the messages at once, and the poll still finds the live new (only the follow list marks
        // it seen): its reply lands before the follow page opens, not after.
        assertTrue(host.awaitReplies());
        assertEquals(View.VISIBLE, dot.getVisibility());

        ((ViewPager) host.current().findViewById(R.id.view_pager)).setCurrentItem(0);
        host.idle(300);
        // Opening the follow page marks the new live as seen, so the dot must now be hidden.
        assertEquals(View.GONE, dot.getVisibility());
    }
}
