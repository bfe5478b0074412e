// Stand-in for the Android host between tests: the app's own Application, run by Robolectric, whose screens are closed after each test.
package stubhost;

import com.duanqu.qupai.live.app.QuLiveApplication;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/** Named in robolectric.properties. After each test the host closes the screens and services it started, as
 *  Android would when the app is left, so that none of them (an MQTT client reconnecting, say) acts in the next test. */
public class HostApplication extends QuLiveApplication implements TestLifecycleApplication {

    /** The phone the app starts on has its cameras and microphone and is on Wi-Fi. */
    @Override
    public void onCreate() {
        Devices.install(this);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        AppHost.closeAll();
    }
}
