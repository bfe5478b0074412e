/*
 * Tests the message list opened from home's message button. Accounts are set up through the stub
 * server API: follows and a scheduled live create messages for the signed-in user. The tests check
 * each row's controls, where clicking them leads, and that a long press deletes a message only
 * after the confirm button. The ProfileTestSupport helpers data, token and uid read a reply's data
 * and an account's credentials. Each test creates a fresh AppHost with TokenService only after its
 * accounts and messages exist.
 */
package com.duanqu.qupai.live.ui.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.home.HeraldDetailActivity;
import com.duanqu.qupai.live.ui.home.LiveHomeActivity;
import com.duanqu.qupai.live.ui.profile.OtherProfileActivity;
import com.duanqu.qupai.live.ui.profile.ProfileTestSupport;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubhost.AppHost;

import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.data;
import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.token;
import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Launches home, taps its message button and idles 100 ms, then asserts that the screen now on
     * top is MessageActivity.
     */
    private Activity openMessages(AppHost host) {
        host.launch(LiveHomeActivity.class, null).findViewById(R.id.btn_message).performClick();
        host.idle(100);
        Activity a = host.current();
        assertEquals(MessageActivity.class, a.getClass());
        return a;
    }

    private static RecyclerView listOf(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /**
     * findViewByPosition only returns rows that have been laid out, so callers idle after the row
     * count is reached and before reading rows.
     */
    private static View row(Activity a, int k) {
        return listOf(a).getLayoutManager().findViewByPosition(k);
    }

    /**
     * A null data value is treated as an empty list, so size checks also work when no messages are
     * left.
     */
    private static JSONArray messagesOf(LoginForm u) throws Exception {
        Object d = data(u, "/home/messages");
        return d == null ? new JSONArray() : (JSONArray) d;
    }

    @Test
    public void followAndHeraldMessagesOfferTheirActionsAndALongPressDeletes() throws Exception {
        LoginForm me = Accounts.loginApp(app, "13900000601", "Uma");
        LoginForm vic = Accounts.register("13900000602", "Vic");
        LoginForm wes = Accounts.register("13900000603", "Wes");
        // The signed-in user follows the second account, which schedules a live one hour ahead
        // (current seconds plus 3600). The third account then follows the signed-in user, which
        // gives two messages in all.
        Accounts.call("/home/follow", token(me), "uid", String.valueOf(uid(vic)));
        long herald = ((JSONObject) data(vic, "/create/advance", "liveDesc", "Friday show",
                "startTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))).getLongValue("id");
        Accounts.call("/home/follow", token(wes), "uid", String.valueOf(uid(me)));

        AppHost host = new AppHost(TokenService.class);
        Activity messages = openMessages(host);
        // Waits for both rows, then idles 300 ms so the layout has placed them before they are
        // read.
        assertTrue(host.waitFor(() -> ProfileTestSupport.rows(listOf(messages)) == 2, 5000));
        host.idle(300);

        // Row 0 is the follow from the third account; row 1 is the scheduled-live notice.
        View follow = row(messages, 0);
        assertTrue(((TextView) follow.findViewById(R.id.live_user_name)).getText().toString().startsWith("Wes "));
        assertEquals(View.VISIBLE, follow.findViewById(R.id.item_circel).getVisibility());
        assertEquals(View.GONE, follow.findViewById(R.id.item_live_image_thumbnail).getVisibility());
        View back = follow.findViewById(R.id.item_follow_btn);
        assertEquals(View.VISIBLE, back.getVisibility());
        // The follow-back button starts inactive and becomes activated once the follow succeeds.
        // After that, the server lists the third account first among the signed-in user's follows.
        assertTrue(!back.isActivated());
        back.performClick();
        assertTrue(host.waitFor(back::isActivated, 5000));
        JSONArray mine = (JSONArray) data(me, "/home/follow/info", "uid", String.valueOf(uid(me)));
        assertEquals(uid(wes), mine.getJSONObject(0).getLongValue("uid"));

        follow.findViewById(R.id.live_image_uer_avatar).performClick();
        // getNextStartedActivity removes the next intent from the queue of started activities, so
        // each call reads a different launch.
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(uid(wes), profile.getLongExtra(OtherProfileActivity.EXTRA_UID, 0));

        View notice = row(messages, 1);
        assertEquals(View.GONE, notice.findViewById(R.id.item_follow_btn).getVisibility());
        notice.findViewById(R.id.item_live_image_thumbnail).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(HeraldDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping the notice thumbnail opens the detail screen with the scheduled live's id in
        // extra_advance_id.
        assertEquals(herald, detail.getLongExtra("extra_advance_id", 0));

        // Long-pressing the follow row and confirming removes it. The one message left must have
        // type 1, and it is the notice's row.
        follow.performLongClick();
        host.idle(100);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> ProfileTestSupport.rows(listOf(messages)) == 1, 5000));
        JSONArray left = messagesOf(me);
        assertEquals(1, left.size());
        assertEquals(1, left.getJSONObject(0).getIntValue("type"));
        // Deletes the scheduled live so it does not stay on the server after the test.
        data(vic, "/delete/advance", "advanceId", String.valueOf(herald));
    }

    @Test
    public void cancelKeepsTheMessageAndNoMessagesShowsTheEmptyState() throws Exception {
        LoginForm me = Accounts.loginApp(app, "13900000611", "Xena");
        LoginForm yan = Accounts.register("13900000612", "Yan");
        AppHost host = new AppHost(TokenService.class);
        Activity messages = openMessages(host);
        // With no follows or notices, the empty layout is shown and the list is hidden.
        assertTrue(host.waitFor(() -> messages.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, listOf(messages).getVisibility());
        // The first message screen is closed so that the next openMessages reads a new screen,
        // which then loads the one follow created below.
        host.finishAll();

        Accounts.call("/home/follow", token(yan), "uid", String.valueOf(uid(me)));
        Activity again = openMessages(host);
        assertTrue(host.waitFor(() -> ProfileTestSupport.rows(listOf(again)) == 1, 5000));
        host.idle(300);
        row(again, 0).performLongClick();
        host.idle(100);
        // The negative button cancels. After 500 ms the row is still listed and the server still
        // holds one message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.idle(500);
        assertEquals(1, ProfileTestSupport.rows(listOf(again)));
        assertEquals(1, messagesOf(me).size());
    }
}
