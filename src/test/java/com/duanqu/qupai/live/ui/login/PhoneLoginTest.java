package com.duanqu.qupai.live.ui.login;

import android.app.Activity;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.testing.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.AppHost;

import static com.duanqu.qupai.live.ui.login.LoginScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Test
    public void registeredNumberLogsInWithTheCodeTheServerSendsAndLandsOnHome() throws Exception {
        LoginForm account = Accounts.register("13800000501", "Phone501");
        AppHost host = host();
        LiveLoginActivity login = startToLogin(host);

        Activity bind = phoneWithCode(host, login, "13800000501");
        next(host, bind);
        assertTrue(host.waitFor(bind::isFinishing, 5000));

        returnResult(login, bind);
        assertTrue(host.waitFor(() -> onHome(host), 5000));
        assertEquals(account.getUser().getUid(), savedLogin(host.current()).getUser().getUid());
    }
}
