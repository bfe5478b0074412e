/*
 * Drives the live playback screen against the stub server and an MQTT service, with the media
 * player replaced by ShadowQuPlayerImpl, which records the player calls made and the data source
 * given. Before each test an anchor account creates a live through the API and a new viewer logs
 * into the app. After each test every screen is closed and the live is deleted. Tests open the
 * screen with the live's form, act as the viewer through the UI or as other accounts through the
 * server API, inject player events by reflection or room messages through MqttMsgHandler, and read
 * the results from the screen text, fragments and the stub server's logs.
 */
package com.duanqu.qupai.live.ui.play;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.http.parser.NewLiveParser;
import com.duanqu.qupai.live.dao.mqtt.MqttMsgHandler;
import com.duanqu.qupai.live.ui.debug.DebugInfoFragment;
import com.duanqu.qupai.live.ui.dialog.AnchorInfoDialog;
import com.duanqu.qupai.live.ui.dialog.LiveCloseDialog;
import com.duanqu.qupai.live.ui.live.LiveInterruptFragment;
import com.duanqu.qupai.live.ui.live.LiveThemeContentFragment;
import com.duanqu.qupai.live.ui.live.LiveThemePlayBottomFragment;
import com.duanqu.qupai.live.ui.profile.OtherProfileActivity;
import com.duanqu.qupai.live.utils.LiveStyleKeyUtil;
import com.duanqu.qupai.media.Errno;
import com.duanqu.qupai.mediaplayer.DataSpec;
import com.duanqu.qupai.mediaplayer.ShadowQuPlayerImpl;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import stubhost.AppHost;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQuPlayerImpl.class)
public class LivePlayActivityTest {
    /**
     * Static counter shared by every test in the class. phone() increments it before use, so each
     * number is new for the run. A name built right after phone() in the same argument list uses
     * the new value: from seq 0, the anchor gets phone 13790000001 and name anchor1, and the
     * viewer gets viewer2.
     */
    private static int seq;
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private LoginForm anchor, viewer;
    private NewLiveForm live;
    private String anchorName, viewerName;

    @Before
    public void setUp() throws Exception {
        // The shadow keeps its state in static fields, so it is cleared here; otherwise calls from
        // an earlier test would be counted.
        ShadowQuPlayerImpl.calls.clear();
        ShadowQuPlayerImpl.source = null;
        anchor = Accounts.register(phone(), anchorName = "anchor" + seq);
        // The live is created as the anchor and parsed by NewLiveParser into the form that the
        // screen is launched with.
        live = new NewLiveParser().parseJSON(call("/create", anchor, "liveDesc", "evening show").getString("data"));
        viewer = Accounts.loginApp(app, phone(), viewerName = "viewer" + seq);
        host = new AppHost(TokenService.class, MqttService.class);
    }

    @After
    public void tearDown() throws Exception {
        // Screens are closed before the live is deleted.
        host.finishAll();
        call("/delete/live", anchor, "liveId", "" + live.getId());
    }

    // ---- C1: watch a live or a replay ----

    @Test
    public void watchingALiveJoinsPlaysTheStreamAndReceivesTheRoomOverMqtt() throws Exception {
        LivePlayActivity a = open(live);

        assertTrue(screen(a).contains(anchorName));
        // The count right after opening is 1, which is the viewer's own join.
        assertEquals("1", text(a, R.id.live_tv_viewer_num));
        assertEquals(live.getPlayUrlRtmp(), ShadowQuPlayerImpl.source.uri);
        // A live plays the RTMP URL with FLAG_LIVE. The replay test below expects the video URL
        // with flags 0.
        assertEquals(DataSpec.FLAG_LIVE, ShadowQuPlayerImpl.source.flags);
        // The recorded calls must be exactly prepare and then start.
        assertEquals("[prepare, start]", ShadowQuPlayerImpl.calls.toString());
        assertTrue(viewerUids().contains(viewer.getUser().getUid()));

        call("/action/comment", anchor, "liveId", "" + live.getId(), "comment", "welcome all");
        // Comments are shown as the sender's name, a space, then the text.
        assertTrue(host.waitFor(() -> screen(a).contains(anchorName + " welcome all"), 5000));
    }

