/*
 * Robolectric tests of the signed-in user's own profile screen, reached as a user would through
 * the home screen's profile button. Accounts builds the users and their relations on the server
 * first, then an AppHost runs the activities. openProfile is the common entry, and each test waits
 * for the balance text "100" so the profile data is on screen before anything is read. Navigation
 * is checked through started(), so each tap and its check must stay in step.
 */
package com.duanqu.qupai.live.ui.profile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.home.LiveHomeActivity;
import com.duanqu.qupai.live.ui.message.MessageActivity;
import com.duanqu.qupai.live.ui.recharge.IncomeActivity;
import com.duanqu.qupai.live.ui.recharge.RechargeActivity;
import com.duanqu.qupai.live.ui.setting.SettingActivity;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubhost.AppHost;

import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.tap;
import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.text;
import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.token;
import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * The Robolectric application: loginApp signs it in, and its shadow records the activity
     * starts that started() reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity openProfile(AppHost host, String nick) {
        Activity home = host.launch(LiveHomeActivity.class, null);
        home.findViewById(R.id.btn_profile).performClick();
        // Both checks are needed: the profile can be in front before its data arrives, and the
        // nickname appears only once the user's info has loaded.
        assertTrue(host.waitFor(() -> host.current() instanceof ProfileActivity
                && text(host.current().getWindow().getDecorView(), nick) != null, 5000));
        return host.current();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls give successive
     * starts; a tap that starts nothing would make the next check read a later intent or null.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void homeProfileButtonShowsOwnCountsAndCoins() throws Exception {
        LoginForm me = Accounts.loginApp(app, "13900000101", "Alice");
        LoginForm bob = Accounts.register("13900000102", "Bob");
        // Bob follows Alice on the server, so Alice should show 0 follows and 1 fan.
        Accounts.call("/home/follow", token(bob), "uid", String.valueOf(uid(me)));
        AppHost host = new AppHost(TokenService.class);

        Activity profile = openProfile(host, "Alice");
        // "100" is the coin balance a new account shows; once it is on screen the account data has
        // loaded.
        assertTrue(host.waitFor(() -> text(profile.getWindow().getDecorView(), "100") != null, 5000));

        String screen = AppHost.describe(profile);
        // The ID line uses a full-width colon, as the screen renders it; the whole screen text is
        // the failure message.
        assertTrue(screen, screen.contains("ID：" + uid(me)));
        View tabs = profile.findViewById(R.id.profile_tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // num_clickable_text1 holds the follow count (Alice follows nobody) and num_clickable_text
        // the fan count (Bob).
        assertEquals("0", ((TextView) tabs.findViewById(R.id.num_clickable_text1)).getText().toString());
        assertEquals("1", ((TextView) tabs.findViewById(R.id.num_clickable_text)).getText().toString());
        // The follow button is hidden on one's own profile.
        assertEquals(View.GONE, profile.findViewById(R.id.btn_follow).getVisibility());
    }

    @Test
    public void menuRowsOpenTheirScreens() throws Exception {
        LoginForm me = Accounts.loginApp(app, "13900000111", "Carol");
        AppHost host = new AppHost(TokenService.class);
        Activity profile = openProfile(host, "Carol");
        assertTrue(host.waitFor(() -> text(profile.getWindow().getDecorView(), "100") != null, 5000));

        // tap climbs from the matching text to the nearest view with a click listener, so a label
        // inside a menu row clicks the row.
        tap(profile, "我的直播");
        assertEquals(HistoricalLiveListActivity.class.getName(), started().getComponent().getClassName());
        tap(profile, "设置");
        assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
        tap(profile, "消息");
        assertEquals(MessageActivity.class.getName(), started().getComponent().getClassName());

        tap(profile, "余额");
        Intent recharge = started();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        // The balance row passes the shown coin count on, 100 here; -1 would mean the extra was
        // missing.
        assertEquals(100L, recharge.getLongExtra("extra_qu_coin_number", -1));
        tap(profile, "收益");
        assertEquals(IncomeActivity.class.getName(), started().getComponent().getClassName());

        View tabs = profile.findViewById(R.id.profile_tab_layout);
        tabs.findViewById(R.id.follow_item).performClick();
        Intent follow = started();
        assertEquals(RelationListActivity.class.getName(), follow.getComponent().getClassName());
        // Both relation tabs open the same list activity; only the type extra tells them apart,
        // with 0 as the absent default.
        assertEquals(RelationListActivity.RELATION_TYPE_FOLLOW, follow.getIntExtra(RelationListActivity.EXTRA_RELATION_TYPE, 0));
        tabs.findViewById(R.id.fans_item).performClick();
        assertEquals(RelationListActivity.RELATION_TYPE_FANS, started().getIntExtra(RelationListActivity.EXTRA_RELATION_TYPE, 0));

        // ivRight is the edit button; it hands the current nickname and gender to the editor, with
        // -1 marking a missing gender.
        profile.findViewById(R.id.ivRight).performClick();
        Intent edit = started();
        assertEquals(UserInfoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Carol", edit.getStringExtra(UserInfoEditActivity.EXTRA_NICKNAME));
        assertEquals(1, edit.getIntExtra(UserInfoEditActivity.EXTRA_GENDER, -1));
    }

    @Test
    public void unreadBadgeShowsTheCountAndCapsAt99Plus() throws Exception {
        LoginForm me = Accounts.loginApp(app, "13900000121", "Dora");
        LoginForm fan = Accounts.register("13900000122", "Fan");
        String them = String.valueOf(uid(me));
        // 98 rounds of follow and unfollow leave 98 unread items, which the badge still shows as a
        // plain number.
        for (int k = 0; k < 98; k++) {
            Accounts.call("/home/follow", token(fan), "uid", them);
            Accounts.call("/home/unfollow", token(fan), "uid", them);
        }
        AppHost host = new AppHost(TokenService.class);
        Activity profile = openProfile(host, "Dora");
        assertTrue(host.waitFor(() -> text(profile.getWindow().getDecorView(), "98") != null, 5000));

        Accounts.call("/home/follow", token(fan), "uid", them);
        // Advances the main looper's clock by ten seconds so work posted to it with a delay runs
        // before the wait starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The 99th unread item turns the badge into "99+" instead of the number.
        assertTrue(host.waitFor(() -> text(profile.getWindow().getDecorView(), "99+") != null, 5000));
        assertNotNull(text(profile.getWindow().getDecorView(), "99+"));
    }
}
