/*
 * Supplies the recharge list rows and starts payments from them. Rows come from two parallel int
 * arrays, package amounts and prices, with one row per amount entry. Each price button carries its
 * row index as a tag. A click records the price and sends a per-price tracking event. Then,
 * depending on the mode given to setPaymentMode, it either fetches Alipay order info and hands it
 * to AliPayUtils or starts a WeChat payment. Both payment paths report to the PaymentListener set
 * by the owner, which can then call the public success and failure tracking methods that reuse the
 * recorded price.
 */
package com.duanqu.qupai.live.ui.recharge;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.adapter.IRecyclerViewIntermediary;
import com.duanqu.qupai.live.dao.bean.AlipayForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.GetAlipayInfoLoader;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.alipay.AliPayUtils;
import com.duanqu.qupai.live.ui.dialog.RechargePayDialog;
import com.duanqu.qupai.live.ui.wechatpay.WeChatPayment;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.third.share.WeChatEntity;
import com.duanqu.qupai.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class RechargeIntermediary implements IRecyclerViewIntermediary{

    private int[] mQuCoinNum;
    private int[] mPrices;
    private Context mContext;
    private FragmentActivity mActivity;
    private GetAlipayInfoLoader alipayInfoLoader;
    private TokenClient mTokenClient;
    private PaymentListener mListener;
    /**
     * Price of the most recent click; the success and failure tracking methods compare against it
     * later, so they describe the last purchase attempt.
     */
    private int currentCharge;
    /**
     * Starts at 0, which matches neither payment constant, so clicks do nothing until
     * setPaymentMode is called.
     */
    private int mPaymentMode;

    public RechargeIntermediary(TokenClient tokenClient,
                                FragmentActivity activity,
                                int[] quCoinNum, int[] prices) {
        mTokenClient = tokenClient;
        mActivity = activity;
        this.mQuCoinNum = quCoinNum;
        this.mPrices = prices;
    }


    public void setPaymentMode(int paymentMode) {
        mPaymentMode = paymentMode;
    }

    public void setListener(PaymentListener listener) {
        this.mListener = listener;
    }
    /**
     * Only a non-null order form starts the Alipay flow, and the listener is passed on so the
     * outcome reaches the owner. Load errors are ignored.
     */
    private LoadListener alipayListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object result, int flag, DataLoader.LoadType operation) {
            if (result != null) {
                AlipayForm alipayForm = (AlipayForm) result;
                AliPayUtils aliPayUtils = new AliPayUtils(mActivity);
                aliPayUtils.setListener(mListener);
                aliPayUtils.setPaymentInfo(alipayForm);
                aliPayUtils.alipay();
            }
        }

        @Override
        public void onLoadError(int errorCode, Object result, DataLoader.LoadType operation) {


        }
    };
    @Override
    public int getItemCount() {
        // The row count follows the amounts array, so mPrices must be at least as long or
        // populateViewHolder reads past its end.
        return mQuCoinNum.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = FontUtil.applyFontByInflate(parent.getContext(),
                R.layout.item_recharge, parent, false);
        // mContext is first set here, so populateViewHolder, the click handler and the tracking
        // methods rely on at least one row having been created.
        mContext = view.getContext();
        RechargeViewHolder rechargeViewHolder = new RechargeViewHolder(view);
        return rechargeViewHolder;
    }

    /**
     * Every row uses the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void populateViewHolder(RecyclerView.ViewHolder holder, int position) {
        //填充数据
        int quCoinNum = mQuCoinNum[position];
        int price = mPrices[position];
        RechargeViewHolder rechargeViewHolder = (RechargeViewHolder) holder;
        rechargeViewHolder.mTvQuNum.setText(String.valueOf(quCoinNum));
        rechargeViewHolder.mPriceBtn.setText(String.format(mContext.getString(R.string.price),price));
        // The tag is the row index the click handler uses to look up the price. It is set again on
        // each bind because holders are reused for other positions.
        rechargeViewHolder.mPriceBtn.setTag(position);
    }

    @Override
    public int getItemId(int position) {
        return position;
    }

    public class RechargeViewHolder extends RecyclerView.ViewHolder {

        public TextView mTvQuNum;
        public Button mPriceBtn;

        public RechargeViewHolder(View itemView) {
            super(itemView);
            mTvQuNum = (TextView) itemView.findViewById(R.id.tv_qu_coin_num);
            mPriceBtn = (Button) itemView.findViewById(R.id.btn_price);

            mPriceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unboxes the Integer that populateViewHolder stored as the tag.
                    int tag = (int) v.getTag();
                    currentCharge = mPrices[tag];
                    umengTracking();
                    // Alipay first fetches order info from the server. WeChat first checks that
                    // the app is installed and otherwise shows a notice dialog.
                    if (mPaymentMode == RechargeActivity.PAYMENT_ALIPAY) {
                        //启动loader
                        initAlipayLoader(tag);
                    } else if (mPaymentMode == RechargeActivity.PAYMENT_WECHAT) {
                        //启动微信支付
                        if (WeChatEntity.isWxInstall(mContext)) {
                            initWeChatLoader(tag);
                        } else {
                            RechargePayDialog.showPayDialog(mContext,R.string.uninstall_weChat_notice);
                        }
                    }
                }
            });


        }

    }

    private void initWeChatLoader(int tag) {
        // WeChatPayment is a shared instance, so it gets this activity, token client, price and
        // listener again on every click.
        WeChatPayment weChatPayment = WeChatPayment.getInstance();
        weChatPayment.init(mActivity, mTokenClient);
        weChatPayment.setWXPayInfo(mPrices[tag]);
        weChatPayment.setListener(mListener);
        weChatPayment.weChatPay();
    }


    private void initAlipayLoader(int tag) {
        String title = mActivity.getString(R.string.alipay_subject);
        String body = mActivity.getString(R.string.boby);
        // The arguments are positional: subject, body, then the price, in that order.
        alipayInfoLoader = new GetAlipayInfoLoader(mTokenClient, LiveHttpConfig.getInstance(mActivity));
        List<Object> args = new ArrayList<>();
        args.add(title);
        args.add(body);
        args.add(mPrices[tag]);
        alipayInfoLoader.init(alipayListener, null, args);
        alipayInfoLoader.reload();
    }

    /**
     * Requires at least four prices. The first exact match picks the event, and any price unequal
     * to the first four falls into the last branch; for example, a price equal to mPrices[2] sends
     * "me_charge_98".
     */
    private void umengTracking() {
        //友盟统计
        if (currentCharge == mPrices[0]) {
            UmengTrackingAgent.getInstance(mContext).sendEvent("me_charge_6");
        } else if (currentCharge == mPrices[1]){
            UmengTrackingAgent.getInstance(mContext).sendEvent("me_charge_30");
        } else if (currentCharge == mPrices[2]) {
            UmengTrackingAgent.getInstance(mContext).sendEvent("me_charge_98");
        } else if (currentCharge == mPrices[3]) {
            UmengTrackingAgent.getInstance(mContext).sendEvent("me_charge_258");
        } else {
            UmengTrackingAgent.getInstance(mContext).sendEvent("me_charge_648");
        }
    }

    /**
     * Uses the same price-to-event mapping as umengTracking with a success suffix; the owner calls
     * it after a payment reports success.
     */
    public void umengTrackingSuccess() {
        if (currentCharge == mPrices[0]) {
            UmengTrackingAgent.getInstance(mContext).sendEvent("me_charge_6_ok");
        } else if (currentCharge == mPrices[1]){
            UmengTrackingAgent.getInstance(mContext).sendEvent("me_charge_30_ok");
        } else if (currentCharge == mPrices[2]) {
            UmengTrackingAgent.getInstance(mContext).sendEvent("me_charge_98_ok");
        } else if (currentCharge == mPrices[3]) {
            UmengTrackingAgent.getInstance(mContext).sendEvent("me_charge_258_ok");
        } else {
            UmengTrackingAgent.getInstance(mContext).sendEvent("me_charge_648_ok");
        }
    }

    /**
     * Same mapping with a failure suffix; any price outside the first four again falls to the last
     * event.
     */
    public void umengTrackingFailed() {
        if (currentCharge == mPrices[0]) {
            UmengTrackingAgent.getInstance(mContext).sendEvent("me_charge_6_fail");
        } else if (currentCharge == mPrices[1]){
            UmengTrackingAgent.getInstance(mContext).sendEvent("me_charge_30_fail");
        } else if (currentCharge == mPrices[2]) {
            UmengTrackingAgent.getInstance(mContext).sendEvent("me_charge_98_fail");
        } else if (currentCharge == mPrices[3]) {
            UmengTrackingAgent.getInstance(mContext).sendEvent("me_charge_258_fail");
        } else {
            UmengTrackingAgent.getInstance(mContext).sendEvent("me_charge_648_fail");
        }
    }
}
