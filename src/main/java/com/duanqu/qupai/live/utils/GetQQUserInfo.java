package com.duanqu.qupai.live.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.third.R;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a QQ user's nickname, avatar and gender through the QQ SDK (get_user_info). The
 * request runs on a worker thread; results are posted to QQHandler so the listener runs on the
 * thread whose Looper the Handler was bound to when this object was created.
 */
public class GetQQUserInfo {

    private static final int MSG_ON_COMPLETE = 2001;
    private static final int MSG_ON_ERROR = 2004;

    private Context mContext;
    private String mAccessToken;
    private String mOpenId;
    private QQInfoListener mListener;

    public GetQQUserInfo(Context context) {
        mContext = context;
    }

    public void setParams(String token, String openId) {
        mAccessToken = token;
        mOpenId = openId;
    }

    public void setListener(QQInfoListener listener) {
        mListener = listener;
    }

    /**
     * Call setParams first. cancel cannot stop a request that is already running.
     */
    public void exec() {
        final String appId = mContext.getString(R.string.tencent_app_id);
        final Tencent tencent = Tencent.createInstance(appId, mContext);
        // The login screen logs QQ out when its login fails, so the request runs on a session made
        // from the token handed in (QQ tokens last 90 days), closed again afterwards.
        tencent.getQQToken().setOpenId(mOpenId);
        tencent.getQQToken().setAccessToken(mAccessToken, "7776000");
        final String url = "https://graph.qq.com/user/get_user_info?"
                + "access_token=" + mAccessToken
                + "&oauth_consumer_key=" + appId
                + "&openid=" + mOpenId + "&format=json";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = tencent.request(url, null, "GET");
                    QQHandler.obtainMessage(MSG_ON_COMPLETE, json).sendToTarget();
                } catch (Exception e) {
                    QQHandler.obtainMessage(MSG_ON_ERROR, e).sendToTarget();
                } finally {
                    tencent.logout(mContext);
                }
            }
        }, "getQQUserInfo").start();
    }

    /**
     * Only drops results already queued.
     */
    public void cancel() {
        QQHandler.removeMessages(MSG_ON_COMPLETE);
        QQHandler.removeMessages(MSG_ON_ERROR);
    }

    Handler QQHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mListener == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ON_COMPLETE:
                    JSONObject json = (JSONObject) msg.obj;
                    try {
                        // ret 0 is success; the nickname is required, avatar and gender may be
                        // missing.
                        if (json == null || json.optInt("ret", -1) != 0) {
                            mListener.onFailed();
                            break;
                        }
                        String nickName = json.getString("nickname");
                        String avatar = json.optString("figureurl_qq_2", json.optString("figureurl_qq_1"));
                        String gender = json.optString("gender");
                        mListener.onSuccess(avatar, nickName, gender);
                    } catch (JSONException e) {
                        mListener.onFailed();
                    }
                    break;
                case MSG_ON_ERROR:
                    mListener.onFailed();
                    break;
            }
        }
    };

    public interface QQInfoListener {

        void onSuccess(String headImg, String qqName, String qqGender);

        void onFailed();
    }
}
