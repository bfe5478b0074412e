/*
 * Robolectric tests of the coin recharge screen with Alipay and WeChat payment. Global switches
 * shape each run. PaidCashier.install makes the Alipay step report a payment, and without it the
 * payment ends unpaid. The wechat.installed system property makes WeChat count as installed.
 * tearDown undoes both, so later tests start from the unpaid, no-WeChat case. open signs a payer
 * in and launches the screen with the intent extras the app sends, and serverQubi reads the coin
 * balance back from the server.
 */
package com.duanqu.qupai.live.ui.recharge;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alipay.sdk.app.PaidCashier;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost(TokenService.class);

    @After
    public void tearDown() {
        PaidCashier.restore();
        System.clearProperty("wechat.installed");
        host.finishAll();
    }

    private RechargeActivity open(String phone, long coins, boolean fromLive) throws Exception {
        // The nickname is "payer" plus the phone's last four digits.
        Accounts.loginApp(app, phone, "payer" + phone.substring(7));
        // the intent RechargeActivity.start sends from the profile page or a live
        Intent i = new Intent(app, RechargeActivity.class)
                .putExtra("extra_qu_coin_number", coins).putExtra("extra_charge_from_live", fromLive);
        RechargeActivity a = host.launch(RechargeActivity.class, i);
        // Gives the price list and the balance time to load.
        host.idle(500);
        return a;
    }

    private static void tapPrice(RechargeActivity a, int row) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_recharge);
        // row counts laid-out children, so it reaches only options on screen.
        rv.getChildAt(row).findViewById(R.id.btn_price).performClick();
    }

    private static String balance(RechargeActivity a) {
        return ((TextView) a.findViewById(R.id.tv_qu_coin_num)).getText().toString();
    }

    private static long serverQubi(String phone) throws Exception {
        // Gets a token for the phone through Accounts.register and reads the qubi field of
        // /payment/account.
        LoginForm f = Accounts.register(phone, "x");
        return Accounts.call("/payment/account", f.getUser().getToken()).getJSONObject("data").getLongValue("qubi");
    }

    @Test
    public void alipayRechargeEndsUnpaidAndTheBalanceStays() throws Exception {
        RechargeActivity a = open("13900120001", 100, false);
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_recharge);
        // Six price options; the first buys 60 coins.
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals("60", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_qu_coin_num)).getText().toString());

        tapPrice(a, 0);
        assertTrue(host.waitFor(() -> a.getString(R.string.recharge_cancel).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A cancelled payment leaves 100 both on screen and on the server.
        assertEquals("100", balance(a));
        assertEquals(100, serverQubi("13900120001"));
    }

    @Test
    public void paidAlipayRechargeIsCheckedAndShowsTheNewBalance() throws Exception {
        PaidCashier.install();
        RechargeActivity a = open("13900120002", 0, true);
        // The extra says 0 coins, yet the screen shows 100, so it loads the balance from the
        // server.
        assertTrue(host.waitFor(() -> "100".equals(balance(a)), 5000));

        tapPrice(a, 0);
        // 100 plus the first option's 60 gives 160, on screen and on the server.
        assertTrue(host.waitFor(() -> "160".equals(balance(a)), 5000));
        assertEquals(a.getString(R.string.recharge_success), ShadowToast.getTextOfLatestToast());
        assertEquals(160, serverQubi("13900120002"));
    }

    @Test
    public void weChatRechargeSendsThePayRequestAndEndsUnpaid() throws Exception {
        System.setProperty("wechat.installed", "true");
        RechargeActivity a = open("13900120003", 100, false);
        a.findViewById(R.id.cb_wechat_pay).performClick();

        // Option row 1 is paid through WeChat. The logs must show the init request with
        // totalFee=3000.0 and a pay request sent with a prepay id. No payment comes back, so the
        // balance stays 100.
        tapPrice(a, 1);
        assertTrue(host.waitFor(() -> a.getString(R.string.recharge_cancel).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(l -> l.msg.startsWith("pay request sent, prepayId=wx")));
        assertTrue(ShadowLog.getLogsForTag("HttpClient").stream()
                .anyMatch(l -> l.msg.contains("/payment/recharge/init/wechat?") && l.msg.contains("totalFee=3000.0")));
        assertEquals("100", balance(a));
        assertEquals(100, serverQubi("13900120003"));
    }

    @Test
    public void weChatRechargeWithoutWeChatShowsTheNotice() throws Exception {
        RechargeActivity a = open("13900120004", 100, false);
        // Without the property WeChat counts as absent, so choosing it and then a price shows a
        // dialog under the tag showPaySuccess carrying the not-installed notice.
        a.findViewById(R.id.cb_wechat_pay).performClick();

        tapPrice(a, 0);
        host.idle(300);
        DialogFragment d = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("showPaySuccess");
        assertTrue(d != null && d.isAdded());
        assertEquals(a.getString(R.string.uninstall_weChat_notice),
                ((TextView) d.getView().findViewById(R.id.tv_message)).getText().toString());
    }
}
