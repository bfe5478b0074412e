/*
 * Checks when TokenClient reports a failed bind. bind() starts a fresh client on the application,
 * idles the host so the bind can finish, and records each listener callback in `events`. The test
 * then compares that record after each bind.
 */
package com.duanqu.qupai.support.http.token;

import android.app.Application;

import com.duanqu.qupai.testing.Accounts;
import com.duanqu.qupai.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubhost.AppHost;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TokenClientTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost(TokenService.class);
    private final List<String> events = new ArrayList<>();

    private TokenClient bind() {
        TokenClient c = new TokenClient();
        c.setTokenListener(new TokenClient.TokenListener() {
            @Override
            public void bindComplete() {
                events.add("complete");
            }

            @Override
            public void bindTokenFailed() {
                events.add("failed");
            }
        });
        c.onStart(app);
        // Lets the bind started by onStart report before the test reads `events`.
        host.idle(100);
        return c;
    }

    @Test
    public void bindFailsOnlyOnTheSecondBindInARowWithNoSavedUser() throws Exception {
        Accounts.loginApp(app, "13800000901", "Token901");
        bind();
        assertEquals("[complete]", events.toString());

        // Deleting the saved-login file leaves no stored user for the binds that follow.
        new File(FileUtils.getDEFAULT_LIVE_SAVE_USERINFO_PATH(app)).delete();
        bind();
        // The first bind with no saved user still reports nothing new.
        assertEquals("[complete]", events.toString());
        bind();
        // Only this second bind in a row with no saved user reports failure.
        assertEquals("[complete, failed]", events.toString());
    }
}
