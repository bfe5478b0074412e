// Stand-in for the WeChat SDK's WXAPIFactory: makes the IWXAPI; WeChat counts as installed only when the system property "wechat.installed" is "true". A share is answered as sent, a payment as cancelled (never paid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        public boolean registerApp(String id) {
            if (id == null || id.length() == 0) {
                return false;
            }
            appId = id;
            return isWXAppInstalled();
        }

        public boolean isWXAppInstalled() {
            return Boolean.getBoolean("wechat.installed");
        }

        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled() || appId == null || req == null || !req.checkArgs()) {
                return false;
            }
            if (req instanceof PayReq) {
                // The order goes to WeChat, but no payment is ever completed: the user cancels it.
                Log.d("WXAPI", "pay request sent, prepayId=" + ((PayReq) req).prepayId);
                PayResp resp = new PayResp();
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                answer(req, resp, ".wxapi.WXPayEntryActivity");
                return true;
            }
            if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = SendMessageToWX.Resp.ErrCode.ERR_OK;
                answer(req, resp, ".wxapi.WXEntryActivity");
                return true;
            }
            return false;
        }

        private void answer(BaseReq req, BaseResp resp, String activity) {
            resp.transaction = req.transaction;
            Bundle b = new Bundle();
            resp.toBundle(b);
            b.putString("_mmessage_appPackage", context.getPackageName());
            // WeChat answers through the system to the app as it runs now, not through the context this api was
            // made with (the app keeps its first api, and with it a context that may be long gone).
            Context app = context.getApplicationContext();
            try {
                app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                Log.w("WXAPI", "no current application", e);
            }
            Intent intent = new Intent().setClassName(app, app.getPackageName() + activity);
            intent.putExtras(b);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        }

        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle b = intent == null ? null : intent.getExtras();
            if (b == null || handler == null) {
                return false;
            }
            switch (b.getInt("_wxapi_command_type", 0)) {
                case SendMessageToWX.COMMAND:
                    SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                    resp.fromBundle(b);
                    handler.onResp(resp);
                    return true;
                case 5: // a PayReq's answer
                    PayResp pay = new PayResp();
                    pay.fromBundle(b);
                    handler.onResp(pay);
                    return true;
                case ShowMessageFromWX.COMMAND:
                    ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
                    req.fromBundle(b);
                    handler.onReq(req);
                    return true;
                default:
                    return false;
            }
        }
    }
}
