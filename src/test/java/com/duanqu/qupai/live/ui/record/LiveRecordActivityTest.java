/*
 * Robolectric tests that drive the live-record screen end to end. Each test logs an anchor in
 * through the test account helper, launches the welcome screen, and uses the app host to reach
 * home and then the record screen, clicking real views and waiting for asynchronous work. Results
 * are checked on screen (fragments, popups, toasts, dialogs) and against the server's record of
 * the account through Accounts.call, while the recorder is read through reflection on private
 * fields. The helpers build on one another: openHome sets the device clock and logs in before
 * launching, openCreate needs home, and goLive needs the create form, so the me and home fields
 * are filled only after openHome runs.
 */
package com.duanqu.qupai.live.ui.record;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.PoiItem;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.http.parser.NewLiveParser;
import com.duanqu.qupai.live.ui.dialog.ChangeLiveThemeDialog;
import com.duanqu.qupai.live.ui.dialog.LiveCloseDialog;
import com.duanqu.qupai.live.ui.dialog.MessageDialog;
import com.duanqu.qupai.live.ui.dialog.MessageSingleDialog;
import com.duanqu.qupai.live.ui.home.LiveHomeActivity;
import com.duanqu.qupai.live.ui.live.LiveInterruptFragment;
import com.duanqu.qupai.live.ui.live.LiveThemeContentFragment;
import com.duanqu.qupai.live.ui.login.LiveWelcomeActivity;
import com.duanqu.qupai.live.utils.LiveStyleKeyUtil;
import com.duanqu.qupai.sdk.qupailiverecord.live.LiveMediaRecorderImpl;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Instant;

