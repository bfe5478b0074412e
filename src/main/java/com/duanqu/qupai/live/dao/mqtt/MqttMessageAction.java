/*
 * Base class for a handler bound to one topic. doAction checks the topic, parses the response's
 * data string into T with fastjson, and hands the result and the response time to the subclass's
 * onReceiveMqttMessage. With no class given, data is parsed into a generic JSONObject, so T should
 * then be JSONObject.
 */
package com.duanqu.qupai.live.dao.mqtt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttResponse;

public abstract class MqttMessageAction<T> {

	private Class<T> clazz;
	private String mTopicId;

	public MqttMessageAction(String topicId, Class<T> clazz) {
		this.clazz = clazz;
		mTopicId = topicId;
	}

	public MqttMessageAction(String topicId) {
		this.mTopicId = topicId;
	}

	public abstract boolean onReceiveMqttMessage(T data, long time, String topic);

	public boolean doAction(MqttResponse mqttResponse,String topic) {
		// A null or different topic returns false without parsing the data.
		if (topic != null && topic.equals(mTopicId)) {
			String dataString = mqttResponse.getData();
			T data;
			try {
				data = parseData(clazz, dataString);
			} catch (JSONException e) {
				// Malformed data is reported as unhandled by returning false instead of throwing.
				return false;
			}
			return onReceiveMqttMessage(data, mqttResponse.getTime(),topic);
		}
		return false;
	}

	/**
	 * 解析数据，未指定类型时解析为 JSONObject
	 */
	private <T> T parseData(Class<T> clazz, String data) {
		if (clazz != null) {
			return JSON.parseObject(data, clazz);
		} else {
			return (T) JSON.parseObject(data);
		}
	}

}
