/*
 * Forwards event ids, optional string attributes and resume/pause calls to MobclickAgent, always
 * passing the Context captured at construction; getInstance builds a new agent on every call
 * rather than returning a shared one.
 */
package com.duanqu.qupai.live.tracking;

import android.content.Context;

import com.duanqu.qupai.tracking.Tracker;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * <p>友盟统计代理
 */
public class UmengTrackingAgent extends Tracker {

	private final Context _Context;
	
	@Deprecated
	public static UmengTrackingAgent getInstance(Context $context) {
		return new UmengTrackingAgent($context);
	}
	
	private UmengTrackingAgent(Context $context) {
		_Context = $context;
	}
	
	@Override
	public void sendEvent(String s) {
		MobclickAgent.onEvent(_Context, s);
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(_Context);
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(_Context);
	}

	/**
	 * Sends the event id together with its key/value attributes in one call.
	 */
	public void sendEventWithMap(String s, Map<String,String> map) {
		MobclickAgent.onEvent(_Context,s,map);
	}

}
