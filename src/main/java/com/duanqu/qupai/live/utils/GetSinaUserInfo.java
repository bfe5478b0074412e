/*
 * Fetches a Weibo user's screen name, large avatar and gender through the Weibo SDK's asynchronous
 * runner and reports them to a SinaInfoListener. The caller calls setParams and setListener, then
 * exec, which sends a GET to users/show.json with the token and uid. The SDK callback posts the
 * raw response or exception to SinaHandler. On that handler's thread the JSON is parsed and either
 * onSuccess or onFailed is called. cancel drops any result messages still queued, so the listener
 * is not called for them.
 */
package com.duanqu.qupai.live.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.live.R;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSinaUserInfo {

    /**
     * What codes the handler switches on: the internal listener posts MSG_ON_COMPLETE with the
     * response string and MSG_ON_ERROR with the WeiboException.
     */
    private static final int MSG_ON_COMPLETE = 2001;
    private static final int MSG_ON_COMPLETE_FOR_BINARY = 2002;
    private static final int MSG_ON_IOEXCEPTION = 2003;
    private static final int MSG_ON_ERROR = 2004;

    private Context mContext;
    private String mAccessToken;
    private String mUid;
    private SinaInfoListener mListener;

    public GetSinaUserInfo(Context context) {
        mContext = context;
    }

    public void setParams(String token, String uid) {
        mAccessToken = token;
        mUid = uid;
    }

    public void setListener(SinaInfoListener listener) {
        mListener = listener;
    }

    /**
     * setListener must be called before a result is delivered, because the handler calls mListener
     * without a null check. The app id comes from the string resource sina_app_id.
     */
    public void exec() {
        WeiboParameters params = new WeiboParameters(mContext.getString(R.string.sina_app_id));
        params.put("access_token", mAccessToken);
        params.put("uid", mUid);
        AsyncWeiboRunner runner = new AsyncWeiboRunner(mContext);
        runner.requestAsync("https://api.weibo.com/2/users/show.json", params, "GET", mInternalListener);
    }

    /**
     * Only removes messages already queued on the handler; the HTTP request itself keeps running,
     * and a response that arrives after cancel is still posted.
     */
    public void cancel() {
        if (SinaHandler != null) {
            SinaHandler.removeMessages(MSG_ON_COMPLETE);
            SinaHandler.removeMessages(MSG_ON_COMPLETE_FOR_BINARY);
            SinaHandler.removeMessages(MSG_ON_ERROR);
            SinaHandler.removeMessages(MSG_ON_IOEXCEPTION);
        }

    }

    /**
     * Runs on whatever thread the SDK uses and only forwards the result to SinaHandler, so
     * listener calls happen on the handler's thread.
     */
    private RequestListener mInternalListener = new RequestListener() {

        @Override
        public void onComplete(String response) {
            SinaHandler.obtainMessage(MSG_ON_COMPLETE, response).sendToTarget();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            SinaHandler.obtainMessage(MSG_ON_ERROR, e).sendToTarget();
        }

    };

    /**
     * A Handler built without a Looper binds to the Looper of the thread that creates this object,
     * so the instance must be created on a thread that has one, such as the main thread.
     */
    Handler SinaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_COMPLETE:
                    String userInfoStr = (String) msg.obj;
                    // A body that is not JSON, or one missing any of screen_name, avatar_large or
                    // gender, throws JSONException and ends in onFailed.
                    try {
                        JSONObject json = new JSONObject(userInfoStr);
                        final String weiboNickName = json.getString("screen_name");
                        final String weiboAvatar = json.getString("avatar_large");
                        final String weiboGender = json.getString("gender");
                        mListener.onSuccess(weiboAvatar, weiboNickName, weiboGender);
                    } catch (JSONException e) {
                        mListener.onFailed();
                    }
                    break;

                case MSG_ON_COMPLETE_FOR_BINARY:
                case MSG_ON_IOEXCEPTION:
                case MSG_ON_ERROR:
                    mListener.onFailed();
                    break;
            }
        };
    };

    public interface SinaInfoListener {

        void onSuccess(String headImg, String sinaName, String sinaGender);

        void onFailed();
    }
}
