// Stand-in for the Android launcher: starts the stand-in servers, then the app from its launcher activity.
package stubhost;

import com.duanqu.qupai.live.ui.login.LiveWelcomeActivity;
import com.duanqu.qupai.support.http.token.TokenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/** The README's start command: prints the screen the app lands on. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        StubServers.start();
        AppHost host = new AppHost(TokenService.class);
        host.launch(LiveWelcomeActivity.class, null);
        host.idle(2500);
        System.out.println(AppHost.describe(host.current()));
    }
}
