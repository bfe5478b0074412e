/*
 * Shows a recharge screen: a list of coin packages with prices, two mutually exclusive payment
 * checkboxes, and the current coin balance. The balance starts from the launching intent. When the
 * screen was opened from live, the balance is fetched again through a payment-account loader once
 * a token manager exists. RechargeIntermediary renders the packages, starts purchases and tracks
 * each price, and its PaymentListener callbacks come back here. A reported success triggers a
 * server check of the recharge, and that result updates the balance. The selected payment mode is
 * kept both in mCurrentPayment and in the intermediary, and the checkbox handlers update the two
 * together.
 */
package com.duanqu.qupai.live.ui.recharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.live.dao.bean.AlipayCheckForm;
import com.duanqu.qupai.live.dao.bean.PaymentAccountForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.PaymentAccountLoader;
import com.duanqu.qupai.live.dao.http.loader.PaymentCheckLoader;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.utils.ToastUtil;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值页面
 */
public class RechargeActivity extends BaseActivity implements View.OnTouchListener{

    protected Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    private TextView mTvQuCoinNum;
    private CheckBox mCbWechat;
    private CheckBox mCbAlipay;
    private RecyclerViewHeaderFooterAdapter mAdapter;
    private RechargeIntermediary mIntermediary;
    /**
     * Parallel to prices: index i of each array describes the same package, and both are handed as
     * they are to the intermediary.
     */
    private int[] quCoinNum;
    private int[] prices;
    private static final String EXTRA_QU_COIN_NUMBER = "extra_qu_coin_number";
    private static final String EXTRA_CHARGE_FROM_LIVE = "extra_charge_from_live";
    public static final int PAYMENT_ALIPAY = 1;
    public static final int PAYMENT_WECHAT = 2;
    /**
     * Mirrors the mode given to the intermediary; payFailed reads it to decide which result codes
     * count as a failure.
     */
    private int mCurrentPayment = PAYMENT_ALIPAY;
    private PaymentCheckLoader mLoader;
    private TokenClient mTokenClient;
    private PaymentAccountLoader paymentLoader;

