/*
 * Robolectric tests of the home screen's follow page. Each test sets up accounts, follows and
 * heralds on the stub server through HomeScreens, then opens home and switches its pager to the
 * follow page. It then checks the list rows or the empty-state text. Server state is arranged
 * before openHome so the page's first load already sees it.
 */
package com.duanqu.qupai.live.ui.home;

import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveFollowFragmentTest {

    /**
     * These tests treat index 0 of the home pager as the follow page; the 300 ms idle lets the
     * switch and the page's first load start before anything is asserted.
     */
    private static void followPage(AppHost host) {
        ((ViewPager) host.current().findViewById(R.id.view_pager)).setCurrentItem(0);
        host.idle(300);
    }

    @Test
    public void followPageListsTheHeraldsOfFollowedAnchors() throws Exception {
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        LoginForm anchor = HomeScreens.user("13800002001", "hal");
        LoginForm me = HomeScreens.login("13800002002", "vic");
        HomeScreens.call(me, "/home/follow", "uid", String.valueOf(anchor.getUser().getUid()));
        HomeScreens.herald(anchor, "book club", 30);
        // A herald by an account that nobody here follows is also put on the server, next to the
        // followed anchor's herald.
        HomeScreens.herald(HomeScreens.user("13800002003", "ivy"), "not followed", 30);
        AppHost host = HomeScreens.openHome();

        followPage(host);
        assertTrue(host.waitFor(() -> HomeScreens.text(host.current().findViewById(R.id.fragment_live_follow_listview), "book club") != null, 5000));
        // Once rows are shown, the no-data layout must stay hidden.
        assertEquals(View.GONE, host.current().findViewById(R.id.ptr_no_data_layout).getVisibility());
    }

    @Test
    public void emptyFollowPageTellsApartNoFollowsFromNoLives() throws Exception {
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        AppHost host = HomeScreens.openHome("13800002011", "vic");
        followPage(host);
        // This account follows nobody, so the "not following anyone yet" text must appear.
        assertTrue(HomeScreens.shows(host, "你还没有关注任何人"));
        // Home is closed before the second login, so the next openHome starts fresh as the other
        // account.
        host.finishAll();

        LoginForm me = HomeScreens.login("13800002012", "vic");
        HomeScreens.call(me, "/home/follow", "uid", String.valueOf(HomeScreens.user("13800002013", "jo").getUser().getUid()));
        AppHost again = HomeScreens.openHome();
        followPage(again);
        // This time one follow exists, but that anchor has no herald or live, so the other empty
        // text must appear instead.
        assertTrue(HomeScreens.shows(again, "关注的主播都不在直播"));
    }

    @Test
    public void anEmptyNextPageKeepsTheRowsShown() throws Exception {
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        LoginForm anchor = HomeScreens.user("13800002021", "pat");
        LoginForm me = HomeScreens.login("13800002022", "vic");
        HomeScreens.call(me, "/home/follow", "uid", String.valueOf(anchor.getUser().getUid()));
        HomeScreens.herald(anchor, "only one", 30);
        AppHost host = HomeScreens.openHome();
        followPage(host);
        LoadMoreRecyclerView list = (LoadMoreRecyclerView) host.current().findViewById(R.id.fragment_live_follow_listview);
        assertTrue(host.waitFor(() -> HomeScreens.text(list, "only one") != null, 5000));

        // The next page comes back empty; the row already loaded must survive it, and the
        // empty-state layout must not appear.
        list.loadMore();
        host.idle(1000);
        assertTrue(host.waitFor(() -> HomeScreens.text(list, "only one") != null, 3000));
        assertEquals(View.GONE, host.current().findViewById(R.id.ptr_no_data_layout).getVisibility());
    }
}
