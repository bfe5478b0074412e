/*
 * Robolectric tests of the follow and fan lists, and of the follow button on another user's
 * profile, each checked against what the server stores. Users and their follows are made through
 * Accounts before an AppHost starts the activities; only the first user in each test is signed in
 * to the app. follows() reads the signed-in side back from the server, while row(), rows() and
 * name() read the list through its RecyclerView, counting item rows only.
 */
package com.duanqu.qupai.live.ui.profile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.home.LiveHomeActivity;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubhost.AppHost;

import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.data;
import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.text;
import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.token;
import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RelationListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Uids the user follows, as the server holds them. */
    private static List<Long> follows(LoginForm u) throws Exception {
        // Empty when the server returns no data; otherwise uids in the order the server lists
        // them, which the assertions below depend on.
        List<Long> ids = new ArrayList<>();
        Object d = data(u, "/home/follow/info", "uid", String.valueOf(uid(u)));
        if (d != null) for (Object o : (JSONArray) d) ids.add(((com.alibaba.fastjson.JSONObject) o).getLong("uid"));
        return ids;
    }

    private static void follow(LoginForm who, LoginForm whom) throws Exception {
        // Makes who follow whom on the server directly, without the app; screens opened afterwards
        // must load it.
        Accounts.call("/home/follow", token(who), "uid", String.valueOf(uid(whom)));
    }

    private static View row(Activity list, int k) {
        // k is an adapter position; the view holder exists only for a row already bound and laid
        // out, so callers wait for the rows first.
        RecyclerView rv = list.findViewById(R.id.follow_list_recycler_view);
        return rv.findViewHolderForAdapterPosition(k).itemView;
    }

    private static int rows(Activity list) {
        return ProfileTestSupport.rows(list.findViewById(R.id.follow_list_recycler_view));
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.nick_name_text_view)).getText().toString();
    }

    @Test
    public void headerButtonFollowsAndUnfollows() throws Exception {
        LoginForm me = Accounts.loginApp(app, "13900000401", "Jack");
        LoginForm kate = Accounts.register("13900000402", "Kate");
        AppHost host = new AppHost(TokenService.class);
        // startActivity uses the home activity as its context; idle(100) lets the new activity
        // reach the front before host.current() reads it.
        OtherProfileActivity.startActivity(host.launch(LiveHomeActivity.class, null), uid(kate));
        host.idle(100);
        Activity other = host.current();
        assertTrue(host.waitFor(() -> text(other.getWindow().getDecorView(), "Kate") != null, 5000));
        TextView button = other.findViewById(R.id.btn_follow);

        button.performClick();
        // A successful follow switches the button label and shows the success toast; the server
        // must then list exactly Kate.
        assertTrue(host.waitFor(() -> "已关注".equals(button.getText().toString()), 5000));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(uid(kate)), follows(me));

        button.performClick();
        // A second click undoes the follow, restoring the plain label and emptying the server
        // list.
        assertTrue(host.waitFor(() -> "关注".equals(button.getText().toString()), 5000));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        assertTrue(follows(me).isEmpty());
    }

    @Test
    public void ownFollowListFlipsARowAndOpensAProfile() throws Exception {
        LoginForm me = Accounts.loginApp(app, "13900000411", "Liam");
        LoginForm mia = Accounts.register("13900000412", "Mia");
        LoginForm noah = Accounts.register("13900000413", "Noah");
        follow(me, mia);
        follow(me, noah);
        AppHost host = new AppHost(TokenService.class);
        host.launch(LiveHomeActivity.class, null).findViewById(R.id.btn_profile).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof ProfileActivity
                && text(host.current().getWindow().getDecorView(), "Liam") != null, 5000));
        host.current().findViewById(R.id.profile_tab_layout).findViewById(R.id.follow_item).performClick();
        host.idle(100);
        Activity list = host.current();
        assertEquals(RelationListActivity.class, list.getClass());
        // Two item rows must load; the extra idle lets the list finish binding so both view
        // holders exist before row() asks for them.
        assertTrue(host.waitFor(() -> rows(list) == 2, 5000));
        host.idle(300);
        assertEquals(2, rows(list));
        // The list shows the later follow first: Noah above Mia.
        assertEquals("Noah", name(row(list, 0)));
        assertEquals("Mia", name(row(list, 1)));

        View button = row(list, 1).findViewById(R.id.ib_watch);
        // An activated watch button marks a user the owner follows; clicking it unfollows and
        // clears the state once the server answers.
        assertTrue(button.isActivated());
        button.performClick();
        assertTrue(host.waitFor(() -> !button.isActivated(), 5000));
        // After Mia is unfollowed only Noah remains; following her again puts her back, listed by
        // the server before Noah.
        assertEquals(Arrays.asList(uid(noah)), follows(me));
        button.performClick();
        assertTrue(host.waitFor(button::isActivated, 5000));
        assertEquals(Arrays.asList(uid(mia), uid(noah)), follows(me));

        // The user_profile view opens that user's profile, passing the row's uid as EXTRA_UID.
        row(list, 0).findViewById(R.id.user_profile).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(uid(noah), open.getLongExtra(OtherProfileActivity.EXTRA_UID, 0));
    }

    @Test
    public void anotherUsersFansListHasNoButtonOnOwnRow() throws Exception {
        LoginForm me = Accounts.loginApp(app, "13900000421", "Olga");
        LoginForm pete = Accounts.register("13900000422", "Pete");
        LoginForm quin = Accounts.register("13900000423", "Quin");
        follow(me, pete);
        // Both Olga and Quin follow Pete, so his fan count reads 2.
        follow(quin, pete);
        AppHost host = new AppHost(TokenService.class);
        OtherProfileActivity.startActivity(host.launch(LiveHomeActivity.class, null), uid(pete));
        host.idle(100);
        Activity other = host.current();
        assertTrue(host.waitFor(() -> text(other.getWindow().getDecorView(), "Pete") != null, 5000));
        View tabs = other.findViewById(R.id.profile_other_tab_layout);
        assertEquals("2", ((TextView) tabs.findViewById(R.id.num_clickable_text)).getText().toString());
        tabs.findViewById(R.id.fans_item).performClick();
        host.idle(100);
        Activity list = host.current();
        assertEquals(RelationListActivity.class, list.getClass());
        assertTrue(host.waitFor(() -> rows(list) == 2, 5000));

        // Quin's row offers a follow, since Olga doesn't follow Quin; Olga's own row, the second,
        // has no button at all.
        assertEquals("Quin", name(row(list, 0)));
        View quinButton = row(list, 0).findViewById(R.id.ib_watch);
        assertEquals(View.VISIBLE, quinButton.getVisibility());
        assertFalse(quinButton.isActivated());
        assertEquals("Olga", name(row(list, 1)));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ib_watch).getVisibility());
    }
}
