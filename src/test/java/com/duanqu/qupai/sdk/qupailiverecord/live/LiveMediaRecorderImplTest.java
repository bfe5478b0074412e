/*
 * Drives LiveMediaRecorderImpl under Robolectric with a shadowed camera and RecorderTask. Every
 * listener callback and each bitrate bus event becomes a string in one ordered list. Work the
 * recorder posts runs only when the main looper is idled, so the helpers idle after each step. The
 * native push is simulated by calling the task's notify methods through reflection.
 */
package com.duanqu.qupai.sdk.qupailiverecord.live;

import android.Manifest;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.Surface;

import com.duanqu.qupai.live.utils.LiveBitRateSelector;
import com.duanqu.qupai.logger.event.LiveEventBus;
import com.duanqu.qupai.recorder.RecorderTask;
import com.duanqu.qupai.sdk.qupailiverecord.event.DQLiveEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubhost.Devices;
import stubhost.ShadowRecorderTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveMediaRecorderImplTest {

    private static final String URL = "rtmp://127.0.0.1/live/s1";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ordered log filled by every listener and by the bus subscriber; take drains it.
     */
    private final List<String> events = new ArrayList<>();
    private final LiveMediaRecorderImpl recorder = new LiveMediaRecorderImpl();
    private final Surface surface = new Surface(new SurfaceTexture(0));
    /**
     * Returned by onNetworkReconnect, so it decides whether an error leads to a new push.
     */
    private boolean reconnect = true;

    private final LiveEventBus.EventSubscriber bus = new LiveEventBus.EventSubscriber() {
        @Override
        public void onEvent(DQLiveEvent e) {
            Bundle b = e.getBundle();
            // Only types 8 and 9 are kept, written as type:previous>current from the bundle's
            // bitrates.
            if (e.getType() == 8 || e.getType() == 9) {
                events.add(e.getType() + ":" + b.getInt("pre-bitrate") + ">" + b.getInt("curr-bitrate"));
            }
        }
    };

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // output is static on the shadow, so a URL from an earlier test must not linger.
        ShadowRecorderTask.output = null;
        recorder.setOnRecordStatusListener(new OnRecordStatusListener() {
            public void onDeviceAttach() { events.add("device"); }
            public void onDeviceAttachFailed(int facing) { events.add("device failed " + facing); }
            public void onSessionAttach() { events.add("session"); }
            public void onSessionDetach() { events.add("session detach"); }
            public void onDeviceDetach() { events.add("device detach"); }
            public void onIllegalOutputResolution() { events.add("illegal resolution"); }
        });
        recorder.setOnNetworkStatusListener(new OnNetworkStatusListener() {
            public void onNetworkBusy() { events.add("busy"); }
            public void onNetworkFree() { events.add("free"); }
            public void onConnectionStatusChange(int status) { events.add("connection " + status); }
            public boolean onNetworkReconnect() { return reconnect; }
        });
        recorder.setOnRecordErrorListener(new OnLiveRecordErrorListener() {
            public void onError(int code) { events.add("error " + code); }
        });
        recorder.init(app);
        // The bus comes from getInstance, so tearDown unsubscribes to keep this test's list out of
        // later tests.
        LiveEventBus.getInstance().subscribe(bus);
    }

    @After
    public void tearDown() {
        LiveEventBus.getInstance().unsubscribe(bus);
        recorder.release();
    }

    /**
     * Requests the front camera and the given resolution code, then idles so the attach callbacks
     * run.
     */
    private void prepare(int resolution) {
        Map<String, Object> config = new HashMap<>();
        config.put(DQLiveMediaRecorder.KEY_OUTPUT_RESOLUTION, resolution);
        config.put(DQLiveMediaRecorder.KEY_CAMERA_FACING, DQLiveMediaRecorder.CAMERA_FACING_FRONT);
        recorder.prepare(config, surface);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> take() {
        List<String> l = new ArrayList<>(events);
        events.clear();
        return l;
    }

    private Camera camera() {
        // The camera wrapper's own _Camera field holds the android Camera.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(recorder, "_Camera"), "_Camera");
    }

    private RecorderTask task() {
        return ReflectionHelpers.getField(recorder, "_Task");
    }

    /** What the native push reports, delivered as it delivers it. */
    private void report(String method, int... args) {
        // Each argument is typed as int.class so that reflection finds the method with primitive
        // int parameters. Idling afterwards runs whatever the method posts.
        ClassParameter<?>[] p = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) p[i] = ClassParameter.from(int.class, args[i]);
        ReflectionHelpers.callInstanceMethod(task(), method, p);
        idle();
    }

    @Test
    public void pushRunsOnlyOnAPreparedSessionAndResetKeepsTheUrlThatStopForgets() {
        // Starting before prepare pushes nothing but keeps the URL, which the later prepare then
        // uses.
        recorder.startRecord(URL);
        assertFalse(recorder.isPushing());
        assertNull(ShadowRecorderTask.output);

        prepare(1);
        assertEquals(Arrays.asList("device", "session"), take());
        assertEquals(Devices.FRONT_CAMERA, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertSame(surface, shadowOf(camera()).getPreviewDisplay().getSurface());
        assertTrue(recorder.isPushing());
        assertEquals(URL, ShadowRecorderTask.output);

        Camera first = camera();
        // reset releases the camera and detaches the session and then the device. It keeps the
        // URL, so the next prepare pushes again.
        recorder.reset();
        idle();
        assertFalse(recorder.isPushing());
        assertTrue(shadowOf(first).isReleased());
        assertEquals(Arrays.asList("session detach", "device detach"), take());
        prepare(1);
        assertTrue(recorder.isPushing());

        // stopRecord ends the push but leaves the preview running. After it, a reset and prepare
        // no longer push.
        recorder.stopRecord();
        assertFalse(recorder.isPushing());
        assertTrue(shadowOf(camera()).isPreviewing());
        recorder.reset();
        prepare(1);
        assertFalse(recorder.isPushing());
        // subList skips the device and session events from the prepare that came before
        // stopRecord.
        assertEquals(Arrays.asList("session detach", "device detach", "device", "session"), take().subList(2, 6));
    }

    @Test
    public void noPermissionAnUnknownResolutionOrNoCameraAttachesNoSession() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        prepare(1);
        recorder.startRecord(URL);
        // With the camera denied, only the attach failure is reported, carrying the requested
        // facing, and startRecord pushes nothing.
        assertEquals(Arrays.asList("device failed 1"), take());
        assertFalse(recorder.isPushing());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Resolution code 7 is rejected before any device attaches.
        prepare(7);
        assertEquals(Arrays.asList("illegal resolution"), take());

        // With no camera info, the attach fails in the same way and no output URL is ever set.
        ShadowCamera.clearCameraInfo();
        prepare(1);
        assertEquals(Arrays.asList("device failed 1"), take());
        assertFalse(recorder.isPushing());
        assertNull(ShadowRecorderTask.output);
    }

    @Test
    public void videoBitRateRisesWhileTheSendBufferIsFreeAndFallsWhileItFills() {
        LiveBitRateSelector.newInstance().getDefaultBitRate();
        prepare(1);
        recorder.startRecord(URL);
        take();

        // The first argument of each report decides the outcome. A 1 raises the rate by 100000 and
        // reports free; at 800000 it only reports free. A 2 drops the rate to 600000 and reports
        // busy, and a 3 reports busy alone. A 4 emits a fall event that leaves 600000 unchanged,
        // and a 0 emits nothing.
        for (int s : new int[]{1, 1, 1, 2, 3, 4, 0}) {
            report("notifyNetworkBandwidth", s, 0);
        }
        assertEquals(Arrays.asList(
                "8:600000>700000", "free",
                "8:700000>800000", "free",
                "free",
                "9:800000>600000", "busy",
                "busy",
                "9:600000>600000", "busy"), take());
        assertTrue(recorder.isPushing());
    }

    @Test
    public void pushStatusReachesTheListenersAndAnErrorReconnectsWhenTheyAgree() {
        // A non-rtmp URL is rejected with error -22, even before prepare.
        recorder.startRecord("http://127.0.0.1/live/s1");
        idle();
        assertEquals(Arrays.asList("error -22"), take());

        prepare(1);
        recorder.startRecord(URL);
        take();
        report("notifyRecorderTaskStatus", 1);
        report("notifyRecorderTaskStatus", 2);
        report("notifyRecorderTaskStatus", 4);
        // Statuses 1 and 2 reach the listener; status 4 does not.
        assertEquals(Arrays.asList("connection 1", "connection 2"), take());

        RecorderTask before = task();
        // output is cleared so that only a fresh push can set it again.
        ShadowRecorderTask.output = null;
        report("notifyRecorderTaskStatus", -110);
        assertEquals(Arrays.asList("error -110"), take());
        // The error keeps the same task at first. A new task is built only after 2 seconds of
        // looper time, and it pushes the same URL.
        assertSame(before, task());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotSame(before, task());
        assertTrue(recorder.isPushing());
        assertEquals(URL, ShadowRecorderTask.output);

        // When the listener declines, an error leaves the same task in place even after 5 seconds.
        reconnect = false;
        before = task();
        report("notifyRecorderTaskStatus", -104);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("error -104"), take());
        assertSame(before, task());
    }
}
