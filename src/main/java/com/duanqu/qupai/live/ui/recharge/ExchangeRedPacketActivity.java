/*
 * Plain screen with a back button and one button that hands a fixed URL to the system through an
 * ACTION_VIEW intent, so whichever installed app claims the link opens it. start launches it
 * without asking for a result, and it holds no state apart from its toolbar.
 */
package com.duanqu.qupai.live.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;

public class ExchangeRedPacketActivity extends BaseActivity {
    protected Toolbar mToolBar;

    /**
     * Uses startActivity, so nothing is returned to the caller when this screen closes.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ExchangeRedPacketActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        FontUtil.applyFontByContentView(this, R.layout.activity_red_packet_exchange_red_packet);
        this.mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.mToolBar);
        initActionbar();
        initView();
    }

    private void initView() {
        Button mFocusBtn = (Button) findViewById(R.id.focus_btn);
        mFocusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://ds.alipay.com/?from=mobilecodec&scheme=alipayqr%3A%2F%2Fplatformapi%2Fstartapp%3FsaId%3D10000007%26clientVersion%3D3.7.0.0718%26qrcode%3Dhttps%253A%252F%252Fqr.alipay.com%252FYOUR_QR_CODE_ID%253F_s%253Dweb-other";
                // Uri.parse keeps the percent-escaped query exactly as written, and the system
                // picks the activity that handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // If no installed app handles the link, startActivity throws
                // ActivityNotFoundException, which propagates from this click handler.
                v.getContext().startActivity(intent);
            }
        });
    }

    private void initActionbar() {
        // Looks up a different action bar layout id from the other screens in this package.
        final View actionBarView = this.mToolBar.findViewById(R.id.apply_actionbar_layout);
        final ImageView backBtn = (ImageView) actionBarView.findViewById(R.id.back_btn);
        final TextView title = (TextView) actionBarView.findViewById(R.id.title_tv);
        title.setText(getString(R.string.extract_red_packets));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without setting a result.
                ExchangeRedPacketActivity.this.finish();
            }
        });
    }
}
