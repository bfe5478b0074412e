/*
 * Replaces QuPlayerImpl's native methods under Robolectric. Each control call appends its name to
 * one static list in call order, nativePrepare returns prepareResult, and the data spec is only
 * stored.
 */
package com.duanqu.qupai.mediaplayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test shadow of the player's native side: records the calls that reach it; prepare returns prepareResult. */
@Implements(className = "com.duanqu.qupai.mediaplayer.QuPlayerImpl", isInAndroidSdk = false)
public class ShadowQuPlayerImpl {
    /**
     * Shared by every player instance and never cleared here, so each test must clear it itself.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    public static volatile DataSpec source;
    public static volatile int prepareResult;

    @Implementation
    protected void nativeSetDataSpec(DataSpec data) {
        // Not added to calls, so setting a source never shows up in the recorded order.
        source = data;
    }

    @Implementation
    protected int nativePrepare() {
        calls.add("prepare");
        return prepareResult;
    }

    @Implementation
    protected void nativeStart() {
        calls.add("start");
    }

    @Implementation
    protected void nativePause() {
        calls.add("pause");
    }

    @Implementation
    protected void nativeResume() {
        calls.add("resume");
    }

    @Implementation
    protected void nativeStop() {
        calls.add("stop");
    }

    @Implementation
    protected void nativeStartStream() {
        calls.add("startStream");
    }

    @Implementation
    protected void nativeStopStream() {
        calls.add("stopStream");
    }
}
