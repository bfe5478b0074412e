/*
 * Runs a QQ login through the Tencent SDK and turns the returned openid, token and expires_in into
 * a BindSubmit. It then fetches the nickname and avatar from get_user_info on a background thread.
 * One lazily created shared instance keeps the Tencent client between calls, and setBindSuccess
 * must come before onCreate because every outcome reaches mBaseBind. The login listener and the
 * worker thread both post Messages to QQHandler, which does all parsing and callbacks on the
 * thread that created the instance. The host Activity has to forward its activity result through
 * onActivityResultData or handleLoginData so that the SDK can reach the listener.
 */
package com.duanqu.qupai.third.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.third.R;
import com.duanqu.qupai.third.bean.BindSubmit;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/** 仅做tencent账户绑定使用,单例模式
 */
public class TencentBindEntry {
	private Activity mActivity;

	private BaseBind mBaseBind;
	private BindSubmit mBindSub;

	private String tencentAppId;
	private boolean isLogin;
	private Tencent mTencent;

	private String TencentUrl;
	/**
	 * Created on first getInstance and shared by all later callers, so its state carries over
	 * between binds.
	 */
	private static TencentBindEntry mInstance;
	/**自定义一些常量值：消息码**/
	private static final int PLAT_QQ = 2;
	public static final int LOGIN_COMPLETE = 4001;
	public static final int LOGIN_ERROR = 4002;
	public static final int LOGIN_CANCEL = 4003;
	public static final int GET_USER_INFO = 4004;

	public static TencentBindEntry getInstance(){
		if(mInstance == null){
			mInstance = new TencentBindEntry();
		}
		return mInstance;
	}
	public void setIsLogin(boolean isLogin){
		this.isLogin = isLogin;
	}
	public void setBindSuccess(BaseBind baseBind){
		mBaseBind = baseBind;
	}
	public void onCreate(Activity activity){
		mActivity = activity;
		mBindSub = new BindSubmit();
		tencentAppId = mActivity.getString(R.string.tencent_app_id);
		// The client is created once and reused by later onCreate calls, while BindSubmit and the
		// app id are refreshed each time.
		if(mTencent == null){
			mTencent = Tencent.createInstance(tencentAppId, mActivity.getApplicationContext());
		}
		gotoTencentAuth();
	}

