/*
 * Serializable snapshot of a live session's connection state, with separate MQTT and stream
 * status, camera state, a status code and a time, each stored unchecked. The int constants give
 * named values for the status fields, and a new object reads 0 in each of them, which equals
 * CONNECT_UNKNOWN.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

/**
 * 直播连接状态
 */
public class LiveConnectionStatusForm implements Serializable {
	// 连接状态
	public static final int CONNECT_UNKNOWN = 0;                            // 未知
	public static final int CONNECT_START = 1;                              // 开始连接
	public static final int CONNECT_SUCCESS = 2;                            // 连接成功
	public static final int CONNECT_FAILED = 3;                             // 连接失败
	public static final int CONNECT_INTERRUPT = 4;                          // 连接中断
	public static final int PING_MESSAGE = 5;                               // ping消息

	// 主播摄像机状态
	public static final int ANCHOR_BACK = 1;                                // 主播相机切换到后置摄像头
	public static final int ANCHOR_FRONT = 2;                               // 主播相机切换到前置摄像头

	private int mqttStatus; // MQTT连接状态
	private int rtmpStatus; // 音视频连接状态
	private int anchorStatus; // 主播状态
	private int statusCode; // 状态码
	/**
	 * time is a long whose unit this class does not fix.
	 */
	private long time; // 状态时间

	public int getMqttStatus() {
		return mqttStatus;
	}

	public void setMqttStatus(int mqttStatus) {
		this.mqttStatus = mqttStatus;
	}

	public int getRtmpStatus() {
		return rtmpStatus;
	}

	public void setRtmpStatus(int rtmpStatus) {
		this.rtmpStatus = rtmpStatus;
	}

	public int getAnchorStatus() {
		return anchorStatus;
	}

	public void setAnchorStatus(int anchorStatus) {
		this.anchorStatus = anchorStatus;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
