/*
 * Screen where the user sees a coin award and collects it. onCreate loads the award with
 * AwardDisplayLoader and shows it through setCoinView. A tap on the coin area, while the button is
 * enabled, sends AwardReceivedLoader. When that request succeeds, the view is redrawn as received,
 * using the amount remembered from the display load. Both requests wait until the token manager
 * exists, and onStop cancels whichever loaders were created.
 */
package com.duanqu.qupai.live.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.PaymentAwardForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.AwardDisplayLoader;
import com.duanqu.qupai.live.dao.http.loader.AwardReceivedLoader;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.FontUtil;

public class QuCoinPickUpActivity extends BaseActivity {
    private AwardDisplayLoader displayLoader;
    private AwardReceivedLoader receivedLoader;
    protected Toolbar mToolBar;
    private TextView mTvTitle,mTvCoinNum;
    private ImageView mIvReceived;
    private Button mPickUpBtn;
    private FrameLayout mPickLayout;
    private TokenClient mTokenClient;
    /**
     * Filled from the display response and reused to redraw the received state, since the receive
     * response body is not read.
     */
    private int mPickUpCoin;

    public static void start(Context context){
        Intent i = new Intent(context,QuCoinPickUpActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_payment);
        mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);

        // Must be set before initData, which checks its token manager.
        mTokenClient = getTokenClient();
        initActionbar();
        initView();
        initData(true);
    }

    private void initView(){
        mTvTitle = (TextView)findViewById(R.id.coin_num_tv_title);
        mTvCoinNum = (TextView)findViewById(R.id.coin_num_tv);
        mIvReceived = (ImageView)findViewById(R.id.coin_num_pick);
        mPickUpBtn = (Button)findViewById(R.id.send_mission);
        mPickLayout = (FrameLayout)findViewById(R.id.coin_num_layout);
        mPickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button in the received state also blocks further receive requests
                // from taps on this layout.
                if(mPickUpBtn.isEnabled()){
                    initData(false);
                }
            }
        });
    }

    /**
     * The amount text is set first in both states; the received flag then switches the title, the
     * activated styling, the marker image and the button's enabled state.
     */
    private void setCoinView(PaymentAwardForm form){
        mTvCoinNum.setText(String.format(getString(R.string.got_pick_num),form.getQubi()));
        if(form.isReceived()){
            mTvTitle.setText(getString(R.string.received_title));
            mTvCoinNum.setActivated(true);
            mIvReceived.setVisibility(View.VISIBLE);
            mPickUpBtn.setActivated(true);
            mPickUpBtn.setText(getString(R.string.pick_num_done));
            mPickUpBtn.setEnabled(false);
        } else {
            mTvTitle.setText(getString(R.string.no_receive_title));
            mTvCoinNum.setActivated(false);
            mIvReceived.setVisibility(View.GONE);
            mPickUpBtn.setActivated(false);
            mPickUpBtn.setEnabled(true);
        }
    }

    /**
     * If no token manager exists yet, the request is queued until one becomes available; otherwise
     * it runs at once. display picks the initial award load (true) or the receive request (false).
     */
    private void initData(final boolean display){
        if(mTokenClient.getTokenManager() == null){
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    if(display){
                        loadDisplayData();
                    } else {
                        loadReceivedData();
                    }
                }
            });
        } else {
            if(display){
                loadDisplayData();
            } else {
                loadReceivedData();
            }
        }
    }

    private void loadDisplayData(){
        // A new loader is built on each call, and the field keeps only the latest one so onStop
        // can cancel it.
        displayLoader = new AwardDisplayLoader(mTokenClient, LiveHttpConfig.getInstance(QuCoinPickUpActivity.this));
        displayLoader.init(displayListener, null, null);
        displayLoader.reload();
    }

    private void loadReceivedData(){
        receivedLoader = new AwardReceivedLoader(mTokenClient, LiveHttpConfig.getInstance(QuCoinPickUpActivity.this));
        receivedLoader.init(receivedListener, null, null);
        receivedLoader.reload();
    }

    private LoadListener displayListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object obj, int responseCode, DataLoader.LoadType loadType) {
            // A null result leaves the screen unchanged and mPickUpCoin at its previous value.
            if(obj != null){
                PaymentAwardForm form = (PaymentAwardForm)obj;
                mPickUpCoin = form.getQubi();
                setCoinView(form);
            }
        }

        @Override
        public void onLoadError(int errCode, Object errMsg, DataLoader.LoadType loadType) {

        }
    };

    private LoadListener receivedListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object obj, int responseCode, DataLoader.LoadType loadType) {
            // Any completed receive request shows the received state with the earlier amount, e.g.
            // 20 stays 20.
            PaymentAwardForm form = new PaymentAwardForm();
            form.setReceived(true);
            form.setQubi(mPickUpCoin);
            setCoinView(form);
        }

        @Override
        public void onLoadError(int errCode, Object errMsg, DataLoader.LoadType loadType) {

        }
    };

    @Override
    public void onStop(){
        super.onStop();
        // Each loader is created only on first use, hence the null checks.
        if(displayLoader != null){
            displayLoader.cancel();
        }
        if(receivedLoader != null){
            receivedLoader.cancel();
        }
    }


    private void initActionbar(){
        View mActionBar = mToolBar.findViewById(R.id.toolbar_in);
        ImageView backImg = (ImageView)mActionBar.findViewById(R.id.topbar_left);
        TextView title = (TextView)mActionBar.findViewById(R.id.topbar_text);
        title.setText(getString(R.string.pick_coin_title));
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
