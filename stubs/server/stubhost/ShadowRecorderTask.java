// Stand-in for the push library's native side of RecorderTask: it accepts the output it is given, as the push library does for an rtmp url.
package stubhost;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Implementation;

/** Named in robolectric.properties (shadows), so it is in force in every run of the app. */
@Implements(className = "com.duanqu.qupai.recorder.RecorderTask", isInAndroidSdk = false)
public class ShadowRecorderTask {
    /** The output the last task was given. */
    public static volatile String output;

    @Implementation
    protected boolean _setOutPut(String file, String format) {
        output = file;
        return true;
    }
}
