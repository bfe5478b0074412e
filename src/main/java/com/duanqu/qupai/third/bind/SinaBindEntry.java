/*
 * Runs a Weibo SSO authorization, fills a BindSubmit with the token, uid and expiry, then fetches
 * the user's screen name and large avatar from users/show before reporting through BaseBind.
 * onCreate starts the flow at once, so setBindSuccess must be called before it, because every
 * outcome is delivered to mBaseBind. The SDK auth listener handles the token step. The
 * asynchronous profile request reports to a listener that forwards its result to SinaHandler, so
 * profile parsing and the final callbacks run on the thread that created this object. Success is
 * reported only after setIsLogin(true), while failures are always reported.
 */
package com.duanqu.qupai.third.bind;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.third.R;
import com.duanqu.qupai.third.bean.BindSubmit;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/** 仅做sina账户绑定使用
 */

public class SinaBindEntry {
	/**
	 * Message codes that carry the profile request's outcome from mInternalListener to
	 * SinaHandler.
	 */
	private static final int MSG_ON_COMPLETE = 3001;
	private static final int MSG_ON_ERROR = 3002;

	public Context mContext;
	private Activity mActivity;
	private AuthInfo mAuthInfo;					//Web 认证授权类

	/**
	 * Each onCreate creates a new one, and it is filled in two steps: token data in
	 * SinaAuthListener, then nickname and avatar in SinaHandler.
	 */
	private BindSubmit mBindSubmit;
	private BaseBind mBaseBind;
	/**
	 * Gates only the success callback; when false, a completed bind ends without any BaseBind
	 * call.
	 */
	private boolean isLogin;

	public SsoHandler mSsoHandler;	
	public Oauth2AccessToken mAccessToken;	//SinaAccessToken 令牌 AccessToken存储类
	
	public void setIsLogin(boolean isLogin){
		this.isLogin = isLogin;
	}
	public void setBindSuccess(BaseBind baseBind){
		mBaseBind = baseBind;
	}
	public void onCreate(Activity activity){
		mActivity = activity;
		mBindSubmit = new BindSubmit();
		String sinaAppId = mActivity.getString(com.duanqu.qupai.third.R.string.sina_app_id);
		// The last argument is the comma-separated list of Weibo permission scopes requested
		// during authorization.
		mAuthInfo  = new AuthInfo(mActivity,sinaAppId,"http://www.qupai.me",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(mActivity,mAuthInfo);
		// Authorization is asynchronous; its outcome arrives in SinaAuthListener, not as a return
		// value.
		mSsoHandler.authorize( new SinaAuthListener());							/*授权回调监听*/
	}
	//AsyncWeiboRunner : WeiboRequest 的异步类
	private RequestListener mInternalListener = new RequestListener() {

		@Override
		public void onWeiboException(WeiboException e) {
			SinaHandler.obtainMessage(MSG_ON_ERROR, e).sendToTarget();
		}
		
		@Override
		public void onComplete(String response) {
			SinaHandler.obtainMessage(MSG_ON_COMPLETE, response).sendToTarget();
		}
	};

	Handler SinaHandler = new Handler(){

		public void handleMessage(Message msg) {
			String weiboNickName = null;
			String weiboAvatar = null;
			switch (msg.what) {
				case MSG_ON_COMPLETE:
					final String userInfoStr = (String)msg.obj;
					try {
						final JSONObject userInfoJson = new JSONObject(userInfoStr);
						// getString throws if either key is absent, which reports bindFailed and
						// skips the setters below.
						weiboNickName = userInfoJson.getString("screen_name");
						weiboAvatar = userInfoJson.getString("avatar_large");
					} catch (JSONException e) {
						mBaseBind.bindFailed();
						break;
					}
					mBindSubmit.setOpenNickName(weiboNickName);
					mBindSubmit.setAvatarUrl(weiboAvatar);
					if(isLogin){
						mBaseBind.bindSuccess(mBindSubmit);
					}
					break;
				case MSG_ON_ERROR:
					mBaseBind.bindFailed();
					break;

			}
		}
	};
	/**
	 * Formats epoch milliseconds as a UTC "yyyy-MM-dd HH:mm:ss" string; for example, 0 gives
	 * "1970-01-01 00:00:00".
	 */
	private String timeLongToString(Long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date curDate = new Date(time);
		String strTime = formatter.format(curDate);
		return strTime;
	}
	public class SinaAuthListener implements WeiboAuthListener {
		@Override
		public void onWeiboException(WeiboException e) {
			mBaseBind.bindFailed();
		}

		@Override
		public void onComplete(Bundle values) {
			// Fires before the token is checked, so an invalid session produces bindStart followed
			// by bindFailed.
			mBaseBind.bindStart();
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				String sinaAccessToken = mAccessToken.getToken();
				String sinaUid = mAccessToken.getUid();
				long sinaExpiresTime = mAccessToken.getExpiresTime();
				String expiresTime = timeLongToString(sinaExpiresTime);
				// For example, 0 ms becomes "1970-01-01 00:00:00 +0000".
				expiresTime += " +0000";	//Sina Expires_time formats

				mBindSubmit.setAccessToken(sinaAccessToken);
				mBindSubmit.setOpenUid(sinaUid);
				mBindSubmit.setExpiresDate(expiresTime);
				// Stores the same millisecond value that the date string was formatted from.
				mBindSubmit.setExpiresTime(sinaExpiresTime);
				mBindSubmit.setRefreshToken("");
				mBindSubmit.setAlgorithm("");
				mBindSubmit.setOpenType(1);

				// The token and uid identify whose profile users/show returns; the response
				// reaches mInternalListener.
				final WeiboParameters params = new WeiboParameters(mActivity.getString(R.string.sina_app_id));
				params.put( "access_token",sinaAccessToken);
				params.put("uid", sinaUid);
				new AsyncWeiboRunner(mActivity).requestAsync("https://api.weibo.com/2/users/show.json", params,
						"GET",mInternalListener);
			} else {
				mBaseBind.bindFailed();
			}
		}
		@Override
		public void onCancel() {
			mBaseBind.bindFailed();
		}
	}
}
