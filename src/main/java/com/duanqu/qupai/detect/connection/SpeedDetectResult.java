/*
 * Holds one IP's detection result, filled in by ConnectSpeedDetect; costTime starts at -1, so a
 * result that was never timed reads as unsuccessful.
 */
package com.duanqu.qupai.detect.connection;

/**
 * 功能：网络链接速度检测结果类
 * 
 */
public class SpeedDetectResult {
	
	/**
	 * 检测的IP
	 */
	private String ip;
	
	/**
	 * 检测耗费的时间，单位：毫秒。如果值为负数，表示检测不成功
	 */
	private long costTime = -1;
	
	/**
	 * 检测速度，单位Bytes/秒
	 */
	private int transSpeed;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public long getCostTime() {
		return costTime;
	}

	public void setCostTime(long costTime) {
		this.costTime = costTime;
	}

	public int getTransSpeed() {
		return transSpeed;
	}

	public void setTransSpeed(int transSpeed) {
		this.transSpeed = transSpeed;
	}

}
