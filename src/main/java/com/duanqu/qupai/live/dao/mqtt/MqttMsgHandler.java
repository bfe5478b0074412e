/*
 * Dispatches incoming MQTT messages by type: the payload is decoded into a MqttResponse, its type
 * selects the one action registered for it, and that action decides by topic whether it handles
 * the message. MqttHelper calls handleMessage for each arriving message, and actions are
 * registered through the shared instance from getInstance.
 */
package com.duanqu.qupai.live.dao.mqtt;

import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttResponse;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttMsgHandler {

	private static final String TAG = MqttMsgHandler.class.getName();

	private static MqttMsgHandler mInstance;

	public static MqttMsgHandler getInstance() {
		if (mInstance == null) {
			mInstance = new MqttMsgHandler();
		}
		return mInstance;
	}

	private SparseArray<MqttMessageAction> mActionList = new SparseArray<MqttMessageAction>();

	@SuppressWarnings("rawtypes")
	public void registerMsgAction(int msgType, MqttMessageAction action) {
		// One action per type: registering again for the same type replaces the earlier action.
		mActionList.put(msgType, action);
	}

	public void unregisterMsgAction(int msgType) {
		mActionList.remove(msgType);
	}

	public void unregisterMsgAction(int msgType, MqttMessageAction action) {
		// Removes the entry only if the given action is still the one registered, so an old owner
		// cannot remove a newer registration.
		if (mActionList.get(msgType) == action) mActionList.remove(msgType);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean handleMessage(MqttMessage message,String topic) {
		MqttResponse mqttResponse = parseMessage(message);
		Log.d(TAG,"=======收到 mqtt消息， 消息内容："+ mqttResponse + "=========");
		// Null means the message had no payload or held unparsable JSON, and such messages count
		// as unhandled.
		if (mqttResponse == null) {
			return false;
		}
		int msgType = mqttResponse.getType();
		// A type with no registered action is reported as unhandled.
		MqttMessageAction action = mActionList.get(msgType);
		if (action != null) {
			return action.doAction(mqttResponse,topic);
		}
		return false;
	}

	/**
	 * mqtt消息解析，data 以字符串保留，由按消息类型注册的 action 再解析
	 */
	MqttResponse parseMessage(MqttMessage message) {
		if (message == null || message.getPayload() == null) {
			return null;
		}
		MqttResponse mqttResponse = null;
		try {
			String payload = new String(message.getPayload(), "UTF-8");
			mqttResponse = JSON.parseObject(payload, MqttResponse.class);
		} catch (UnsupportedEncodingException e) {
		} catch (JSONException e) {
			Log.e(TAG, "mqtt payload parse failed", e);
		}
		// An encoding error is ignored without logging, while a JSON error is logged; both leave
		// the result null.
		return mqttResponse;
	}
}
