/*
 * Checks HeraldDetailActivity opened for a herald id, using HomeScreens to set up a connected
 * Wi-Fi network, the stub server, users and heralds. The anchor's own view shows the title, the
 * owner line, the countdown, the like count and a visible start button, while another user's view
 * hides the button. A like tapped before the detail reply is handled leaves the count at zero. A
 * herald deleted on the server shows the live_deleted_already toast and the screen closes.
 */
package com.duanqu.qupai.live.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HeraldDetailActivityTest {

    /** The intent HeraldDetailActivity.start sends, started as the host would. */
    private static Activity open(AppHost host, long advanceId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HeraldDetailActivity.class);
        // The extra key must match what HeraldDetailActivity reads, or the screen has no id to
        // load.
        i.putExtra("extra_advance_id", advanceId);
        return host.launch(HeraldDetailActivity.class, i);
    }

    @Test
    public void heraldDetailShowsTitleCountdownAndLikesAndOnlyTheAnchorGetsStart() throws Exception {
        // A connected Wi-Fi network, set up with a fresh stub server before any user is made.
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        // The anchor is also the logged-in user, so the first opening is the anchor's own herald.
        LoginForm anchor = HomeScreens.login("13800003001", "kim");
        // 45 minutes ahead, which the screen shows as 44分钟后开始.
        long id = HomeScreens.herald(anchor, "piano hour", 45);
        LoginForm fan = HomeScreens.user("13800003002", "lou");
        // One interested user makes the screen show 1人想看.
        HomeScreens.call(fan, "/action/interested", "liveId", String.valueOf(id));

        AppHost host = new AppHost(TokenService.class);
        Activity own = open(host, id);
        assertTrue(HomeScreens.shows(host, "piano hour"));
        assertNotNull(HomeScreens.text(own, "kim的预告"));
        assertNotNull(HomeScreens.text(own, "44分钟后开始"));
        assertNotNull(HomeScreens.text(own, "1人想看"));
        // Only the anchor sees the start button.
        assertEquals(View.VISIBLE, own.findViewById(R.id.tv_live_start).getVisibility());
        // Closes every screen before switching the saved login to another user.
        host.finishAll();

        // The new login replaces the anchor's, so the herald now belongs to someone else.
        HomeScreens.login("13800003003", "max");
        Activity other = open(host, id);
        assertTrue(HomeScreens.shows(host, "piano hour"));
        assertEquals(View.GONE, other.findViewById(R.id.tv_live_start).getVisibility());
    }

    @Test
    public void aLikeTappedBeforeTheDetailHasLoadedIsIgnored() throws Exception {
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        // The anchor is only registered; the viewer below is the logged-in user.
        LoginForm anchor = HomeScreens.user("13800003021", "oda");
        long id = HomeScreens.herald(anchor, "cello talk", 45);
        HomeScreens.login("13800003022", "pia");

        AppHost host = new AppHost(TokenService.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HeraldDetailActivity.class).putExtra("extra_advance_id", id);
        // The tap comes as the screen opens, before its detail reply is handled.
        ActivityController<HeraldDetailActivity> c = Robolectric.buildActivity(HeraldDetailActivity.class, i)
                .create().start().postCreate(null).resume();
        // The like is tapped on a screen whose detail reply has not been handled yet.
        c.get().findViewById(R.id.ll_like_op).performClick();
        // visible() attaches the window so that views can be found by their text.
        Activity detail = c.visible().get();
        assertTrue(host.waitFor(() -> HomeScreens.text(detail, "cello talk") != null, 5000));
        // The count stays 0 after loading, so the early tap counted for nothing.
        assertNotNull(HomeScreens.text(detail, "0人想看"));
        // Lets outstanding replies finish before the activity is torn down.
        host.awaitReplies();
        // Ends the hand-built lifecycle in order, since AppHost did not start this screen.
        c.pause().stop().destroy();
    }

    @Test
    public void aDeletedHeraldSaysSoAndCloses() throws Exception {
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        LoginForm anchor = HomeScreens.user("13800003011", "ned");
        long id = HomeScreens.herald(anchor, "gone soon", 45);
        // The herald is deleted on the server before any screen asks for it.
        HomeScreens.call(anchor, "/delete/advance", "advanceId", String.valueOf(id));
        HomeScreens.login("13800003012", "vic");

        AppHost host = new AppHost(TokenService.class);
        Activity detail = open(host, id);
        // The screen must begin finishing within 5 s of opening.
        assertTrue(host.waitFor(detail::isFinishing, 5000));
        // The last toast must be the live_deleted_already string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.live_deleted_already), ShadowToast.getTextOfLatestToast());
    }
}
