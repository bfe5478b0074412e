/*
 * Robolectric tests of the anchor's mission flow on the record screen: the in-room card,
 * accepting, completing, ignoring by button or fling, and the mission list dialog. Each test
 * builds a MissionRoom as the anchor and has the viewer publish missions through the server. It
 * waits for the app to show them, acts on the views, then checks mission status and balances by
 * reading the server back. tearDown finishes the room host's activities, so the next test does not
 * start on top of the previous live's screens.
 */
package com.duanqu.qupai.live.ui.live;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.live.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnchorMissionTest {
    /**
     * The fragment tag under which the mission list dialog is looked up.
     */
    private static final String LIST_DIALOG = "BottomLiveAnchorMissionDialog";
    private MissionRoom room;

    @After
    public void tearDown() {
        // room stays null when asAnchor throws, and then there is nothing to close.
        if (room != null) room.host.finishAll();
    }

    /**
     * Returns the card action button's text, or an empty string when no card is shown, so the
     * comparisons never meet null.
     */
    private String cardButton() {
        TextView b = (TextView) room.screen.findViewById(R.id.tv_mission_accept);
        return b == null ? "" : b.getText().toString();
    }

    @Test
    public void roomCardAcceptsAMissionAndCompletesItAfterTheWait() throws Exception {
        room = MissionRoom.asAnchor("13800110001", "13800110002");
        int id = room.publish(room.viewerToken, "sing", 5);
        // MQTT 8 brings the card, with the new-mission badge on the bottom bar.
        assertTrue(room.until(() -> MissionRoom.text(room.cards(), "sing") != null));
        assertEquals(View.VISIBLE, room.screen.findViewById(R.id.live_record_new_mission).getVisibility());
        assertEquals(MissionRoom.str(R.string.accept_mission), cardButton());
        assertTrue("first-time accept guide", room.until(() -> room.dialog("MissionGuideDialog") != null));

        room.screen.findViewById(R.id.tv_mission_accept).performClick();
        // The server shows status 1 once the mission is accepted and status 2 once it is
        // completed; later steps wait on each in turn.
        assertTrue(room.serverUntil(() -> room.mission(id).getIntValue("status") == 1));
        // MQTT 9: the button counts the completion wait down; complete is offered once it ran out.
        assertTrue(room.until(() -> cardButton().equals(MissionRoom.str(R.string.complete_mission, "120"))));
        // The button counts down from 120 seconds, so 121000 ms of app time takes it past zero
        // before complete is clicked.
        room.host.idle(121000);
        room.screen.findViewById(R.id.tv_mission_accept).performClick();
        assertTrue(room.serverUntil(() -> room.mission(id).getIntValue("status") == 2));
        // Completion credits the anchor 5 qudou, matching the 5 qubi the mission was published
        // with, and leaves the viewer at 95 qubi.
        assertEquals(5, room.account(room.anchorToken).getIntValue("qudou"));
        assertEquals(95, room.account(room.viewerToken).getIntValue("qubi"));
        // MQTT 13 shows the rating card for 5 s, then the next mission (none) is asked for.
        assertTrue(room.until(() -> room.screen.findViewById(R.id.evaluate_rating_bar) != null));
        room.host.idle(5000);
        // untilAdvancing keeps moving app time, because the rating card only goes away after its
        // own timed step.
        assertTrue(room.untilAdvancing(() -> room.screen.findViewById(R.id.evaluate_rating_bar) == null));
    }

    @Test
    public void onlyOneAcceptedMissionAtATime() throws Exception {
        room = MissionRoom.asAnchor("13800120001", "13800120002");
        int first = room.publish(room.viewerToken, "first", 5);
        int second = room.publish(room.viewerToken, "second", 5);
        assertTrue(room.until(() -> MissionRoom.text(room.cards(), "first") != null));
        room.screen.findViewById(R.id.tv_mission_accept).performClick();
        assertTrue(room.serverUntil(() -> room.mission(first).getIntValue("status") == 1));

        room.screen.findViewById(R.id.live_record_mission).performClick();
        assertTrue(room.until(() -> MissionRoom.text(room.dialog(LIST_DIALOG), "second") != null));
        // The matched text view is walked up through its parents to the first ancestor that holds
        // an accept button, which is the row.
        View row = MissionRoom.text(room.dialog(LIST_DIALOG), "second");
        while (row.findViewById(R.id.acceptMission) == null) row = (View) row.getParent();
        row.findViewById(R.id.acceptMission).performClick();
        assertTrue(room.until(() -> room.dialog("showErrorDialog") != null));
        assertEquals(MissionRoom.str(R.string.toast_please_complete_mission),
                ((TextView) room.dialog("showErrorDialog").findViewById(R.id.tv_message)).getText().toString());
        room.host.idle(500);
        // Half a second later the second mission must still have status 0, so the refused accept
        // never changed it on the server.
        assertEquals(0, room.mission(second).getIntValue("status"));
    }

    @Test
    public void ignoringTheCardRefundsThePublisherAndBringsTheNextMission() throws Exception {
        room = MissionRoom.asAnchor("13800130001", "13800130002");
        int first = room.publish(room.viewerToken, "first", 5);
        room.publish(room.viewerToken, "second", 10);
        assertTrue(room.until(() -> MissionRoom.text(room.cards(), "first") != null));
        // Both missions are paid for when published: 5 + 10 = 15 is taken, leaving the viewer at
        // 85.
        assertEquals(85, room.account(room.viewerToken).getIntValue("qubi"));

        room.screen.findViewById(R.id.iv_mission_ignore).performClick();
        assertTrue(room.serverUntil(() -> room.mission(first) == null));
        // Ignoring refunds the first mission's 5, so 85 + 5 = 90.
        assertEquals(90, room.account(room.viewerToken).getIntValue("qubi"));
        // The next card comes from /mission/display/next.
        assertTrue(room.untilAdvancing(() -> MissionRoom.text(room.cards(), "second") != null));
    }

    @Test
    public void upwardFlingOverTheCardIgnoresIt() throws Exception {
        room = MissionRoom.asAnchor("13800140001", "13800140002");
        int id = room.publish(room.viewerToken, "fling", 5);
        assertTrue(room.until(() -> MissionRoom.text(room.cards(), "fling") != null));
        // A second of app time lets the card settle before its on-screen rectangle is measured.
        room.host.idle(1000);
        Rect r = new Rect();
        room.cards().getGlobalVisibleRect(r);
        float x = r.centerX(), y = r.centerY();
        long t = SystemClock.uptimeMillis();
        // A DOWN at the card's centre, then moves 150 and 300 pixels up within 40 ms, sent through
        // the whole screen, make a fast upward fling.
        room.screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        room.screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 150, 0));
        room.screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y - 300, 0));
        assertTrue(room.serverUntil(() -> room.mission(id) == null));
    }

    @Test
    public void missionListDialogIgnoresAfterConfirmingALongPress() throws Exception {
        room = MissionRoom.asAnchor("13800150001", "13800150002");
        int id = room.publish(room.viewerToken, "listed", 5);
        assertTrue(room.until(() -> MissionRoom.text(room.cards(), "listed") != null));
        room.screen.findViewById(R.id.live_record_mission).performClick();
        assertTrue(room.until(() -> MissionRoom.text(room.dialog(LIST_DIALOG), "listed") != null));
        // Opening the list hides the new-mission badge on the bottom bar.
        assertEquals(View.GONE, room.screen.findViewById(R.id.live_record_new_mission).getVisibility());
        View row = MissionRoom.text(room.dialog(LIST_DIALOG), "listed");
        while (row.findViewById(R.id.acceptMission) == null) row = (View) row.getParent();
        assertEquals(MissionRoom.str(R.string.accept_mission), ((TextView) row.findViewById(R.id.acceptMission)).getText().toString());

        // A long press on the row asks for confirmation; its positive button removes the mission,
        // so it must leave the server, the list and the cards.
        row.performLongClick();
        assertTrue(room.until(() -> room.dialog("showPriceRaiseDialog") != null));
        room.dialog("showPriceRaiseDialog").findViewById(R.id.tv_positive).performClick();
        assertTrue(room.serverUntil(() -> room.mission(id) == null));
        assertTrue(room.until(() -> MissionRoom.text(room.dialog(LIST_DIALOG), "listed") == null));
        assertNull(MissionRoom.text(room.cards(), "listed"));
    }
}
