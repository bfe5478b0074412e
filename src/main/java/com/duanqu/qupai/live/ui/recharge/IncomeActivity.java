/*
 * Shows the user's qudou balance with its money value and links to the two exchange screens. The
 * balance arrives as a long extra on the launching intent, and that intent also stores the balance
 * afterwards: updateBalance writes the new value back into it so a later tap passes the current
 * figure to ExchangeQuCoinActivity. That screen is started for result with REQUEST_EXCHANGE_CODE,
 * and onActivityResult reads the returned int balance and redraws both text views.
 */
package com.duanqu.qupai.live.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;

import java.text.DecimalFormat;

public class IncomeActivity extends BaseActivity {
    /**
     * Public because ExchangeQuCoinActivity returns its result under this key.
     */
    public static final String EXTRA_QU_DOU_NUMBER = "extra_qu_dou_number";

    private static final int REQUEST_EXCHANGE_CODE = 0x10;

    protected Toolbar  mToolBar;
    private TextView   mTvQudou;
    private TextView   mTvMoney;

    public static void start(Context context, long quDou) {
        Intent intent = new Intent(context, IncomeActivity.class);
        intent.putExtra(EXTRA_QU_DOU_NUMBER, quDou);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        FontUtil.applyFontByContentView(this, R.layout.activity_my_income);
        this.mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.mToolBar);
        initActionbar();
        initView();
    }

    private void initView() {
        mTvQudou = (TextView) findViewById(R.id.tv_qudou);
        mTvMoney = (TextView) findViewById(R.id.tv_money);
        // A missing extra is treated as a balance of 0.
        long qudouNum = getIntent().getLongExtra(IncomeActivity.EXTRA_QU_DOU_NUMBER, 0);
        mTvQudou.setText(String.valueOf(qudouNum));
        mTvMoney.setText(exchangeQudouToMoney(qudouNum));

        Button mRedPacketBtn = (Button) findViewById(R.id.exchange_red_packet_btn);
        mRedPacketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(IncomeActivity.this).sendEvent("me_revenue_withdraw");
                ExchangeRedPacketActivity.start(IncomeActivity.this);
            }
        });
        Button mQuCoinBtn = (Button) findViewById(R.id.exchange_qu_coin_btn);
        mQuCoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(IncomeActivity.this).sendEvent("me_revenue_exchange");
                // Reads the activity intent, which updateBalance keeps in step with the text
                // views.
                long qudouNum = getIntent().getLongExtra(EXTRA_QU_DOU_NUMBER, 0);
                ExchangeQuCoinActivity.start(IncomeActivity.this, qudouNum, REQUEST_EXCHANGE_CODE);
            }
        });
    }

    /**
     * Divides by 10 and keeps two decimals, e.g. 25 qudou gives 2.5f and "2.50"; zero or negative
     * input returns "0.00" without formatting.
     */
    private String exchangeQudouToMoney(long qudou) {
        String money = "0.00";
        if (qudou > 0) {
            // The cast to float comes before the division, so 25 / 10 gives 2.5 instead of 2.
            float tempMoney = (float)qudou / 10;
            DecimalFormat format = new DecimalFormat("0.00");
            money = format.format(tempMoney);
        }
        return money;
    }

    private void updateBalance(int qudou) {
        // Stored as a long because the extra is read with getLongExtra, which returns its default
        // for a value stored as an int.
        getIntent().putExtra(EXTRA_QU_DOU_NUMBER, (long) qudou);
        mTvQudou.setText(String.valueOf(qudou));
        mTvMoney.setText(exchangeQudouToMoney(qudou));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ExchangeQuCoinActivity sets RESULT_OK with data whenever it closes through its back
        // handling, so every such return refreshes the balance.
        if (requestCode == REQUEST_EXCHANGE_CODE && resultCode == RESULT_OK && data != null) {
            // Read as an int because the exchange screen puts an int, while the launching intent
            // holds a long.
            int qudou = data.getIntExtra(EXTRA_QU_DOU_NUMBER, 0);
            updateBalance(qudou);
        }
    }

    private void initActionbar() {
        final View actionBarView = this.mToolBar.findViewById(R.id.my_income_actionbar_layout);
        final ImageView backBtn = (ImageView) actionBarView.findViewById(R.id.back_btn);
        final TextView title = (TextView) actionBarView.findViewById(R.id.title_tv);
        final TextView exchangeRecord = (TextView) actionBarView.findViewById(R.id.edit_tv);
        // The exchange-record link has its text set but is kept hidden.
        exchangeRecord.setVisibility(View.GONE);
        exchangeRecord.setText(getString(R.string.exchange_record));
        title.setText(getString(R.string.income_management));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Closes without setting a result.
               finish();
            }
        });
    }
}
