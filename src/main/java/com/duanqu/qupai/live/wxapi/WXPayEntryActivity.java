/*
 * Activity with no layout of its own that lives only to receive one WeChat Pay result and then
 * closes. WeChat's launch intent is parsed in onCreate, which calls back into onResp on this
 * activity.
 */
package com.duanqu.qupai.live.wxapi;

import android.os.Bundle;
import android.view.Gravity;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.wechatpay.WeChatPayment;
import com.duanqu.qupai.live.utils.ToastUtil;
import com.duanqu.qupai.third.share.WeChatEntity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat Pay's answer and hands it to WeChatPayment: a paid order goes to weChatCheck,
 * anything else to weChatFail with WeChat's code after a toast. Then closes.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the result from the launching intent and calls this activity's onReq
        // or onResp.
        WeChatEntity.initInstance(this).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            WeChatPayment.getInstance().weChatCheck();
        } else {
            // A cancel shows recharge_cancel; every other error code shows recharge_failed.
            int text = baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? R.string.recharge_cancel : R.string.recharge_failed;
            ToastUtil.showToast(getApplicationContext(), getString(text), Gravity.CENTER);
            WeChatPayment.getInstance().weChatFail(baseResp.errCode);
        }
        // Closes after either branch, so each launch handles one answer.
        finish();
    }
}
