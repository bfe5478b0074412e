/*
 * Launches the welcome screen with no saved login, idles 2500 ms and expects welcome to be
 * finishing and the login screen current, with its QQ, Sina, phone and service buttons all
 * visible.
 */
package com.duanqu.qupai.live.ui.login;

import android.app.Activity;
import android.view.View;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.support.http.token.TokenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveWelcomeActivityTest {

    @Test
    public void launchWithNoSavedUserLandsOnLoginWithItsButtons() {
        AppHost host = new AppHost(TokenService.class);
        Activity welcome = host.launch(LiveWelcomeActivity.class, null);
        // 2500 ms is enough for the welcome screen's delayed move to the login screen.
        host.idle(2500);

        assertTrue(welcome.isFinishing());
        Activity login = host.current();
        assertEquals(LiveLoginActivity.class, login.getClass());
        for (int id : new int[]{R.id.QQLoginBtn, R.id.SinaLoginBtn, R.id.PhoneLoginBtn, R.id.tvService}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }
}