	/*  ----------------------------- 跳转到腾讯授权页面授权 -------------------------*/
	private IUiListener listener;
	/**
	 * If a session is already valid, this logs out and starts no login, so that onCreate call
	 * produces no BaseBind callback.
	 */
	private void gotoTencentAuth(){
		if(!mTencent.isSessionValid()){
			listener = new IUiListener() {
				@Override
				public void onError(UiError error) {
					QQHandler.obtainMessage(LOGIN_ERROR).sendToTarget();
				}

				@Override
				public void onComplete(Object jObject) {
					QQHandler.obtainMessage(LOGIN_COMPLETE, jObject).sendToTarget();
				}

				@Override
				public void onCancel() {
					QQHandler.obtainMessage(LOGIN_CANCEL).sendToTarget();
				}
			};
			mTencent.login(mActivity, "get_simple_userinfo,add_topic,get_info,add_t,del_t,add_pic_t,get_other_info," +
					"get_fanslist,add_share", listener);
		}else{
			mTencent.logout(mActivity);
		}
	}
	/** 将登录返回的数据交给授权监听处理 **/
	public void handleLoginData(Intent data) {
		if(mTencent !=null){
			mTencent.handleLoginData(data, listener);
		}
	}
	/** 在Activity的onActivityResult中调用，以确认登录结果 **/
	public void onActivityResultData(int requestCode,int resultCode,Intent data){
		// Static SDK entry point; it matches the result to this listener, which then posts LOGIN_*
		// messages to QQHandler.
		Tencent.onActivityResultData(requestCode, resultCode, data, listener);
	}
	public Handler QQHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_COMPLETE:
				mBaseBind.bindStart();
				JSONObject jObject = (JSONObject) msg.obj;
				try {
					final String qqOpenId = jObject.getString("openid").toString();
					final String qqAccessToken = jObject.getString("access_token").toString();
					final String qqExpiresTime = jObject.getString("expires_in");
					// expires_in is in seconds; for example, "3600" adds 3,600,000 ms to the
					// current time to give the expiry instant.
					Long curTime = System.currentTimeMillis()+Long.parseLong(qqExpiresTime)*1000; /*ms为单位需要*1000*/
					String expiresTime = timeLongToString(curTime);
					expiresTime +=" +0000";	//Expires_time formats
					
					mBindSub.setAccessToken(qqAccessToken);
					mBindSub.setOpenUid(qqOpenId);
					mBindSub.setExpiresDate(expiresTime);
					// Unlike the date string, this stores only the duration; for example, "3600"
					// is stored as 3,600,000.
					mBindSub.setExpiresTime(Long.parseLong(qqExpiresTime)*1000); /*ms为单位需要*1000*/
					mBindSub.setRefreshToken("");
					mBindSub.setAlgorithm("");
					mBindSub.setOpenType(PLAT_QQ);

					// getQQUserInfo reads this field on its worker thread, so it must be assigned
					// before that call.
					TencentUrl = "https://graph.qq.com/user/get_user_info?"
						+ "access_token=" + qqAccessToken
						+ "&oauth_consumer_key=" + tencentAppId
						+ "&openid=" + qqOpenId + "&format=json";
					
				} catch (Exception e) {
					mBaseBind.bindFailed();
					mTencent.logout(mActivity);
					break;
				}
				getQQUserInfo();
				break;
			case LOGIN_ERROR:
				mBaseBind.bindFailed();
				mTencent.logout(mActivity);
				break;
			case LOGIN_CANCEL:
				mBaseBind.bindFailed();
				mTencent.logout(mActivity);
				break;
			case GET_USER_INFO:
				final JSONObject json = (JSONObject) msg.obj;
				// A response without a nickname does not fail the bind; the nickname is simply
				// left unset.
				if (json.has("nickname")) {// 获取用户昵称
					try {
						String qqNickName = json.getString("nickname");
						mBindSub.setOpenNickName(qqNickName);
					} catch (JSONException e) {
						mBaseBind.bindFailed();
						mTencent.logout(mActivity);
						break;
					}
				}
				// Presence is checked on "figureurl", but the value is read from "figureurl_qq_1";
				// if the latter is absent, the read throws and the bind fails.
				if (json.has("figureurl")) {
					try {
						String qqAvatarStr = json.getString("figureurl_qq_1");
						mBindSub.setAvatarUrl(qqAvatarStr);
					} catch (JSONException e) {
						mBaseBind.bindFailed();
						mTencent.logout(mActivity);
						break;
					}
				}
				if(isLogin){
					mBaseBind.bindSuccess(mBindSub);
				}
				break;
			}
		}
	};
	/**
	 * Performs the blocking request off the calling thread. Each kind of failure becomes
	 * LOGIN_ERROR, which reports bindFailed and logs out.
	 */
	private void getQQUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject userInfoJson = mTencent.request(TencentUrl, null, "GET");
					QQHandler.obtainMessage(GET_USER_INFO, userInfoJson).sendToTarget();
				} catch (IOException | JSONException e) {
					QQHandler.obtainMessage(LOGIN_ERROR).sendToTarget();
				} catch (HttpUtils.NetworkUnavailableException e) {
					QQHandler.obtainMessage(LOGIN_ERROR).sendToTarget();
				} catch (HttpUtils.HttpStatusException e) {
					QQHandler.obtainMessage(LOGIN_ERROR).sendToTarget();
				}
			}
		}, "tencentBindThread").start();
	}
	/**
	 * Does nothing before the first onCreate, because the client does not exist yet.
	 */
	public void logout(){
		if (mTencent != null){
			mTencent.logout(mActivity);
		}
	}
	/**
	 * Formats epoch milliseconds as UTC "yyyy-MM-dd HH:mm:ss"; for example, 0 gives "1970-01-01
	 * 00:00:00".
	 */
	private String timeLongToString(Long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date curDate = new Date(time);
		String strTime = formatter.format(curDate);
		return strTime;
	}
}
