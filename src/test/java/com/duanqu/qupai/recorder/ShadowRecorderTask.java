package com.duanqu.qupai.recorder;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Implementation;

/** Test shadow of the push task's native side: it accepts the output it is given, as the push library does for an rtmp url. */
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
