/*
 * Serializable record of the performance facts that stay fixed for one live session. It holds
 * device model and system version, the capture, playback and encoded resolutions, bit rate,
 * carrier, network type, session and user ids, role and start time. Every field is stored and
 * returned unchanged, and none is derived from another.
 */
package com.duanqu.qupai.live.dao.bean;

import android.graphics.Point;

import java.io.Serializable;

/**
 *	直播不变的性能指标
 */
public class LiveDebugStableForm implements Serializable {
	private String mobileModel; // 手机型号
	private String systemVersion; // 系统版本
	/**
	 * Each resolution is an android.graphics.Point holding two values in x and y; the reference is
	 * assigned as given, so later changes to a passed Point show up here.
	 */
	private Point cameraResolution; // 采集图像的分辨率
	private Point playResolution; // 播放的分辨率
	private Point pushResolution; // 编码后的分辨率
	private int bitRate; // 码率
	private String operator; // 运营商
	private String networkType; // 网络制式
	private long liveId; // 直播id
	/**
	 * role is a plain int, and this class does not define which value stands for which role.
	 */
	private int role; // 主播or观众
	private long uid; // 用户id
	/**
	 * startTime is a long with no unit fixed here, and it is set independently of liveId and uid.
	 */
	private long startTime; // 开始直播时间

	public Point getCameraResolution() {
		return cameraResolution;
	}

	public void setCameraResolution(Point cameraResolution) {
		this.cameraResolution = cameraResolution;
	}

	public Point getPushResolution() {
		return pushResolution;
	}

	public void setPushResolution(Point pushResolution) {
		this.pushResolution = pushResolution;
	}

	public Point getPlayResolution() {
		return playResolution;
	}

	public void setPlayResolution(Point playResolution) {
		this.playResolution = playResolution;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public String getOperator() {
		return operator;
	}

	public String getMobileModel() {
		return mobileModel;
	}

	public void setMobileModel(String mobileModel) {
		this.mobileModel = mobileModel;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public int getBitRate() {
		return bitRate;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public long getLiveId() {
		return liveId;
	}

	public void setLiveId(long liveId) {
		this.liveId = liveId;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
}
