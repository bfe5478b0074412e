/*
 * Robolectric tests of the income screen and the screens it opens to exchange qudou for coins or
 * to claim a red packet. anchorWithQudou gives a new account a qudou balance through server calls
 * alone. openIncome signs that account in and launches the income screen with the balance as an
 * extra, and openExchange and tapOption drive the exchange list. JUnit builds a new instance for
 * each test, so each test gets a fresh host, and tearDown finishes its activities.
 */
package com.duanqu.qupai.live.ui.recharge;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost(TokenService.class);

    @After
    public void tearDown() {
        host.finishAll();
    }

    /** The user earns qudou as an anchor does: a viewer pays a mission of that many coins, the anchor completes it
     *  and ends the live. */
    private static String anchorWithQudou(String phone, long qudou) throws Exception {
        String anchor = Accounts.register(phone, "anchor").getUser().getToken();
        // The viewer's phone is "139", then characters 3 to 9 of the anchor's phone, then 9; for
        // these phones that is the anchor's first ten digits followed by 9, so anchors differing
        // only in the last digit share one viewer.
        String viewer = Accounts.register("139" + phone.substring(3, 10) + "9", "viewer").getUser().getToken();
        long live = data(Accounts.call("/create", anchor, "liveDesc", "income")).getLongValue("id");
        // The viewer pays qudou coins for the mission; accepting and completing it turns them into
        // the anchor's qudou, 60 into 60 in the first test.
        long mission = data(Accounts.call("/mission/publish", viewer, "liveId", "" + live, "taskId", "1",
                "taskType", "0", "location", "0", "description", "", "qubi", "" + qudou)).getLongValue("id");
        Accounts.call("/mission/accept", anchor, "missionId", "" + mission);
        Accounts.call("/mission/complete", anchor, "missionId", "" + mission);
        Accounts.call("/cancel", anchor, "liveId", "" + live); // the live ends; other tests' lists stay as they were
        return anchor;
    }

    /**
     * Parses the envelope's data string; unlike ProfileTestSupport.data it does not look at the
     * response code.
     */
    private static JSONObject data(JSONObject envelope) {
        return JSON.parseObject(envelope.getString("data"));
    }

    /**
     * The income screen shows the balance from the extra, so incomeShowsTenQudouAsOneYuan needs no
     * server qudou at all.
     */
    private IncomeActivity openIncome(String phone, long qudou) throws Exception {
        Accounts.loginApp(app, phone, "anchor");
        // the intent IncomeActivity.start sends from the profile page
        IncomeActivity a = host.launch(IncomeActivity.class,
                new Intent(app, IncomeActivity.class).putExtra("extra_qu_dou_number", qudou));
        host.idle(300);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private ExchangeQuCoinActivity openExchange(IncomeActivity income) {
        income.findViewById(R.id.exchange_qu_coin_btn).performClick();
        host.idle(300);
        ExchangeQuCoinActivity ex = (ExchangeQuCoinActivity) host.current();
        RecyclerView rv = (RecyclerView) ex.findViewById(R.id.rv_recycler_view);
        // At least five options must load; the idle that follows lets the rows finish binding so
        // tapOption finds their buttons.
        assertTrue(host.waitFor(() -> rv.getAdapter().getItemCount() >= 5, 5000));
        host.idle(200);
        return ex;
    }

    /** Taps the exchange button of the option at the given row (its tag holds the row). */
    private static void tapOption(ExchangeQuCoinActivity ex, int row) {
        RecyclerView rv = (RecyclerView) ex.findViewById(R.id.rv_recycler_view);
        // Only rows currently laid out are searched; an option outside them fails with the error
        // below.
        for (int k = 0; k < rv.getChildCount(); k++) {
            View b = rv.getChildAt(k).findViewById(R.id.tv_qudou);
            // Comparing through Integer.valueOf(row).equals keeps rows with no tag from matching.
            if (b != null && Integer.valueOf(row).equals(b.getTag())) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no option row " + row);
    }

    @Test
    public void exchangeQudouForCoinsUpdatesBothBalances() throws Exception {
        String token = anchorWithQudou("13900130001", 60);
        IncomeActivity income = openIncome("13900130001", 60);
        assertEquals("60", text(income, R.id.tv_qudou));
        // Ten qudou make one yuan, shown with two decimals: 60 gives 6.00.
        assertEquals("6.00", text(income, R.id.tv_money));

        ExchangeQuCoinActivity ex = openExchange(income);
        assertEquals("60", text(ex, R.id.tv_balance));
        tapOption(ex, 1); // 50 qudou -> 50 coins
        // 60 minus the 50 exchanged leaves 10 on screen.
        assertTrue(host.waitFor(() -> "10".equals(text(ex, R.id.tv_balance)), 5000));
        assertEquals(ex.getString(R.string.exchange_success), ShadowToast.getTextOfLatestToast());
        JSONObject account = data(Accounts.call("/payment/account", token));
        assertEquals(10, account.getLongValue("qudou"));
        // The coins rise from 100, the balance a new account holds, to 150.
        assertEquals(150, account.getLongValue("qubi"));

        ex.findViewById(R.id.back_btn).performClick();
        assertTrue(ex.isFinishing());
        // Hands the exchange screen's result code and intent to the income screen, as a return to
        // it would; the income screen takes the new balance of 10 from them.
        shadowOf(income).receiveResult(ex.getIntent(), shadowOf(ex).getResultCode(), shadowOf(ex).getResultIntent());
        assertEquals("10", text(income, R.id.tv_qudou));
        assertEquals("1.00", text(income, R.id.tv_money));
    }

    @Test
    public void aSecondExchangeIsOfferedTheBalanceLeftByTheFirst() throws Exception {
        anchorWithQudou("13900130015", 60); // a viewer of its own pays, the one of the tests above has spent its coins
        IncomeActivity income = openIncome("13900130015", 60);
        ExchangeQuCoinActivity ex = openExchange(income);
        tapOption(ex, 1); // 50 qudou -> 50 coins
        assertTrue(host.waitFor(() -> "10".equals(text(ex, R.id.tv_balance)), 5000));
        ex.findViewById(R.id.back_btn).performClick();
        shadowOf(income).receiveResult(ex.getIntent(), shadowOf(ex).getResultCode(), shadowOf(ex).getResultIntent());

        // A second exchange screen opened from the updated income screen must start from 10, not
        // from the launch extra of 60.
        assertEquals("10", text(openExchange(income), R.id.tv_balance));
    }

    @Test
    public void exchangeAboveTheBalanceIsRefused() throws Exception {
        String token = anchorWithQudou("13900130002", 20);
        ExchangeQuCoinActivity ex = openExchange(openIncome("13900130002", 20));
        tapOption(ex, 1); // 50 qudou
        // 20 qudou can't cover the 50 option, so the not-enough toast appears and both the screen
        // and the server keep 20.
        assertTrue(host.waitFor(() -> ex.getString(R.string.live_balance_not_enough).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("20", text(ex, R.id.tv_balance));
        assertEquals(20, data(Accounts.call("/payment/account", token)).getLongValue("qudou"));
    }

    @Test
    public void incomeShowsTenQudouAsOneYuan() throws Exception {
        // 25 gives 2.50, 7 gives 0.70 and 0 gives 0.00; the same account is reopened for each.
        assertEquals("2.50", text(openIncome("13900130003", 25), R.id.tv_money));
        assertEquals("0.70", text(openIncome("13900130003", 7), R.id.tv_money));
        assertEquals("0.00", text(openIncome("13900130003", 0), R.id.tv_money));
    }

    @Test
    public void redPacketOpensTheAlipayLink() throws Exception {
        IncomeActivity income = openIncome("13900130004", 0);
        income.findViewById(R.id.exchange_red_packet_btn).performClick();
        host.idle(200);
        Activity red = host.current();
        assertEquals(ExchangeRedPacketActivity.class, red.getClass());

        red.findViewById(R.id.focus_btn).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The focus button starts a view intent for an external link; only its action and host are
        // checked.
        assertEquals("ds.alipay.com", view.getData().getHost());
    }
}