import stubhost.AppHost;
import stubhost.Devices;
import stubhost.ShadowRecorderTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveRecordActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    /**
     * Milliseconds the device clock is set behind real time. It is zero unless a test sets it
     * before opening home, as the early-herald test does with 2 × 3600 × 1000 = 7,200,000 (two
     * hours).
     */
    private long clockBehindMs;
    /**
     * Login of the current anchor, set by openHome or directly by a test; token() and online()
     * read it, so they throw a NullPointerException before any login.
     */
    private LoginForm me;
    /**
     * Home activity reached from the welcome screen; tests that reopen the create form or hand
     * results to home need openHome to have run first.
     */
    private Activity home;

    @Before
    public void setUp() {
        // A fresh host for each test, built with the two service classes it is given.
        host = new AppHost(TokenService.class, MqttService.class);
    }

    /**
     * Replaces the active network with a connected one of the given type and subtype, for example
     * mobile EDGE for a slow link and mobile LTE for a usable one; tests call it before opening
     * the create form.
     */
    private void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Reads the activity's private recorder field and casts it; a ClassCastException means the
     * screen holds some other recorder type.
     */
    private static LiveMediaRecorderImpl recorder(LiveRecordActivity a) throws Exception {
        return (LiveMediaRecorderImpl) field(a, "mMediaRecorder");
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException here.
        Field f = o.getClass().getDeclaredField(name);
        // Lifts the private access check so that get can read the value.
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Finds the first added fragment of the given type, or returns null when none is added.
     */
    private static <T> T fragment(FragmentActivity a, Class<T> c) {
        // isInstance rejects null slots in the list, and isAdded skips fragments that are no
        // longer attached, so a dismissed dialog counts as absent.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f) && f.isAdded()) return c.cast(f);
        }
        return null;
    }

    private static String popupText() {
        // Only the most recently created popup is checked; an older popup still on screen is not
        // seen.
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null when there is no popup or it is hidden, which lets callers poll with equals
        // until the expected tip appears.
        return pw == null || !pw.isShowing() ? null
                : ((TextView) pw.getContentView().findViewById(R.id.live_terrible_network_tip)).getText().toString();
    }

    private String token() {
        return me.getUser().getToken();
    }

    /**
     * The server's record of the anchor's current live, nested under data.online in the check
     * reply; tests compare its status, id, liveDesc and pushUrlRtmp.
     */
    private JSONObject online() throws Exception {
        return Accounts.call("/check", token()).getJSONObject("data").getJSONObject("online");
    }

    /** The phone's clock shows the time of day, clockBehindMs late. */
    private void deviceClock() {
        // The default clockBehindMs of 0 leaves the device on real time; 7,200,000 makes it read
        // two hours earlier.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli() - clockBehindMs);
    }

    private void openHome(String phone) throws Exception {
        // The clock is set before login and launch, so everything the app does in this test starts
        // from the shifted time.
        deviceClock();
        // The password is built from the digits after the seventh: for 13911000001, substring(7)
        // is 0001, which gives anchor0001.
        me = Accounts.loginApp(app, phone, "anchor" + phone.substring(7));
        host.launch(LiveWelcomeActivity.class, null);
        // Waits 2.5 s so that the welcome screen can move on to home before the current activity
        // is read.
        host.idle(2500);
        home = host.current();
        // describe supplies the failure message, showing which screen was reached if it is not
        // home.
        assertEquals(AppHost.describe(home), LiveHomeActivity.class, home.getClass());
    }

    /** Logged-in user on home taps the create button: the record screen with its create form. */
    private LiveRecordActivity openCreate(String phone) throws Exception {
        openHome(phone);
        // The create button on home opens the record screen, which the host then reports as
        // current.
        home.findViewById(R.id.iv_live_create).performClick();
        host.idle(300);
        return (LiveRecordActivity) host.current();
    }

    /**
     * Fills in the title and starts a live. It returns once the theme content fragment is added
     * (within 5 s) and one more second has passed.
     */
    private LiveRecordActivity goLive(String phone, String title) throws Exception {
        LiveRecordActivity rec = openCreate(phone);
        ((EditText) rec.findViewById(R.id.live_create_title)).setText(title);
        rec.findViewById(R.id.live_create_live_btn).performClick();
        assertTrue(host.waitFor(() -> fragment(rec, LiveThemeContentFragment.class) != null, 5000));
        host.idle(1000);
        return rec;
    }

    /** A viewer joins and comments until the anchor's screen shows the comment (the room's MQTT is up). */
    private String viewerSeen(LiveRecordActivity rec, String phone, String liveId) throws Exception {
        // Registers a fresh viewer and joins it to the live before it comments.
        String token = Accounts.register(phone, "viewer").getUser().getToken();
        Accounts.call("/action/join", token, "liveId", liveId);
        // Sends up to ten comments and waits 1 s for each, so the helper gives up after about 10
        // s. Each text carries its counter, so a comment already on screen cannot satisfy the wait
        // for a later one.
        for (int k = 0; k < 10; k++) {
            String text = "hello anchor " + k;
            Accounts.call("/action/comment", token, "liveId", liveId, "comment", text);
            // An early comment may never show, so the helper retries until one appears. It returns
            // the viewer token only once the room is receiving messages.
            if (host.waitFor(() -> AppHost.describe(rec).contains(text), 1000)) return token;
        }
        // fail throws, so the return below it exists only to satisfy the compiler.
        fail(AppHost.describe(rec));
        return null;
    }

    /**
     * Parses the data string of a server reply into the create-live form, which supplies the
     * live's id.
     */
    private static NewLiveForm form(JSONObject reply) throws Exception {
        return new NewLiveParser().parseJSON(reply.getString("data"));
    }

    /**
     * The server has a live with the entered title and status 1. The recorder pushes to exactly
     * the server's RTMP push URL, both live-time fragments are shown, and a viewer's comment
     * reaches the screen.
     */
    @Test
    public void goLiveCreatesTheLivePushesItAndShowsTheRoomWithItsComments() throws Exception {
        LiveRecordActivity rec = goLive("13911000001", "evening walk");

        JSONObject online = online();
        assertEquals("evening walk", online.getString("liveDesc"));
        assertEquals(1, online.getIntValue("status"));
        // ShadowRecorderTask.output holds the URL the recorder was given, so equality shows that
        // the push goes to the server's address.
        assertEquals(online.getString("pushUrlRtmp"), ShadowRecorderTask.output);
        assertTrue(recorder(rec).isPushing());
        assertNotNull(fragment(rec, LiveThemeRecordBottomFragment.class));
        assertNotNull(fragment(rec, LiveThemeRecordCloseFragment.class));

        viewerSeen(rec, "13911000002", online.getString("id"));
    }

    /**
     * Picks the third row of the place list and checks that its title shows on the form and is
     * stored as the live's location.
     */
    @Test
    public void placePickedFromTheLocationRowIsSentWithTheLive() throws Exception {
        LiveRecordActivity rec = openCreate("13911000131");
        rec.findViewById(R.id.live_create_locationlayout).performClick();
        host.idle(1000);
        Activity poi = host.current();
        ListView list = (ListView) poi.findViewById(R.id.poi_list);
        // Waits up to 3 s for more than two rows, so that index 2 exists.
        assertTrue(host.waitFor(() -> list.getCount() > 2, 3000));
        String place = ((PoiItem) list.getItemAtPosition(2)).getTitle();
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The picker's result is handed to the record screen by hand, as the test host does not
        // deliver results between activities.
        shadowOf(rec).receiveResult(poi.getIntent(), shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
        assertEquals(place, ((TextView) rec.findViewById(R.id.live_create_locationtxt)).getText().toString());

        rec.findViewById(R.id.live_create_live_btn).performClick();
        assertTrue(host.waitFor(() -> fragment(rec, LiveThemeContentFragment.class) != null, 5000));
        assertEquals(place, online().getString("location"));
    }

    /**
     * Scheduling a herald finishes the record screen with RESULT_OK. Home, given that result,
     * shows view-pager page 0, and the server lists the herald among hot items with status 0.
     */
    @Test
    public void scheduleHeraldPostsItAndHomeSwitchesToFollowTab() throws Exception {
        LiveRecordActivity rec = openCreate("13911000011");
        rec.findViewById(R.id.live_create_herald_btn).performClick();
        // Opening the start-time row and pressing done accepts whatever time the picker
        // preselects.
        rec.findViewById(R.id.herald_details_starttime_layout).performClick();
        rec.findViewById(R.id.herald_details_done).performClick();
        ((EditText) rec.findViewById(R.id.live_create_title)).setText("tomorrow show");
        // Time just before submitting; it is the lower bound for the stored begin time.
        long before = System.currentTimeMillis();
        rec.findViewById(R.id.live_create_live_btn).performClick();
        assertTrue(host.waitFor(rec::isFinishing, 5000));

        assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
        shadowOf(home).receiveResult(rec.getIntent(), Activity.RESULT_OK, null);
        host.idle(300);
        assertEquals(0, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());

        JSONObject herald = null;
        // Scans the hot list for an item with the entered title. The last match wins, and no match
        // leaves herald null, so the next assertion fails.
        for (Object item : Accounts.call("/index/hot", token()).getJSONArray("data")) {
            Object o = ((JSONObject) item).get("obj");
            if (o instanceof JSONObject && "tomorrow show".equals(((JSONObject) o).getString("liveDesc"))) herald = (JSONObject) o;
        }
        assertEquals(0, herald.getIntValue("status"));
        // The stored begin time must be at least 30 × 60 × 1000 = 1,800,000 ms after submitting.
        assertTrue(herald.getLongValue("beginTime") >= before + 30 * 60 * 1000L);
    }

    /**
     * A herald created on the server one hour ahead is opened with LiveRecordActivity.show. It
     * starts pushing and becomes the online live with the same id.
     */
    @Test
    public void startingHeraldTurnsItIntoTheLiveBeingPushed() throws Exception {
        openHome("13911000021");
        // startTime is in seconds: currentTimeMillis / 1000 + 3600 is one hour ahead.
        NewLiveForm herald = form(Accounts.call("/create/advance", token(), "liveDesc", "soon",
                "startTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600)));
        LiveRecordActivity.show(home, herald, false);
        host.idle(300);
        LiveRecordActivity rec = (LiveRecordActivity) host.current();
        LiveMediaRecorderImpl r = recorder(rec);
        assertTrue(host.waitFor(r::isPushing, 5000));

        JSONObject online = online();
        assertEquals(herald.getId(), online.getLongValue("id"));
        assertEquals(1, online.getIntValue("status"));
        assertEquals(online.getString("pushUrlRtmp"), ShadowRecorderTask.output);
        assertNotNull(fragment(rec, LiveThemeRecordCloseFragment.class));
    }

    /**
     * A live the server marks with status 3 is offered on home in a dialog. Its positive button
     * opens the record screen, which resumes pushing the same live with status 1.
     */
    @Test
    public void continueInterruptedLiveFromHomeResumesIt() throws Exception {
        deviceClock();
        me = Accounts.loginApp(app, "13911000031", "anchor");
        long id = form(Accounts.call("/create", token(), "type", "0", "liveDesc", "cut off")).getId();
        // Reporting the daemon as inactive moves the live to status 3, which the next line checks;
        // this happens before home is launched.
        Accounts.call("/live/daemon", token(), "liveId", String.valueOf(id), "active", "false");
        assertEquals(3, online().getIntValue("status"));

        host.launch(LiveWelcomeActivity.class, null);
        host.idle(2500);
        home = host.current();
        assertTrue(host.waitFor(() -> fragment((FragmentActivity) home, MessageDialog.class) != null, 5000));
        fragment((FragmentActivity) home, MessageDialog.class).getView().findViewById(R.id.tv_positive).performClick();
        host.idle(300);
        LiveRecordActivity rec = (LiveRecordActivity) host.current();
        LiveMediaRecorderImpl r = recorder(rec);
        assertTrue(host.waitFor(r::isPushing, 5000));

        JSONObject online = online();
        assertEquals(id, online.getLongValue("id"));
        assertEquals(1, online.getIntValue("status"));
        assertNotNull(fragment(rec, LiveThemeRecordBottomFragment.class));
    }

    /**
     * Picks the second theme in the theme dialog, then checks that the server stores that theme's
     * style key and that the dialog is gone.
     */
    @Test
    public void changingThemeWhileLiveStoresItsStyleKey() throws Exception {
        LiveRecordActivity rec = goLive("13911000041", "theme");
        rec.findViewById(R.id.live_record_album).performClick();
        host.idle(300);
        ChangeLiveThemeDialog dialog = fragment(rec, ChangeLiveThemeDialog.class);
        assertNotNull(dialog);
        RecyclerView list = (RecyclerView) dialog.getView().findViewById(R.id.rv_dialog_live_theme);
        // Child 1 is the second theme, matching index 1 of the theme id array read below.
        list.getChildAt(1).performClick();
        host.idle(100);
        dialog.getView().findViewById(R.id.tv_dialog_confirm).performClick();

        // The second resource id of the theme array, or 0 if that entry is not a resource.
        int second = rec.getResources().obtainTypedArray(R.array.live_theme_ids).getResourceId(1, 0);
        String key = LiveStyleKeyUtil.getThemeKey(second);
        assertNotNull(key);
        // Polls the server for up to 5 s; a failing call counts as not matched yet rather than
        // failing the test.
        assertTrue(host.waitFor(() -> {
            try {
                return key.equals(online().getString("styleKey"));
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        assertNull(fragment(rec, ChangeLiveThemeDialog.class));
    }

    /**
     * Beauty starts on and the beauty button toggles it. Switching to the back camera turns the
     * button off, and switching back restores both. Pushing continues throughout, and a tap on the
     * preview requests focus at the mapped area.
     */
    @Test
    public void cameraControlsWhileLiveDriveTheRecorder() throws Exception {
        LiveRecordActivity rec = goLive("13911000051", "camera");
        View beauty = rec.findViewById(R.id.live_record_beauty);
        assertTrue(beauty.isActivated());
        // Reads the recorder's camera wrapper and then its beauty flag through reflection.
        Object camera = field(recorder(rec), "_Camera");
        assertTrue((Boolean) field(camera, "_Beauty"));

        beauty.performClick();
        assertFalse(beauty.isActivated());
        assertFalse((Boolean) field(camera, "_Beauty"));

        rec.findViewById(R.id.live_record_camera).performClick();
        assertEquals(Devices.BACK_CAMERA, ShadowCamera.getLastOpenedCameraId());
        assertFalse(beauty.isActivated());
        rec.findViewById(R.id.live_record_camera).performClick();
        assertEquals(Devices.FRONT_CAMERA, ShadowCamera.getLastOpenedCameraId());
        assertTrue(beauty.isActivated());
        assertTrue((Boolean) field(camera, "_Beauty"));
        assertTrue(recorder(rec).isPushing());

        WindowManager wm = (WindowManager) rec.getSystemService(Context.WINDOW_SERVICE);
        float w = wm.getDefaultDisplay().getWidth(), h = wm.getDefaultDisplay().getHeight();
        long t = SystemClock.uptimeMillis();
        // A touch-down at a quarter of the width and half the height, which is the left middle of
        // the screen.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 4, h / 2, 0);
        rec.findViewById(R.id.recorder_preview).dispatchTouchEvent(down);
        // The wrapper's open Camera after switching back, which is the front one.
        Camera front = (Camera) field(camera, "_Camera");
        // Camera focus areas span -1000 to 1000 on each axis, so the 200-wide rectangle below is
        // centred on (0, 500).
        assertTrue(host.waitFor(() -> shadowOf(front).hasRequestedAutoFocus(), 2000));
        // The front sensor lies at 270 degrees and its preview is mirrored: the left-middle tap is the sensor's lower middle.
        assertEquals(new Rect(-100, 400, 100, 600), front.getParameters().getFocusAreas().get(0).rect);
    }

    /**
     * One viewer joins and comments. A back press asks for confirmation, and confirming stops
     * pushing, clears the online live and shows a summary with one comment and one view. The
     * summary's close button finishes the screen.
     */
    @Test
    public void endingLiveShowsTheSummaryAndClosingItLeaves() throws Exception {
        LiveRecordActivity rec = goLive("13911000061", "the end");
        long id = online().getLongValue("id");
        LoginForm viewer = Accounts.register("13911000062", "viewer");
        Accounts.call("/action/join", viewer.getUser().getToken(), "liveId", String.valueOf(id));
        Accounts.call("/action/comment", viewer.getUser().getToken(), "liveId", String.valueOf(id), "comment", "bye");

        // On a live screen, a back press shows a confirmation dialog instead of leaving.
        rec.onBackPressed();
        host.idle(300);
        fragment(rec, MessageDialog.class).getView().findViewById(R.id.tv_positive).performClick();
        assertTrue(host.waitFor(() -> fragment(rec, LiveCloseDialog.class) != null, 5000));

        View summary = fragment(rec, LiveCloseDialog.class).getView();
        assertEquals("1", ((TextView) summary.findViewById(R.id.tv_live_dialog_close_comment_num)).getText().toString());
        assertEquals("1", ((TextView) summary.findViewById(R.id.tv_live_dialog_close_view_num)).getText().toString());
        assertFalse(recorder(rec).isPushing());
        assertNull(Accounts.call("/check", token()).getJSONObject("data").getJSONObject("online"));

        summary.findViewById(R.id.bt_live_dialog_close).performClick();
        assertTrue(rec.isFinishing());
    }

    /**
     * Three reports end the live and show the close dialog. The next attempt to go live is refused
     * with the forbidden message in a popup, and the form stays usable without reaching the live
     * fragments.
     */
    @Test
    public void forbiddenByReportsEndsTheLiveAndBlocksTheNextOne() throws Exception {
        LiveRecordActivity rec = goLive("13911000071", "reported");
        String id = online().getString("id");
        // The first reporter is a viewer whose comment was seen, so the room's messages are
        // flowing before the reports start.
        Accounts.call("/action/inform", viewerSeen(rec, "13911000072", id), "liveId", id);
        // k = 3 and 4 register two more viewers, making three reports in all.
        for (int k = 3; k <= 4; k++) {
            Accounts.call("/action/inform", Accounts.register("1391100007" + k, "v").getUser().getToken(), "liveId", id);
        }
        assertTrue(host.waitFor(() -> fragment(rec, LiveCloseDialog.class) != null, 5000));
        assertFalse(recorder(rec).isPushing());
        fragment(rec, LiveCloseDialog.class).getView().findViewById(R.id.bt_live_dialog_close).performClick();
        host.idle(300);

        home.findViewById(R.id.iv_live_create).performClick();
        host.idle(300);
        LiveRecordActivity again = (LiveRecordActivity) host.current();
        again.findViewById(R.id.live_create_live_btn).performClick();
        String forbidden = again.getString(R.string.error_code_live_upload_forbidden);
        assertTrue(host.waitFor(() -> forbidden.equals(popupText()), 5000));
        assertTrue(again.findViewById(R.id.live_create_live_btn).isEnabled());
        assertNull(fragment(again, LiveThemeContentFragment.class));
    }

    /**
     * A 40-character title is cut to 36 and a toast is shown. With herald on, an empty title and
     * then a missing start time are each refused in a dialog, and the screen stays open.
     */
    @Test
    public void createFormChecksTitleLengthAndHeraldTitleAndTime() throws Exception {
        LiveRecordActivity rec = openCreate("13911000081");
        EditText title = (EditText) rec.findViewById(R.id.live_create_title);
        title.setText("0123456789012345678901234567890123456789");
        assertEquals(36, title.getText().length());
        assertEquals(rec.getString(R.string.live_create_text_not_more_long), ShadowToast.getTextOfLatestToast());

        rec.findViewById(R.id.live_create_herald_btn).performClick();
        title.setText("");
        rec.findViewById(R.id.live_create_live_btn).performClick();
        host.idle(300);
        assertEquals(rec.getString(R.string.live_create_text_not_null), dialogMessage(rec));

        title.setText("no time yet");
        rec.findViewById(R.id.live_create_live_btn).performClick();
        host.idle(300);
        assertEquals(rec.getString(R.string.live_create_time_not_null), dialogMessage(rec));
        assertFalse(rec.isFinishing());
    }

    /** The message of the dialog shown last. */
    private static String dialogMessage(FragmentActivity a) {
        // Keeps the last added single-button dialog in list order, so when several are present the
        // newest one's message is read; with none, last stays null and the lookup throws.
        MessageSingleDialog last = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageSingleDialog && f.isAdded()) last = (MessageSingleDialog) f;
        }
        return ((TextView) last.getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /**
     * On EDGE both create buttons are disabled, and the network-unavailable popup shows after 600
     * ms. On LTE with no cameras, starting a live shows the no-video-source popup and no live
     * exists on the server.
     */
    @Test
    public void slowNetworkOrClosedCameraKeepsTheLiveFromStarting() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        LiveRecordActivity slow = openCreate("13911000091");
        assertFalse(slow.findViewById(R.id.live_create_live_btn).isEnabled());
        assertFalse(slow.findViewById(R.id.live_create_herald_btn).isEnabled());
        host.idle(600);
        assertEquals(slow.getString(R.string.network_unavailable_tip), popupText());
        // The first record screen is closed so that home is current again for the second part.
        slow.finish();
        host.idle(300);

        // LTE is set before the create form is reopened, so that the new form starts on it.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        ShadowCamera.clearCameraInfo(); // the cameras are taken: none opens
        home.findViewById(R.id.iv_live_create).performClick();
        host.idle(300);
        LiveRecordActivity rec = (LiveRecordActivity) host.current();
        assertTrue(rec.findViewById(R.id.live_create_live_btn).isEnabled());
        rec.findViewById(R.id.live_create_live_btn).performClick();
        host.idle(300);
        assertEquals(rec.getString(R.string.stream_no_video_source), popupText());
        assertNull(Accounts.call("/check", token()).getJSONObject("data").getJSONObject("online"));
    }

    /**
     * Recorder error codes -1, -11, -100 and 0 leave the interrupt overlay hidden; each of the
     * seven codes in the second list shows it.
     */
    @Test
    public void onlyTheListedRecorderErrorsShowTheInterruptOverlay() throws Exception {
        LiveRecordActivity rec = goLive("13911000101", "errors");
        for (int code : new int[]{-1, -11, -100, 0}) {
            // Calls the screen's error listener directly with each code.
            rec.mErrorListener.onError(code);
            host.idle(100);
            assertNull(String.valueOf(code), fragment(rec, LiveInterruptFragment.class));
        }
        for (int code : new int[]{-110, -104, -101, -32, -22, -12, -5}) {
            rec.mErrorListener.onError(code);
            host.idle(100);
            assertNotNull(String.valueOf(code), fragment(rec, LiveInterruptFragment.class));
            // The overlay is hidden after each code, so the next assertion cannot pass on the
            // previous code's fragment.
            rec.hideRecordInterruptView();
            host.idle(100);
        }
    }

    /**
     * With the device clock two hours behind, the herald time picked on the phone lies before the
     * server's time. Submitting shows the start-time error toast, and the screen stays open.
     */
    @Test
    public void heraldStartingBeforeTheServersTimeIsRefusedWithItsOwnMessage() throws Exception {
        // 2 × 3600 × 1000 = 7,200,000 ms. It is set before openCreate, which applies it through
        // deviceClock.
        clockBehindMs = 2 * 3600 * 1000L;
        LiveRecordActivity rec = openCreate("13911000111");
        rec.findViewById(R.id.live_create_herald_btn).performClick();
        rec.findViewById(R.id.herald_details_starttime_layout).performClick();
        rec.findViewById(R.id.herald_details_done).performClick();
        ((EditText) rec.findViewById(R.id.live_create_title)).setText("too early");
        rec.findViewById(R.id.live_create_live_btn).performClick();

        String error = rec.getString(R.string.live_stream_start_time_error);
        assertTrue(host.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(rec.isFinishing());
    }

    /**
     * A herald due in ten minutes is offered in a dialog when the create screen opens. The
     * start-now button (tv_negative) finishes the screen with RESULT_OK, while the later button
     * (tv_positive) only closes the dialog.
     */
    @Test
    public void dueHeraldOfferedOnTheCreateScreenStartsFromItsStartButtonOnly() throws Exception {
        openHome("13911000121");
        // currentTimeMillis / 1000 + 600 seconds is ten minutes ahead.
        Accounts.call("/create/advance", token(), "liveDesc", "due soon",
                "startTime", String.valueOf(System.currentTimeMillis() / 1000 + 600));
        // The negative button runs first. The positive button leaves the screen open, so the loop
        // finishes it by hand before the next pass.
        for (int button : new int[]{R.id.tv_negative, R.id.tv_positive}) {
            home.findViewById(R.id.iv_live_create).performClick();
            host.idle(300);
            LiveRecordActivity rec = (LiveRecordActivity) host.current();
            assertTrue(host.waitFor(() -> fragment(rec, MessageDialog.class) != null, 5000));
            View dialog = fragment(rec, MessageDialog.class).getView();
            assertEquals(rec.getString(R.string.start_live_now), ((TextView) dialog.findViewById(R.id.tv_negative)).getText().toString());
            assertEquals(rec.getString(R.string.btn_later), ((TextView) dialog.findViewById(R.id.tv_positive)).getText().toString());
            dialog.findViewById(button).performClick();
            host.idle(300);
            assertNull(fragment(rec, MessageDialog.class));
            assertEquals(button == R.id.tv_negative, rec.isFinishing());
            if (button == R.id.tv_negative) {
                assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
            } else {
                rec.finish();
                host.idle(300);
            }
        }
    }
}