    /**
     * The balance travels as a long and is read back with getLongExtra, which gives 0 when the
     * extra is absent.
     */
    public static void start(Context mContext,long coinNum, boolean fromLive) {
        Intent intent = new Intent(mContext, RechargeActivity.class);
        intent.putExtra(EXTRA_QU_COIN_NUMBER,coinNum);
        intent.putExtra(EXTRA_CHARGE_FROM_LIVE,fromLive);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_recharge);
        mToolBar = (Toolbar) findViewById(R.id.live_toolbar);
        setSupportActionBar(mToolBar);
        mTokenClient = getTokenClient();
        // Order matters: initResource must run before initView, which passes the loaded arrays to
        // the intermediary, and initView must run before initPayment, whose checkbox handlers call
        // the intermediary.
        initActionbar();
        initNoticeText();
        initResource();
        initView();
        initPayment();
        //从直播页面进入时 重新加载趣币余额
        if (getIntent().getBooleanExtra(EXTRA_CHARGE_FROM_LIVE,false)) {
            // The account loader needs the token manager, so when it is not ready yet the fetch
            // waits until the base activity reports it available.
            if (mTokenClient.getTokenManager() == null) {
                registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                    @Override
                    public void onTokenManagerAvailable() {
                        initPayMentLoader();
                    }
                });
            } else {
                initPayMentLoader();
            }
        }
    }

    /**
     * 初始化底部提示容器
     */
    private void initNoticeText() {
        //初始化温馨提示文字
        TextView mTvNotice = (TextView) findViewById(R.id.tv_recharge_notice);
        String noticeStr = getResources().getString(R.string.receive_diamond_notice);
        // The colored ranges are fixed character offsets: the first four characters and everything
        // from index 10 on share one color, and characters 4 to 9 get another. The string must
        // hold at least 10 characters, since setSpan rejects ranges past the end.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(noticeStr);
        stringBuilder.setSpan(new ForegroundColorSpan(Color.argb(255,104,102,111)),
                0,4,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(Color.argb(255,123,134,252)),
                4,10,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(Color.argb(255,104,102,111)),
                10,stringBuilder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvNotice.setText(stringBuilder);
    }

    private void initResource() {
        quCoinNum = getResources().getIntArray(R.array.qubi_arr);
        prices = getResources().getIntArray(R.array.price_arr);
    }

    private void initView() {
        mTvQuCoinNum = (TextView) findViewById(R.id.tv_qu_coin_num);
        long coinNum = getIntent().getLongExtra(EXTRA_QU_COIN_NUMBER, 0);
        mTvQuCoinNum.setText(String.valueOf(coinNum));
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_recharge);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The intermediary drives the list rows and launches payments; the listener below receives
        // their outcomes.
        mIntermediary = new RechargeIntermediary(mTokenClient,this,quCoinNum,prices);
        //设置默认的支付方式
        mIntermediary.setPaymentMode(PAYMENT_ALIPAY);
        mIntermediary.setListener(new PaymentListener() {
            // Runs after a payment reports success. It sends one success event, the live event
            // when opened from live and otherwise a per-price event, then asks the server to
            // confirm the recharge.
            @Override
            public void checkPayResult(long rechargeId) {
                //充值成功 友盟统计
                if (getIntent().getBooleanExtra(EXTRA_CHARGE_FROM_LIVE,false)) {
                    UmengTrackingAgent.getInstance(RechargeActivity.this).sendEvent("live_mission_charge_ok");
                } else {
                    mIntermediary.umengTrackingSuccess();
                }
                checkPayment(rechargeId);
            }

            // Failure tracking depends on the current mode. For Alipay, result codes 6001 and 8000
            // send nothing and any other code sends a failure event; for WeChat, only -1 sends
            // one.
            @Override
            public void payFailed(int resultCode) {
                //充值失败 友盟统计
                //resultCode或返回结果码
                if (mCurrentPayment == PAYMENT_ALIPAY) {
                    if (resultCode == 6001 || resultCode == 8000) {
                        //取消支付 不统计
                    } else {
                        if (getIntent().getBooleanExtra(EXTRA_CHARGE_FROM_LIVE,false)) {
                            UmengTrackingAgent.getInstance(RechargeActivity.this).sendEvent("live_mission_charge_fail");
                        } else {
                            mIntermediary.umengTrackingFailed();
                        }
                    }
                } else {
                    if (resultCode == -1) {
                        if (getIntent().getBooleanExtra(EXTRA_CHARGE_FROM_LIVE,false)) {
                            UmengTrackingAgent.getInstance(RechargeActivity.this).sendEvent("live_mission_charge_fail");
                        } else {
                            mIntermediary.umengTrackingFailed();
                        }
                    }
                }
            }
        });

        // The header/footer adapter wraps the intermediary and gets the same layout manager that
        // the RecyclerView uses.
        mAdapter = new RecyclerViewHeaderFooterAdapter(layoutManager,mIntermediary);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * 初始化支付方式
     */
    private void initPayment() {
        mCbWechat = (CheckBox) findViewById(R.id.cb_wechat_pay);
        mCbAlipay = (CheckBox) findViewById(R.id.cb_alipay);
        // Runs before the listeners are attached, so the initial check sends no tracking event and
        // does not touch the intermediary.
        setCheckBoxStatus();
        //设置监听
        mCbAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean terms) {
                // Only a box becoming checked acts. Unchecking the other box from inside this
                // handler fires its listener with false, which does nothing.
                if (terms) {
                    UmengTrackingAgent.getInstance(RechargeActivity.this).sendEvent("me_charge_alipay");
                    mCbWechat.setChecked(false);
                    mCurrentPayment = PAYMENT_ALIPAY;
                    mIntermediary.setPaymentMode(PAYMENT_ALIPAY);
                }
            }
        });
        mCbWechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean terms) {
                if (terms) {
                    UmengTrackingAgent.getInstance(RechargeActivity.this).sendEvent("me_charge_wechatpay");
                    mCbAlipay.setChecked(false);
                    mCurrentPayment = PAYMENT_WECHAT;
                    mIntermediary.setPaymentMode(PAYMENT_WECHAT);
                }
            }
        });
        // Together with onTouch, this keeps exactly one box checked: a press on the box that is
        // already checked is consumed.
        mCbAlipay.setOnTouchListener(this);
        mCbWechat.setOnTouchListener(this);

    }

    private void setCheckBoxStatus() {
        if (mCurrentPayment == PAYMENT_WECHAT) {
            mCbWechat.setChecked(true);
            mCbAlipay.setChecked(false);
        } else {
            mCbWechat.setChecked(false);
            mCbAlipay.setChecked(true);
        }
    }

    /**
     * Confirmation needs the token manager; when it is missing, the check waits for the
     * availability callback with the recharge id captured.
     */
    private void checkPayment(final long rechargeId) {
        if (mTokenClient.getTokenManager() == null) {
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    checkLoadData(rechargeId);
                }
            });
        } else {
            checkLoadData(rechargeId);
        }
    }

    private void checkLoadData(long rechargeId) {
        List<Object> args = new ArrayList<>();
        args.add(rechargeId);
        // A new loader replaces mLoader on every check; it is built with getTokenClient() and
        // takes the recharge id as its only argument.
        mLoader = new PaymentCheckLoader(getTokenClient(), LiveHttpConfig.getInstance(this));
        mLoader.init(mCheckListener,null,args);
        mLoader.loadData();
    }

    /**
     * 检查支付结果加载监听
     */
    private LoadListener mCheckListener = new LoadListener() {

        @Override
        public void onLoadEnd(Object result, int flag,DataLoader.LoadType operation) {
            // Only a non-null result whose form reports success shows the toast and replaces the
            // balance with the server's value. Any other outcome, including a load error, leaves
            // the screen unchanged.
            if (result != null) {
                AlipayCheckForm form = (AlipayCheckForm) result;
                if (form.isSuccess()) {
                    /**
                     * 充值成功
                     */
                    ToastUtil.showToast(RechargeActivity.this,getString(R.string.recharge_success), Gravity.CENTER);
                    mTvQuCoinNum.setText(String.valueOf(form.getQubi()));
                }

            }
        }


        @Override
        public void onLoadError(int errorCode, Object result,DataLoader.LoadType operation) {

        }

    };


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int id = view.getId();
        // Consuming ACTION_DOWN on the checked box stops the CheckBox from toggling itself off.
        // Presses on the unchecked box, and every other action, pass through so that box can be
        // checked.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if ((id == R.id.cb_alipay && mCbAlipay.isChecked())
                    || (id == R.id.cb_wechat_pay && mCbWechat.isChecked())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * The back icon in the toolbar layout closes the screen, and the title is set from a string
     * resource.
     */
    private void initActionbar() {
        View actionBarView = mToolBar.findViewById(R.id.rl_recharge_action_bar);
        ImageView backBtn = (ImageView) actionBarView.findViewById(R.id.iv_back);
        TextView title = (TextView) actionBarView.findViewById(R.id.tv_title);
        title.setText(getString(R.string.mine_item_recharge));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private LoadListener paymentLoadListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object result, int flag, DataLoader.LoadType operation) {
            Log.d("RechargeActivity", "====== payment onLoadEnd ======");
            // The balance comes from the account form; the null check on the view guards the
            // display update.
            if (result != null) {
                PaymentAccountForm paymentAccountForm = (PaymentAccountForm) result;
                long qubi = paymentAccountForm.getQubi();
                if (mTvQuCoinNum != null) {
                    mTvQuCoinNum.setText(String.valueOf(qubi));
                }
            }
        }

        @Override
        public void onLoadError(int errorCode, Object result, DataLoader.LoadType operation) {
            Log.d("RechargeActivity", "====== payment onLoadError ====== " + errorCode);

        }
    };

    /**
     * A fresh loader with no arguments is created on each call, and its result goes to
     * paymentLoadListener.
     */
    private void initPayMentLoader() {
        paymentLoader = new PaymentAccountLoader(mTokenClient, LiveHttpConfig.getInstance(this));
        paymentLoader.init(paymentLoadListener,null,null);
        paymentLoader.loadData();
    }
}
