/*
 * Robolectric test that the coin pick-up screen shows the award, lets it be claimed once, and
 * credits it on the server. The account is logged in through Accounts before launch, so the
 * screen's requests through TokenService carry its token.
 */
package com.duanqu.qupai.live.ui.home;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuCoinPickUpActivityTest {

    @Test
    public void claimTheAwardOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = Accounts.loginApp(app, "13900140001", "claimer").getUser().getToken();
        AppHost host = new AppHost(TokenService.class);
        QuCoinPickUpActivity a = host.launch(QuCoinPickUpActivity.class, new Intent(app, QuCoinPickUpActivity.class));
        TextView title = (TextView) a.findViewById(R.id.coin_num_tv_title);
        TextView coins = (TextView) a.findViewById(R.id.coin_num_tv);
        Button pick = (Button) a.findViewById(R.id.send_mission);
        String fifty = String.format(a.getString(R.string.got_pick_num), 50);
        // The award text is the got_pick_num format filled in with 50; the test waits for it
        // because the screen loads it asynchronously.
        assertTrue(host.waitFor(() -> fifty.equals(coins.getText().toString()), 5000));
        assertEquals(a.getString(R.string.no_receive_title), title.getText().toString());
        assertTrue(pick.isEnabled());

        // Claiming keeps the amount shown but switches the title and the button to their done
        // state. The button is also disabled, so the screen allows no second claim.
        a.findViewById(R.id.coin_num_layout).performClick();
        assertTrue(host.waitFor(() -> a.getString(R.string.received_title).equals(title.getText().toString()), 5000));
        assertEquals(fifty, coins.getText().toString());
        assertEquals(a.getString(R.string.pick_num_done), pick.getText().toString());
        assertFalse(pick.isEnabled());
        // The balance read back from the server is asserted at 150 qubi, with the 50 claimed added
        // to what the account already held.
        assertEquals(150, JSON.parseObject(Accounts.call("/payment/account", token).getString("data")).getLongValue("qubi"));
    }
}
