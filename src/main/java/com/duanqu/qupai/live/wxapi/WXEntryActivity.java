/*
 * Handles callbacks from the WeChat SDK. onCreate hands the launching intent to WeChatEntity with
 * this activity as the event handler, so the SDK can call onReq for incoming messages and onResp
 * for results. onReq keeps the request in showreq, and when BaseActivity reports bindComplete,
 * goToGetMsg opens LivePoiActivity with a uid read from that message. A failed token bind or any
 * response finishes the activity. When LivePoiActivity returns, this activity finishes and starts
 * LiveRecordActivity in a new task.
 */
package com.duanqu.qupai.live.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.create.LivePoiActivity;
import com.duanqu.qupai.live.ui.record.LiveRecordActivity;
import com.duanqu.qupai.third.share.WeChatEntity;
import com.duanqu.qupai.utils.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private String TAG = "WXEntryActivity";
    private Context mContext;
    /**
     * Set by onReq. goToGetMsg dereferences it, so the request must arrive before bindComplete.
     */
    private ShowMessageFromWX.Req showreq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        WeChatEntity.initInstance(this).handleIntent(getIntent(), this);
    }
    @Override
    public void bindComplete(){
        super.bindComplete();
        Log.d(TAG,"bindComplete");
        goToGetMsg(showreq);
    }
    @Override
    public void bindTokenFailed(){
        super.bindTokenFailed();
        Log.d(TAG,"bindTokenFailed");
        finish();
    }
    /**
     * The message's media object must be a WXAppExtendObject whose extInfo holds a decimal number;
     * otherwise the cast or Long.parseLong throws.
     */
    private void goToGetMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
        Log.d("req", "" + Long.parseLong(obj.extInfo));
        Intent intent = new Intent();
        intent.setClass(WXEntryActivity.this, LivePoiActivity.class);
        Bundle xBundle = new Bundle();
        // The uid travels inside a nested Bundle stored under the extra key "bundle".
        xBundle.putLong("uid",Long.parseLong(obj.extInfo));
        intent.putExtra("bundle",xBundle);
        intent.putExtra("NOTIFY_HOME",false);
        // Request code 200 is not checked in onActivityResult, so any result ends this activity.
        startActivityForResult(intent, 200);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq" + baseReq.getType());
        // The cast assumes every request is a ShowMessageFromWX.Req; any other request type throws
        // ClassCastException.
        showreq = (ShowMessageFromWX.Req) baseReq;
        Bundle b = new Bundle();
        baseReq.toBundle(b);
        // Shows the request's id, or the text "null" when the bundle has no id.
        ToastUtil.showToast(getApplicationContext(), "id : " + b.getString("id", "null"));
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Each known error code picks its own toast string and any other code the generic one; the
        // activity then finishes in every case.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.errcode_deny));
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.errcode_cancel));
                break;

            case BaseResp.ErrCode.ERR_OK:
                ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.errcode_success));
                break;
            default:
                ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.errcode_unknown));
                break;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
        // mContext is the application context, and starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK. MAIN with CATEGORY_LAUNCHER opens LiveRecordActivity as the
        // launcher would.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext,LiveRecordActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(intent);
    }
}