    @Test
    public void aReplayPlaysTheVideoUrlWithoutCommentOrChallenge() throws Exception {
        // The live is cancelled on the server, and the local form is given status 2 before launch.
        // With that form, the screen plays the video URL and hides comment and challenge.
        call("/cancel", anchor, "liveId", "" + live.getId());
        live.setStatus(2);
        LivePlayActivity a = open(live);

        assertEquals(live.getPlayVideoUrl(), ShadowQuPlayerImpl.source.uri);
        assertEquals(0, ShadowQuPlayerImpl.source.flags);
        assertEquals(View.GONE, a.findViewById(R.id.iv_comment).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_challenge).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_share).getVisibility());
    }

    @Test
    public void aBufferStallOfThreeSecondsShowsTheInterruptAndReportsThePause() throws Exception {
        LivePlayActivity a = open(live);

        // Timeline from the first zero count: a second zero comes at 2000 ms, there is still no
        // interrupt at 2500 ms, and the interrupt is shown by 3300 ms. So the stall is timed from
        // the first zero report, and the repeat report does not restart it.
        player(a, "notifyBufferQueueCount", 0);
        host.idle(2000);
        player(a, "notifyBufferQueueCount", 0);
        host.idle(500);
        assertNull(interrupt(a));
        host.idle(800);
        assertNotNull(interrupt(a));
        assertTrue(screen(a).contains(a.getString(R.string.txt_live_loading)));
        assertTrue(host.waitFor(() -> !StubServers.received("/live/play/pause").isEmpty(), 5000));
        // last() takes the newest pause report, which must carry this live's id under liveid.
        assertEquals("" + live.getId(), last(StubServers.received("/live/play/pause")).get("liveid"));

        // A queue count of 12 clears the interrupt within 200 ms.
        player(a, "notifyBufferQueueCount", 12);
        host.idle(200);
        assertNull(interrupt(a));
    }

    @Test
    public void aSuspendedLiveWaitsBehindTheInterruptUntilTheAnchorIsBack() throws Exception {
        // With the live made inactive before opening, the interrupt shows and the player is never
        // given a source. Reactivating it must start the RTMP stream and remove the interrupt.
        call("/live/daemon", anchor, "liveId", "" + live.getId(), "active", "false");
        LivePlayActivity a = open(live);

        assertNotNull(interrupt(a));
        assertNull(ShadowQuPlayerImpl.source);
        call("/live/daemon", anchor, "liveId", "" + live.getId(), "active", "true");
        assertTrue(host.waitFor(() -> ShadowQuPlayerImpl.source != null, 5000));
        assertEquals(live.getPlayUrlRtmp(), ShadowQuPlayerImpl.source.uri);
        host.idle(200);
        assertNull(interrupt(a));
    }

    @Test
    public void playerErrorsRestartTheStreamAtMostTwentyTimesThenTheScreenCloses() throws Exception {
        LivePlayActivity a = open(live);

        // An error of Errno.UNKNOWN does not stop the stream within 1200 ms.
        player(a, "notifyError", Errno.UNKNOWN);
        host.idle(1200);
        assertEquals(0, count("stopStream"));

        // Each error 5 followed by 1100 ms adds exactly one startStream, and count() covers the
        // whole log, so round k expects k. After 20 restarts the screen is still open; the 21st
        // error closes it with the retry-failed toast.
        for (int k = 1; k <= 20; k++) {
            player(a, "notifyError", 5);
            host.idle(1100);
            assertEquals(k, count("startStream"));
        }
        assertFalse(a.isFinishing());
        player(a, "notifyError", 5);
        host.idle(1200);
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.live_stream_retry_failed), ShadowToast.getTextOfLatestToast());
    }

    // ---- C2: comment with emoji and @mention ----

    @Test
    public void aCommentWithEmojiGoesToTheServerAndComesBackInTheList() throws Exception {
        LivePlayActivity a = open(live);
        View input = a.findViewById(R.id.comment_input);
        TextView field = (TextView) a.findViewById(R.id.comment_text);

        a.findViewById(R.id.iv_comment).performClick();
        assertEquals(View.VISIBLE, input.getVisibility());
        field.append("nice");
        a.findViewById(R.id.emotion).performClick();
        host.idle(200);
        assertEquals(View.VISIBLE, a.findViewById(R.id.emoji_keyboard).getVisibility());
        // The emoji grid is searched for inside the keyboard view, since it is nested somewhere
        // below it.
        GridView grid = grid(a.findViewById(R.id.emoji_keyboard));
        clickEmoji(grid, 0);
        clickEmoji(grid, 0);
        clickEmoji(grid, grid.getCount() - 1);
        // After two taps on the first cell and one on the last, the text must be the typed word
        // followed by exactly one emoji, which is a single code point stored as two UTF-16 units.
        assertEquals("nice\uD83D\uDE00", field.getText().toString());

        a.findViewById(R.id.send).performClick();
        host.idle(100);
        // Sending hides the input at once; the comment itself arrives later and is awaited on
        // screen.
        assertEquals(View.GONE, input.getVisibility());
        String shown = viewerName + " nice\uD83D\uDE00";
        assertTrue(host.waitFor(() -> screen(a).contains(shown), 5000));

        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_live_theme_comment);
        // Long-pressing the newest comment row reopens the input with an @mention of its sender
        // and a trailing space.
        list.getChildAt(list.getChildCount() - 1).performLongClick();
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals("@" + viewerName + " ", field.getText().toString());
    }

    // ---- C3: likes ----

    @Test
    public void touchesAndBubbleTapsSendLikesAndTheCountFollowsMqtt() throws Exception {
        LivePlayActivity a = open(live);

        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the links view sends one like. A bubble tap sends a second one,
        // and the server's join reply confirms likeNum 2.
        a.findViewById(R.id.links).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(host.waitFor(() -> "1".equals(text(a, R.id.live_tv_like_num)), 5000));
        a.findViewById(R.id.bubblingView).performClick();
        assertTrue(host.waitFor(() -> "2".equals(text(a, R.id.live_tv_like_num)), 5000));
        assertEquals(2, call("/action/join", anchor, "liveId", "" + live.getId()).getJSONObject("data").getIntValue("likeNum"));

        // A broker message of type 16 with likeNum 40 must set the display to 40, so the count
        // shown is the broker's value, not a local tally.
        broker(16, obj("likeType", 1, "count", 3, "likeNum", 40));
        assertTrue(host.waitFor(() -> "40".equals(text(a, R.id.live_tv_like_num)), 5000));
    }

    @Test
    public void repeatedRaisesByTheMissionsPublisherMergeIntoOneCommentWhileOthersRaisesStack() throws Exception {
        LivePlayActivity a = open(live);
        RecyclerView.Adapter<?> comments = ((RecyclerView) a.findViewById(R.id.recycler_live_theme_comment)).getAdapter();
        LoginForm fan = Accounts.register(phone(), "fan" + seq), other = Accounts.register(phone(), "other" + seq);
        String id = call("/mission/publish", fan, "liveId", "" + live.getId(), "qubi", "10", "description", "sing")
                .getJSONObject("data").getString("id");
        // Publishing a mission for 10 adds one comment.
        assertTrue(host.waitFor(() -> comments.getItemCount() == 1, 5000));

        call("/mission/price/raise", fan, "missionId", id, "qubi", "5");
        // Each raise by the publisher adds 5: 10 + 5 = 15, then 20. After both raises the list
        // holds only 2 items.
        assertTrue(host.waitFor(() -> screen(a).contains(String.format(a.getString(R.string.mission_comment_publish), 15, "sing")), 5000));
        call("/mission/price/raise", fan, "missionId", id, "qubi", "5");
        assertTrue(host.waitFor(() -> screen(a).contains(String.format(a.getString(R.string.mission_comment_publish), 20, "sing")), 5000));
        assertEquals(2, comments.getItemCount());

        // Raises by another account each add an item, giving 3 and then 4.
        call("/mission/price/raise", other, "missionId", id, "qubi", "5");
        assertTrue(host.waitFor(() -> comments.getItemCount() == 3, 5000));
        call("/mission/price/raise", other, "missionId", id, "qubi", "5");
        assertTrue(host.waitFor(() -> comments.getItemCount() == 4, 5000));
    }

    @Test
    public void joinMessagesListEachViewerOnceAndNeverTheAnchor() throws Exception {
        LivePlayActivity a = open(live);
        RecyclerView.Adapter<?> strip = ((RecyclerView) a.findViewById(R.id.live_recycler_viewer_list)).getAdapter();
        // Messages go out as viewer, other, other, anchor. The strip ends with 2 entries: the
        // repeated uid is listed once and the anchor is left out. The count text still follows the
        // last message's viewerNum of 3.
        JSONObject other = obj("uid", 424242, "nickName", "twice", "avatar", "", "sex", 1);

        broker(2, obj("user", obj("uid", viewer.getUser().getUid(), "nickName", viewerName), "viewerNum", 1));
        broker(2, obj("user", other, "viewerNum", 2));
        broker(2, obj("user", other, "viewerNum", 2));
        broker(2, obj("user", obj("uid", anchor.getUser().getUid(), "nickName", anchorName), "viewerNum", 3));
        assertTrue(host.waitFor(() -> "3".equals(text(a, R.id.live_tv_viewer_num)), 5000));
        assertEquals(2, strip.getItemCount());
        // The most recent distinct joiner is at position 0.
        assertEquals(424242L, strip.getItemId(0));
        assertEquals(viewer.getUser().getUid(), strip.getItemId(1));
    }

    // ---- C4: audience ----

    @Test
    public void viewersJoiningAndLeavingUpdateTheStripAndTheCount() throws Exception {
        LivePlayActivity a = open(live);
        RecyclerView strip = (RecyclerView) a.findViewById(R.id.live_recycler_viewer_list);
        // Right after opening, the strip holds only the viewer.
        assertEquals(1, strip.getAdapter().getItemCount());

        LoginForm other = Accounts.register(phone(), "late" + seq);
        call("/action/join", other, "liveId", "" + live.getId());
        assertTrue(host.waitFor(() -> "2".equals(text(a, R.id.live_tv_viewer_num)), 5000));
        assertEquals(2, strip.getAdapter().getItemCount());
        // A viewer who joins through the API is put at position 0, and a join line with their name
        // is shown.
        assertEquals(other.getUser().getUid(), strip.getAdapter().getItemId(0));
        assertTrue(screen(a).contains("late" + seq + " " + a.getString(R.string.live_join_theme_channel)));

        call("/action/quit", other, "liveId", "" + live.getId());
        assertTrue(host.waitFor(() -> strip.getAdapter().getItemCount() == 1, 5000));
        // After that viewer quits, only the signed-in viewer is left in the strip.
        assertEquals(viewer.getUser().getUid(), strip.getAdapter().getItemId(0));
    }

    // ---- C5: anchor card ----

    @Test
    public void theAnchorCardFollowsUnfollowsReportsAndOpensTheProfile() throws Exception {
        LivePlayActivity a = open(live);

        a.findViewById(R.id.live_civ_head).performClick();
        host.idle(200);
        // The card is looked up by its tag, and its fields are awaited because they fill in after
        // a server reply.
        AnchorInfoDialog card = (AnchorInfoDialog) a.getSupportFragmentManager().findFragmentByTag(AnchorInfoDialog.TAG);
        assertNotNull(card);
        assertTrue(host.waitFor(() -> (anchorName).equals(text(card.getView(), R.id.tv_nickname)), 5000));
        assertEquals("0", text(card.getView(), R.id.tv_fans_num));

        card.getView().findViewById(R.id.btn_follow).performClick();
        assertTrue(host.waitFor(() -> a.getString(R.string.profile_have_follow).equals(text(card.getView(), R.id.btn_follow)), 5000));
        // The anchor's fan count on the server goes from 0 to 1 on follow and back to 0 on
        // unfollow, and a follow line with the viewer's name appears among the comments.
        assertEquals(1, fans(anchor));
        assertTrue(host.waitFor(() -> screen(a).contains(viewerName + " 关注了主播"), 5000));

        card.getView().findViewById(R.id.btn_follow).performClick();
        assertTrue(host.waitFor(() -> a.getString(R.string.profile_follow).equals(text(card.getView(), R.id.btn_follow)), 5000));
        assertEquals(0, fans(anchor));

        card.getView().findViewById(R.id.btn_report).performClick();
        assertTrue(host.waitFor(() -> a.getString(R.string.live_report_success).equals(ShadowToast.getTextOfLatestToast()), 5000));

        card.getView().findViewById(R.id.iv_avatar).performClick();
        host.idle(300);
        // Tapping the card's avatar puts the anchor's profile screen on top.
        assertEquals(OtherProfileActivity.class, host.current().getClass());
    }

    // ---- C6: leave and the end-of-live summary ----

    @Test
    public void backLeavesTheLiveAndTheServerDropsTheViewer() throws Exception {
        LivePlayActivity a = open(live);

        // Back finishes the screen at once. The server drops the viewer later, so the viewer list
        // is polled, and a failed call counts as not yet dropped.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertTrue(host.waitFor(() -> {
            try {
                return !viewerUids().contains(viewer.getUser().getUid());
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }

    @Test
    public void whenTheAnchorEndsTheLiveTheSummaryShowsAndItsButtonCloses() throws Exception {
        LivePlayActivity a = open(live);
        // The anchor adds one comment and one like and then ends the live. The summary must show 1
        // view, 1 like and 1 comment, and the player must have been stopped.
        call("/action/comment", anchor, "liveId", "" + live.getId(), "comment", "bye");
        call("/action/like", anchor, "liveId", "" + live.getId());

        call("/cancel", anchor, "liveId", "" + live.getId());
        assertTrue(host.waitFor(() -> closeDialog(a) != null, 5000));
        View v = closeDialog(a).getView();
        assertEquals("1", text(v, R.id.tv_live_dialog_close_view_num));
        assertEquals("1", text(v, R.id.tv_live_dialog_close_like_num));
        assertEquals("1", text(v, R.id.tv_live_dialog_close_comment_num));
        assertTrue(ShadowQuPlayerImpl.calls.contains("stop"));

        v.findViewById(R.id.bt_live_dialog_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aBannedLiveShowsTheSummaryToViewersInsideAndToThoseWhoComeLater() throws Exception {
        LivePlayActivity a = open(live);
        for (int k = 0; k < 3; k++) {
            // Reports come from three newly registered accounts, after which the summary is
            // awaited for the viewer already inside.
            call("/action/inform", Accounts.register(phone(), "judge" + k), "liveId", "" + live.getId());
        }
        assertTrue(host.waitFor(() -> closeDialog(a) != null, 5000));
        host.finishAll();

        Accounts.loginApp(app, phone(), "latecomer" + seq);
        // A later viewer opens without waiting for the room, because the room content is never
        // built for this live. Only the summary appears, and no content fragment is added.
        LivePlayActivity b = open(live, false);
        assertTrue(host.waitFor(() -> closeDialog(b) != null, 5000));
        assertNull(b.getSupportFragmentManager().findFragmentByTag(LiveThemeContentFragment.TAG));
    }

    // ---- C7: theme change ----

    @Test
    public void aStyleChangeOverMqttRebuildsTheRoomInTheNewTheme() throws Exception {
        LivePlayActivity a = open(live);
        // At opening, the screen's theme id matches the one derived from the live's style key.
        assertEquals(LiveStyleKeyUtil.getThemeId(live.getStyleKey()), a.getThemeId());
        Fragment before = content(a);

        call("/live/style", anchor, "liveId", "" + live.getId(), "styleKey", LiveStyleKeyUtil.SHOW);
        // A style change must replace the content fragment with a new instance that has a view.
        // The theme id then follows the new key, the anchor's name is still shown and the bottom
        // fragment is present.
        assertTrue(host.waitFor(() -> content(a) != null && content(a) != before && content(a).getView() != null, 5000));
        assertEquals(LiveStyleKeyUtil.getThemeId(LiveStyleKeyUtil.SHOW), a.getThemeId());
        assertNotSame(before, content(a));
        assertTrue(screen(a).contains(anchorName));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(LiveThemePlayBottomFragment.TAG));

        Fragment second = content(a);
        call("/live/style", anchor, "liveId", "" + live.getId(), "styleKey", LiveStyleKeyUtil.YOUNG_PURE);
        // A second change to a different key rebuilds the room again.
        assertTrue(host.waitFor(() -> content(a) != second && content(a).getView() != null, 5000));
        assertEquals(LiveStyleKeyUtil.getThemeId(LiveStyleKeyUtil.YOUNG_PURE), a.getThemeId());
    }

    @Test
    public void aCommentAfterAStyleChangeIsSentAndClosesTheInput() throws Exception {
        LivePlayActivity a = open(live);
        Fragment before = content(a);
        call("/live/style", anchor, "liveId", "" + live.getId(), "styleKey", LiveStyleKeyUtil.SHOW);
        assertTrue(host.waitFor(() -> content(a) != null && content(a) != before && content(a).getView() != null, 5000));

        // The input views are looked up again after the rebuild, so the test uses the ones that
        // exist in the new theme.
        View input = a.findViewById(R.id.comment_input);
        a.findViewById(R.id.iv_comment).performClick();
        assertEquals(View.VISIBLE, input.getVisibility());
        ((TextView) a.findViewById(R.id.comment_text)).append("new look");
        a.findViewById(R.id.send).performClick();
        host.idle(100);
        assertEquals(View.GONE, input.getVisibility());
        assertTrue(host.waitFor(() -> screen(a).contains(viewerName + " new look"), 5000));
    }

    // ---- debug overlay ----

    @Test
    public void longPressOnTheViewerCountOpensTheDebugOverlay() throws Exception {
        LivePlayActivity a = open(live);
        // The stream size is reported first so that the overlay has a resolution to show.
        player(a, "notifyVideoStreamInfo", 720, 1280);
        host.idle(100);

        a.findViewById(R.id.live_tv_viewer_num).performLongClick();
        host.idle(200);
        DebugInfoFragment f = (DebugInfoFragment) a.getSupportFragmentManager().findFragmentByTag(DebugInfoFragment.TAG);
        assertNotNull(f);
        assertEquals("" + live.getId(), text(f.getView(), R.id.tv_debug_live_id));
        assertEquals(String.format(a.getString(R.string.resolution_format), 720, 1280), text(f.getView(), R.id.tv_debug_play_resolution));
        // The overlay shows the live id and the formatted resolution, and its log list has at
        // least two entries.
        assertTrue(((RecyclerView) f.getView().findViewById(R.id.live_debug_rv_log)).getAdapter().getItemCount() >= 2);
    }

    @Test
    public void theDebugStatusIsUploadedWhileWatching() throws Exception {
        LivePlayActivity a = open(live);
        player(a, "notifyVideoStreamInfo", 720, 1280);
        // Allows up to 35000 ms for the first status upload for this live, which must report role
        // 1 and the resolution as 720*1280.
        assertTrue(host.waitFor(() -> debugStatus() != null, 35000));
        Map<String, String> sent = debugStatus();
        assertEquals("1", sent.get("role"));
        assertEquals("720*1280", sent.get("playResolution"));
    }

    // ---- helpers ----

    /** Hands the app a room message as the broker delivers it: {"type","data" (JSON text),"time"} on the live's topic. */
    private void broker(int type, JSONObject data) {
        // The data object is serialized and nested as a JSON string, not as an object. The whole
        // body is encoded as UTF-8 bytes and handled on the live's topic, and a 100 ms idle lets
        // the resulting UI work run.
        String body = obj("type", type, "data", data.toJSONString(), "time", System.currentTimeMillis()).toJSONString();
        MqttMsgHandler.getInstance().handleMessage(new MqttMessage(body.getBytes(StandardCharsets.UTF_8)), live.getTopic());
        host.idle(100);
    }

    private LivePlayActivity open(NewLiveForm form) {
        return open(form, true);
    }

    /** Opens the live with the extra the home lists send, and waits for the room and the MQTT connection. */
    private LivePlayActivity open(NewLiveForm form, boolean inRoom) {
        LivePlayActivity a = host.launch(LivePlayActivity.class,
                new Intent(app, LivePlayActivity.class).putExtra(LivePlayActivity.EXTRA_LIVE_FORM, form));
        if (inRoom) {
            // Waits up to 8000 ms for the content fragment and an MQTT status of 2 from the debug
            // info manager, then idles 300 ms for layout. With inRoom false, the screen is
            // returned right after launch.
            assertTrue(host.waitFor(() -> content(a) != null
                    && a.getDebugInfoManager().getLastConnectionInfo().getMqttStatus() == 2, 8000));
            host.idle(300);
        }
        return a;
    }

    private static JSONObject obj(Object... kv) {
        // The ordered JSONObject keeps keys in insertion order. Arguments are read as key, value
        // pairs, with keys at even indexes cast to String.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static String phone() {
        // The counter is zero-padded to seven digits after 1379, so seq 1 gives 13790000001.
        return String.format("1379%07d", ++seq);
    }

    private static JSONObject call(String path, LoginForm who, String... kv) throws Exception {
        // Sends the call with the given account's token.
        return Accounts.call(path, who.getUser().getToken(), kv);
    }

    private List<Long> viewerUids() throws Exception {
        JSONArray l = call("/action/viewers", anchor, "liveId", "" + live.getId()).getJSONArray("data");
        if (l == null) return new java.util.ArrayList<>(); // an empty list comes as empty data
        // Maps each viewer entry to its uid, keeping the server's order.
        return l.toJavaList(JSONObject.class).stream().map(o -> o.getLong("uid")).collect(java.util.stream.Collectors.toList());
    }

    private int fans(LoginForm who) throws Exception {
        return call("/home/index", who, "uid", "" + who.getUser().getUid()).getJSONObject("data").getIntValue("fans");
    }

    private Map<String, String> debugStatus() {
        for (Map<String, String> m : StubServers.received("/live/debug/status")) {
            // Returns the first recorded status upload for this live and skips uploads for other
            // lives; null means none has arrived yet.
            if (m.get("liveId").equals("" + live.getId())) return m;
        }
        return null;
    }

    private static Fragment content(LivePlayActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag(LiveThemeContentFragment.TAG);
    }

    private static Fragment interrupt(LivePlayActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag(LiveInterruptFragment.TAG);
    }

    private static DialogFragment closeDialog(LivePlayActivity a) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(LiveCloseDialog.TAG);
        // The dialog counts only once its view exists, so waits see a shown dialog and not one
        // that was merely added.
        return d == null || d.getView() == null ? null : d;
    }

    private static String screen(Activity a) {
        return AppHost.describe(a);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Counts matching entries across the shadow's whole call log, which is cleared only in setUp.
     */
    private static int count(String call) {
        int n = 0;
        for (String c : ShadowQuPlayerImpl.calls) if (c.equals(call)) n++;
        return n;
    }

    /**
     * Throws on an empty list, so callers wait until the log is non-empty first.
     */
    private static <T> T last(List<T> l) {
        return l.get(l.size() - 1);
    }

    /**
     * Depth-first search that returns the first GridView in child order, or null if there is none.
     */
    private static GridView grid(View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                GridView g = grid(((ViewGroup) v).getChildAt(k));
                if (g != null) return g;
            }
        }
        return null;
    }

    private static void clickEmoji(AbsListView grid, int position) {
        // Passes no view and uses the position as the item id as well.
        grid.performItemClick(null, position, position);
    }

    /** Calls the player's event method the native side calls (notifyError, notifyBufferQueueCount). */
    private static void player(LivePlayActivity a, String event, Integer... args) throws Exception {
        // Reads the private player field of mQuPlayerExt. The event is found with
        // getDeclaredMethod on the player's own class, with one int parameter per argument, so it
        // must be declared on that class with exactly that many int parameters; the Integer
        // arguments are unboxed by invoke.
        Field f = a.mQuPlayerExt.getClass().getDeclaredField("player");
        f.setAccessible(true);
        Object p = f.get(a.mQuPlayerExt);
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, int.class);
        Method m = p.getClass().getDeclaredMethod(event, types);
        m.setAccessible(true);
        m.invoke(p, (Object[]) args);
    }
}
