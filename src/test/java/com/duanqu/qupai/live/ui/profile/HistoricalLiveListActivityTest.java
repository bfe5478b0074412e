/*
 * Drives the signed-in user's replay history screen end to end. Each test logs in, creates replays
 * through the live API, and reaches the list with the same clicks a user makes from home. It then
 * acts on rows and checks both the screen and the server's list of lives. Replays come from
 * OtherProfileActivityTest.replay, which records them in a shared static list that tearDown
 * empties by deleting each one on the server. Rows are read by layout position, so each test waits
 * for the expected row count before touching a row.
 */
package com.duanqu.qupai.live.ui.profile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.ui.home.LiveHomeActivity;
import com.duanqu.qupai.live.ui.play.LivePlayActivity;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubhost.AppHost;

import static com.duanqu.qupai.live.ui.profile.OtherProfileActivityTest.replay;
import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.data;
import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.tap;
import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.text;
import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoricalLiveListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, failed ones included, so replays made here do not show
        // up in later tests' lists.
        OtherProfileActivityTest.deleteReplays();
    }

    /** Home → profile → "我的直播", as the user goes. */
    private Activity openHistory(AppHost host, String nick) {
        // The wait also needs the nick on screen, so the profile has loaded its data before the
        // history entry is tapped.
        host.launch(LiveHomeActivity.class, null).findViewById(R.id.btn_profile).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof ProfileActivity
                && text(host.current().getWindow().getDecorView(), nick) != null, 5000));
        tap(host.current(), "我的直播");
        // The short idle lets the started activity become current; the class check then fails at
        // once if the tap opened some other screen.
        host.idle(100);
        Activity list = host.current();
        assertEquals(HistoricalLiveListActivity.class, list.getClass());
        return list;
    }

    private static RecyclerView listOf(Activity a) {
        return a.findViewById(R.id.recycle_view);
    }

    private static View row(Activity a, int k) {
        // findViewByPosition returns null for a position the layout manager has not laid out,
        // which is why callers first wait for the row count.
        return listOf(a).getLayoutManager().findViewByPosition(k);
    }

    private static List<Long> livesOf(LoginForm u) throws Exception {
        List<Long> ids = new ArrayList<>();
        // A null result yields an empty list; otherwise the ids keep the server's order, which the
        // tests compare against the row order.
        Object d = data(u, "/home/live/info", "uid", String.valueOf(uid(u)));
        if (d != null) for (Object o : (JSONArray) d) ids.add(((JSONObject) o).getLong("id"));
        return ids;
    }

    @Test
    public void ownReplaysListedALongPressDeletesOneAndATapPlaysOne() throws Exception {
        LoginForm me = Accounts.loginApp(app, "13900000501", "Rita");
        // Created in order a, b, c; the list shows newest first, so rows 0, 1, 2 hold c, b, a.
        long a = replay(me, "a"), b = replay(me, "b"), c = replay(me, "c");
        AppHost host = new AppHost(TokenService.class);
        Activity list = openHistory(host, "Rita");
        assertTrue(host.waitFor(() -> ProfileTestSupport.rows(listOf(list)) == 3, 5000));
        host.idle(300);

        // Long-pressing row 1 (b) must reveal that row's delete layout before its delete icon is
        // clicked.
        View middle = row(list, 1);
        middle.performLongClick();
        host.idle(800);
        View delete = row(list, 1).findViewById(R.id.delete_layout);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.findViewById(R.id.iv_delete).performClick();
        assertTrue(host.waitFor(() -> ProfileTestSupport.rows(listOf(list)) == 2, 5000));
        // Deleting row 1 removed b, so the server now returns [c, a].
        assertEquals(Arrays.asList(c, a), livesOf(me));

        host.idle(300);
        // After the removal row 1 holds a, so the play intent must carry a's id and not that of b,
        // which sat at position 1 before.
        row(list, 1).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(a, ((NewLiveForm) play.getSerializableExtra(LivePlayActivity.EXTRA_LIVE_FORM)).getId());
    }

    @Test
    public void afterDeletingTheLastReplayTheRowBeforeItStillPlaysItsOwn() throws Exception {
        LoginForm me = Accounts.loginApp(app, "13900000531", "Una");
        long a = replay(me, "a"), b = replay(me, "b"), c = replay(me, "c");
        AppHost host = new AppHost(TokenService.class);
        Activity list = openHistory(host, "Una");
        assertTrue(host.waitFor(() -> ProfileTestSupport.rows(listOf(list)) == 3, 5000));
        host.idle(300);

        // Deletes the last row, a, which leaves [c, b].
        row(list, 2).performLongClick();
        host.idle(800);
        row(list, 2).findViewById(R.id.iv_delete).performClick();
        assertTrue(host.waitFor(() -> ProfileTestSupport.rows(listOf(list)) == 2, 5000));
        assertEquals(Arrays.asList(c, b), livesOf(me));

        host.idle(300);
        // Row 1 holds b both before and after the removal at the end, so it must still play b.
        row(list, 1).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(b, ((NewLiveForm) play.getSerializableExtra(LivePlayActivity.EXTRA_LIVE_FORM)).getId());
    }

    @Test
    public void aTapWhileDeleteShowsOnlyHidesIt() throws Exception {
        LoginForm me = Accounts.loginApp(app, "13900000511", "Sam");
        replay(me, "a");
        replay(me, "b");
        AppHost host = new AppHost(TokenService.class);
        Activity list = openHistory(host, "Sam");
        assertTrue(host.waitFor(() -> ProfileTestSupport.rows(listOf(list)) == 2, 5000));
        host.idle(300);

        row(list, 0).performLongClick();
        host.idle(800);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.delete_layout).getVisibility());
        // While row 0's delete layout shows, a tap on another row only hides it: no activity
        // starts, and both lives stay on the server.
        row(list, 1).performClick();
        host.idle(800);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete_layout).getVisibility());
        assertEquals(2, livesOf(me).size());
    }

    @Test
    public void noReplaysShowsTheEmptyState() throws Exception {
        Accounts.loginApp(app, "13900000521", "Tess");
        AppHost host = new AppHost(TokenService.class);
        Activity list = openHistory(host, "Tess");
        // With no replays the empty layout must appear in place of the list, showing the
        // no-history tip from the string resources.
        assertTrue(host.waitFor(() -> list.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, listOf(list).getVisibility());
        assertEquals(app.getString(R.string.tip_no_history_live), ((TextView) list.findViewById(R.id.no_data_text)).getText().toString());
    }
}
