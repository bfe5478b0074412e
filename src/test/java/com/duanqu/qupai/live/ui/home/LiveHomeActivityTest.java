package com.duanqu.qupai.live.ui.home;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.support.http.bean.LoginForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveHomeActivityTest {

    @Test
    public void hotListShowsBannerSectionsAndAHeraldWithItsCountdown() throws Exception {
        HomeScreens.device(ConnectivityManager.TYPE_WIFI);
        LoginForm anchor = HomeScreens.user("13800001001", "anna");
        HomeScreens.herald(anchor, "tea time", 125);
        AppHost host = HomeScreens.openHome("13800001002", "vic");

        assertTrue(AppHost.describe(host.current()), HomeScreens.shows(host, "tea time"));
        Activity home = host.current();
        System.out.println(AppHost.describe(home));
        assertNotNull(HomeScreens.text(home, "直播预告"));
        assertNotNull(HomeScreens.text(home, "anna"));
        assertTrue(home.findViewById(R.id.iv_cover) instanceof com.duanqu.qupai.live.widget.RollHeaderView);
    }
}
