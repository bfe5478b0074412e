/*
 * Robolectric tests of the viewer's side of live missions in a room built by MissionRoom.asViewer
 * from an anchor number and a viewer number. Each test clicks through the task dialog, the mission
 * cards and the raise controls, then checks the result in two ways: room.until waits on screen
 * state and room.serverUntil waits on server reads such as account(token), mission(id) and
 * missions(). Server-side steps by the anchor, such as accept, complete and ignore, are made
 * directly with room.call and the anchor's token. A viewer starts with 100 qubi, as the raise
 * test's 100 - 5 - raise balance shows, and the coin assertions count from that.
 */
package com.duanqu.qupai.live.ui.live;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.recharge.RechargeActivity;
import com.duanqu.qupai.live.utils.LiveMissionSettings;
import com.duanqu.qupai.live.widget.RatingBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewerMissionTest {
    /**
     * The task dialog is looked up by this full class name, while the other dialogs are looked up
     * by short tags such as "showPriceRaiseDialog".
     */
    private static final String TASK_DIALOG = "com.duanqu.qupai.live.ui.dialog.BottomLiveTaskDialog";
    /**
     * Set at the start of each test so tearDown can close that test's activities.
     */
    private MissionRoom room;

    @After
    public void tearDown() {
        // The null check covers a test that fails before asViewer returns.
        if (room != null) room.host.finishAll();
    }

    @Test
    public void challengeButtonPublishesAPickedTaskPaidInCoins() throws Exception {
        room = MissionRoom.asViewer("13800010001", "13800010002");
        room.screen.findViewById(R.id.iv_challenge).performClick();
        // The text "100" is taken as the sign that the dialog has loaded, before the task row is
        // searched for.
        assertTrue(room.until(() -> MissionRoom.text(room.dialog(TASK_DIALOG), "100") != null));
        // The send button is found two parents above the task's text view, so the test depends on
        // that row layout depth.
        View task = MissionRoom.text(room.dialog(TASK_DIALOG), "唱一首歌");
        assertNotNull(task);
        ((View) task.getParent().getParent()).findViewById(R.id.tv_task_send).performClick();

        // Publishing the picked task takes 5 qubi: the balance goes from 100 to 95 and the same 5
        // shows as frozenQubi.
        assertTrue(room.serverUntil(() -> room.account(room.viewerToken).getIntValue("qubi") == 95));
        assertEquals(5, room.account(room.viewerToken).getIntValue("frozenQubi"));
        // The dialog closes on its own once the publish succeeds.
        assertTrue(room.until(() -> room.dialog(TASK_DIALOG) == null));
        // MQTT 8 brings the new mission to the room as a card.
        assertTrue(room.until(() -> MissionRoom.text(room.cards(), "唱一首歌") != null));
    }

    @Test
    public void tooLittleBalanceOffersRechargeAndPublishesNothing() throws Exception {
        room = MissionRoom.asViewer("13800020001", "13800020002");
        // All coins go to a mission the anchor completes, so the viewer has none and no open mission.
        int spent = room.publish(room.viewerToken, "all my coins", 100);
        room.call("/mission/accept", room.anchorToken, "missionId", String.valueOf(spent));
        room.call("/mission/complete", room.anchorToken, "missionId", String.valueOf(spent));
        room.screen.findViewById(R.id.iv_challenge).performClick();
        assertTrue(room.until(() -> MissionRoom.text(room.dialog(TASK_DIALOG), "唱一首歌") != null));
        View task = MissionRoom.text(room.dialog(TASK_DIALOG), "唱一首歌");
        ((View) task.getParent().getParent()).findViewById(R.id.tv_task_send).performClick();

        // The tap on send must produce the balance prompt, whose positive button leads to
        // RechargeActivity.
        assertTrue(room.until(() -> room.dialog("showBalanceNotEnoughDialog") != null));
        View prompt = room.dialog("showBalanceNotEnoughDialog");
        assertEquals(MissionRoom.str(R.string.balance_not_enough), ((TextView) prompt.findViewById(R.id.tv_message)).getText().toString());
        prompt.findViewById(R.id.tv_positive).performClick();
        assertTrue(room.until(() -> room.current() instanceof RechargeActivity));
        // Only the completed mission exists, so the failed send published nothing.
        assertEquals(1, room.missions().size());
    }

    @Test
    public void raiseOnTheCardConfirmsTheFirstTimeAndMovesCoins() throws Exception {
        room = MissionRoom.asViewer("13800030001", "13800030002");
        int id = room.publish(room.viewerToken, "dance", 5);
        assertTrue(room.until(() -> MissionRoom.text(room.cards(), "dance") != null));
        // The raise step is read from LiveMissionSettings before any click, so the expected sums
        // follow whatever value it holds.
        int raise = LiveMissionSettings.getInstance(room.screen).getPriceValue();

        room.screen.findViewById(R.id.item_live_mission_add).performClick();
        assertTrue(room.until(() -> room.dialog("showPriceRaiseDialog") != null));
        room.dialog("showPriceRaiseDialog").findViewById(R.id.tv_positive).performClick();
        // With a raise step of 10, for example, the mission goes from 5 to 15 qubi and the
        // viewer's balance to 100 - 5 - 10 = 85.
        assertTrue(room.serverUntil(() -> room.mission(id).getIntValue("qubi") == 5 + raise));
        assertEquals(100 - 5 - raise, room.account(room.viewerToken).getIntValue("qubi"));
        // MQTT 11 updates the card's sum and raise count.
        assertTrue(room.until(() -> MissionRoom.text(room.cards(), String.valueOf(5 + raise)) != null));
        // "+1" counts one raise made on this card.
        assertEquals("+1", ((TextView) room.screen.findViewById(R.id.item_live_mission_add_num)).getText().toString());

        // The confirm is asked once only.
        room.screen.findViewById(R.id.item_live_mission_add).performClick();
        // After 500 ms no confirm has appeared, so the second raise goes straight to the server
        // and the mission reaches 5 + 2 * raise.
        room.host.idle(500);
        assertNull(room.dialog("showPriceRaiseDialog"));
        assertTrue(room.serverUntil(() -> room.mission(id).getIntValue("qubi") == 5 + 2 * raise));
    }

    @Test
    public void publisherRatesTheAcceptedMissionAndSeesTheStarsOnCompletion() throws Exception {
        room = MissionRoom.asViewer("13800040001", "13800040002");
        // A 5 qubi mission by the viewer; the anchor then accepts it, which changes the
        // publisher's card to offer completion.
        int id = room.publish(room.viewerToken, "joke", 5);
        assertTrue(room.until(() -> MissionRoom.text(room.cards(), "joke") != null));
        room.call("/mission/accept", room.anchorToken, "missionId", String.valueOf(id));
        // MQTT 9: the publisher's own card now offers "achieved", which opens the stars.
        assertTrue(room.until(() -> MissionRoom.text(room.cards(), MissionRoom.str(R.string.action_completed_two)) != null));
        MissionRoom.text(room.cards(), MissionRoom.str(R.string.action_completed_two)).performClick();
        assertTrue(room.until(() -> room.screen.findViewById(R.id.tv_mark) != null));
        ((RatingBar) room.screen.findViewById(R.id.customRatingBar)).getChildAt(3).performClick();
        room.screen.findViewById(R.id.tv_mark).performClick();
        assertTrue(room.serverUntil(() -> room.mission(id).getIntValue("star") == 4));

        room.call("/mission/complete", room.anchorToken, "missionId", String.valueOf(id));
        // The anchor receives 5 qudou, the same amount as the mission's 5 qubi.
        assertEquals(5, room.account(room.anchorToken).getIntValue("qudou"));
        // MQTT 13: the card turns into the stars received, then leaves after 5 s.
        assertTrue(room.until(() -> room.cards().getChildCount() == 1
                && ((ViewGroup) room.cards().getChildAt(0)).findViewById(R.id.customRatingBar) != null
                && ((RatingBar) room.cards().getChildAt(0).findViewById(R.id.customRatingBar)).getCountSelected() == 4));
        // 5500 ms is past the 5 s the star card stays, so the card list must then be empty.
        room.host.idle(5500);
        assertEquals(0, room.cards().getChildCount());
    }

    @Test
    public void missionTabListsTheLiveMissionsAndAnswersRaiseErrors() throws Exception {
        room = MissionRoom.asViewer("13800060001", "13800060002");
        // A third account publishes so the viewer has someone else's mission to raise.
        String other = com.duanqu.qupai.testing.Accounts.register("13800060003", "other").getUser().getToken();
        // The viewer spends all 100 qubi on "mine", so any later raise finds no balance and the
        // server answers 3001.
        room.publish(room.viewerToken, "mine", 100);
        int theirs = room.publish(other, "theirs", 5);
        room.screen.findViewById(R.id.iv_challenge).performClick();
        assertTrue(room.until(() -> room.dialog(TASK_DIALOG) != null));
        // This layout opens the tab that lists the room's missions, where both "mine" and "theirs"
        // must appear.
        room.dialog(TASK_DIALOG).findViewById(R.id.task_dialog_challenge_layout).performClick();
        assertTrue(room.until(() -> MissionRoom.text(room.dialog(TASK_DIALOG), "theirs") != null
                && MissionRoom.text(room.dialog(TASK_DIALOG), "mine") != null));

        // No coins left: the first raise asks to confirm, then the server's 3001 offers a recharge.
        raiseOnRow("theirs");
        assertTrue(room.until(() -> room.dialog("showPriceRaiseDialog") != null));
        room.dialog("showPriceRaiseDialog").findViewById(R.id.tv_positive).performClick();
        assertTrue(room.until(() -> room.dialog("showBalanceNotEnoughDialog") != null));
        // The negative button closes the prompt without going to recharge, so the next raise
        // starts from the same screen.
        room.dialog("showBalanceNotEnoughDialog").findViewById(R.id.tv_negative).performClick();

        // The anchor ignored it meanwhile: 3006 tells so, and closing that message reloads the list.
        room.call("/mission/ignore", room.anchorToken, "missionId", String.valueOf(theirs));
        // The raise is now on a mission the anchor ignored, so the answer is 3006 instead of 3001.
        raiseOnRow("theirs");
        assertTrue(room.until(() -> room.dialog("showErrorDialog") != null));
        assertEquals(MissionRoom.str(R.string.live_raise_price_error_3006),
                ((TextView) room.dialog("showErrorDialog").findViewById(R.id.tv_message)).getText().toString());
        room.dialog("showErrorDialog").findViewById(R.id.tv_positive).performClick();
        // Closing the error reloads the list: the ignored mission is gone while the viewer's own
        // stays.
        assertTrue(room.until(() -> MissionRoom.text(room.dialog(TASK_DIALOG), "theirs") == null
                && MissionRoom.text(room.dialog(TASK_DIALOG), "mine") != null));
    }

    @Test
    public void longPressPicksTheRaiseAmountThatLaterRaisesSend() throws Exception {
        room = MissionRoom.asViewer("13800070001", "13800070002");
        int id = room.publish(room.viewerToken, "face", 5);
        assertTrue(room.until(() -> MissionRoom.text(room.cards(), "face") != null));
        // The long press opens the price picker, which lives in the framework FragmentManager, not
        // the support one used for the dialogs.
        room.screen.findViewById(R.id.item_live_mission_add).performLongClick();
        android.app.FragmentManager fm = room.screen.getFragmentManager();
        assertTrue(room.until(() -> fm.findFragmentByTag("priceRaiseFragment") != null
                && fm.findFragmentByTag("priceRaiseFragment").getView() != null));
        View one = fm.findFragmentByTag("priceRaiseFragment").getView().findViewById(R.id.btn_one);
        // btn_one carries its amount as an Integer tag, and clicking it must store that same
        // amount as the raise step.
        int amount = (Integer) one.getTag();
        one.performClick();
        assertEquals(amount, LiveMissionSettings.getInstance(room.screen).getPriceValue());

        room.screen.findViewById(R.id.item_live_mission_add).performClick();
        assertTrue(room.until(() -> room.dialog("showPriceRaiseDialog") != null));
        room.dialog("showPriceRaiseDialog").findViewById(R.id.tv_positive).performClick();
        // The next raise uses the picked amount, so the mission reaches 5 + amount.
        assertTrue(room.serverUntil(() -> room.mission(id).getIntValue("qubi") == 5 + amount));
    }

    @Test
    public void holdingARaiseButtonOnlyOpensThePricePicker() throws Exception {
        room = MissionRoom.asViewer("13800080001", "13800080002");
        int id = room.publish(room.viewerToken, "wave", 5);
        assertTrue(room.until(() -> MissionRoom.text(room.cards(), "wave") != null));
        android.app.FragmentManager fm = room.screen.getFragmentManager();

        // Real touch events are dispatched so the hold goes through the view's own long-press
        // timing, and lifting the finger must not also count as a tap that opens the confirm.
        hold(room.screen.findViewById(R.id.item_live_mission_add));
        Object picker = fm.findFragmentByTag("priceRaiseFragment");
        assertNotNull(picker);
        assertNull(room.dialog("showPriceRaiseDialog"));

        // The same on the mission tab's row.
        room.screen.findViewById(R.id.iv_challenge).performClick();
        assertTrue(room.until(() -> room.dialog(TASK_DIALOG) != null));
        room.dialog(TASK_DIALOG).findViewById(R.id.task_dialog_challenge_layout).performClick();
        assertTrue(room.until(() -> MissionRoom.text(room.dialog(TASK_DIALOG), "wave") != null));
        hold(rowButton("wave"));
        assertNotNull(fm.findFragmentByTag("priceRaiseFragment"));
        // The tab row opens a new picker instance, not the one left from the card.
        assertNotSame(picker, fm.findFragmentByTag("priceRaiseFragment"));
        assertNull(room.dialog("showPriceRaiseDialog"));
        // Waiting for replies first makes the unchanged 5 qubi show that no raise request was
        // sent.
        room.host.awaitReplies();
        assertEquals(5, room.mission(id).getIntValue("qubi"));
    }

    @Test
    public void closingTheTaskDialogRightAfterPublishingLeavesTheRoomRunning() throws Exception {
        room = MissionRoom.asViewer("13800090001", "13800090002");
        room.screen.findViewById(R.id.iv_challenge).performClick();
        assertTrue(room.until(() -> MissionRoom.text(room.dialog(TASK_DIALOG), "100") != null
                && MissionRoom.text(room.dialog(TASK_DIALOG), "唱一首歌") != null));
        View task = MissionRoom.text(room.dialog(TASK_DIALOG), "唱一首歌");
        ((View) task.getParent().getParent()).findViewById(R.id.tv_task_send).performClick();
        // The dialog is closed right after send, before the publish reply is handled.
        room.dialog(TASK_DIALOG).findViewById(R.id.task_dialog_shut).performClick();
        // The close takes effect before the answer comes, as on a phone, where the answer takes longer than a frame.
        room.screen.getSupportFragmentManager().executePendingTransactions();

        // The publish still reaches the server, and when its reply arrives later the room screen
        // stays current and is not finishing.
        assertTrue(room.serverUntil(() -> room.missions().size() == 1));
        room.host.awaitReplies();
        assertNull(room.dialog(TASK_DIALOG));
        assertFalse(room.screen.isFinishing());
        assertEquals(room.screen, room.current());
    }

    private void raiseOnRow(String description) {
        rowButton(description).performClick();
    }

    /**
     * Climbs from the description's text view through its ancestors until one contains
     * comment_textview, which is used as that row's raise button.
     */
    private View rowButton(String description) {
        View row = (View) MissionRoom.text(room.dialog(TASK_DIALOG), description).getParent();
        while (row.findViewById(R.id.comment_textview) == null) row = (View) row.getParent();
        return row.findViewById(R.id.comment_textview);
    }

    /** A finger held on the view past the long press time, then lifted. */
    private void hold(View v) {
        // The same downTime t is used for both events so they form one gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling for the tap timeout plus the long-press timeout plus 100 ms lets the long press
        // fire before the finger lifts.
        room.host.idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // The 500 ms idle after lifting lets any click or fragment work caused by the gesture run
        // before the caller checks.
        room.host.idle(500);
    }
}
