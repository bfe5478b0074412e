/*
 * Opens a user's profile through OtherProfileActivity.startActivity and checks that the screen
 * tells another user's profile from one's own by its header, follow button, tab layout and list of
 * replays. It also holds the replay helpers the history tests use. replay creates and ends a live
 * through the API and records its owner and id in the static REPLAYS list, and deleteReplays
 * removes each recorded live on the server. Both test classes call deleteReplays after each test,
 * so the shared list is empty again before the next one.
 */
package com.duanqu.qupai.live.ui.profile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import java.util.List;

import stubhost.AppHost;

import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.data;
import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.text;
import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherProfileActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pairs of {owner LoginForm, live id}, one per replay call; deleteReplays needs the owner to
     * get the token for each delete.
     */
    private static final List<Object[]> REPLAYS = new ArrayList<>();

    /** A live the user broadcast and ended: a replay on their profile. */
    static long replay(LoginForm anchor, String desc) throws Exception {
        // The id returned by /create is passed straight to /cancel, so the live ends at once.
        long id = ((JSONObject) data(anchor, "/create", "liveDesc", desc)).getLongValue("id");
        data(anchor, "/cancel", "liveId", String.valueOf(id));
        // Recorded only after both calls return; if either throws, nothing is added for this call.
        REPLAYS.add(new Object[]{anchor, id});
        return id;
    }

    /** Deletes the replays a test made, so other screens' lists don't carry them. */
    static void deleteReplays() throws Exception {
        // If a delete throws, clear is skipped and the remaining entries stay for the next
        // tearDown.
        for (Object[] r : REPLAYS) Accounts.call("/delete/live", ProfileTestSupport.token((LoginForm) r[0]), "liveId", String.valueOf(r[1]));
        REPLAYS.clear();
    }

    @After
    public void tearDown() throws Exception {
        deleteReplays();
    }

    /** From home, the profile starter every avatar in the app calls. */
    static Activity open(AppHost host, long uid) {
        // Reuses the current activity when one is up; otherwise home is launched first to act as
        // the starting context.
        Activity home = host.current() != null ? host.current() : host.launch(LiveHomeActivity.class, null);
        OtherProfileActivity.startActivity(home, uid);
        host.idle(100);
        Activity a = host.current();
        assertEquals(OtherProfileActivity.class, a.getClass());
        return a;
    }

    /** Lives in the profile's list, without the header and footer rows. */
    static int rows(Activity a) {
        return ProfileTestSupport.rows(a.findViewById(R.id.rv_list));
    }

    @Test
    public void otherUsersProfileShowsTheirHeaderAndReplaysAndATapPlaysOne() throws Exception {
        Accounts.loginApp(app, "13900000301", "Gina");
        // The signed-in account is not the profile owner; the second account is only registered,
        // so the screen must treat it as another user.
        LoginForm hank = Accounts.register("13900000302", "Hank");
        replay(hank, "first song");
        long second = replay(hank, "second song");
        AppHost host = new AppHost(TokenService.class);

        Activity other = open(host, uid(hank));
        assertTrue(host.waitFor(() -> text(other.getWindow().getDecorView(), "Hank") != null && rows(other) == 2, 5000));
        TextView follow = other.findViewById(R.id.btn_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals("关注", follow.getText().toString());
        assertEquals(View.VISIBLE, other.findViewById(R.id.profile_other_tab_layout).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.profile_tab_layout).getVisibility());

        RecyclerView rv = other.findViewById(R.id.rv_list);
        // findViewHolderForAdapterPosition returns null for an item with no bound view, so the
        // list is scrolled there and given time to lay it out first.
        rv.scrollToPosition(1);
        host.idle(500);
        assertEquals(2, rows(other));
        // Adapter position 1 must hold second, the later replay, so that is the id the play intent
        // has to carry.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), play.getComponent().getClassName());
        NewLiveForm form = (NewLiveForm) play.getSerializableExtra(LivePlayActivity.EXTRA_LIVE_FORM);
        assertEquals(second, form.getId());
    }

    @Test
    public void ownUidShowsOwnProfileWithoutFollowButton() throws Exception {
        LoginForm me = Accounts.loginApp(app, "13900000311", "Ivy");
        replay(me, "my show");
        AppHost host = new AppHost(TokenService.class);
        // The same starter given the signed-in user's own uid must show the own-profile variant.
        Activity a = open(host, uid(me));
        assertTrue(host.waitFor(() -> text(a.getWindow().getDecorView(), "Ivy") != null && rows(a) == 1, 5000));
        // On one's own profile the follow button is hidden and the own tab layout replaces the
        // other-user one.
        assertEquals(View.GONE, a.findViewById(R.id.btn_follow).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.profile_tab_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.profile_other_tab_layout).getVisibility());
    }
}
