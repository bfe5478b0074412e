/*
 * Serializable bag of per-moment performance readings for a live session: power, CPU, memory,
 * frame rate, stream speeds, delays, buffer size and cumulative byte counts. Each setter stores
 * its argument as is, with no computation, range check or unit conversion, and each getter returns
 * it unchanged.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

/**
 * 直播动态性能指标
 */
public class LiveDebugDynamicForm implements Serializable {
	/**
	 * Only power and cpuUtilization are float; the other readings are whole numbers, and this
	 * class fixes no unit for power, CPU or memory.
	 */
	private float power; // 电量消耗
	private float cpuUtilization; // cpu占用率

	private long memoryUsage; // 内存占用
	private long fps; // 帧率
	/**
	 * Velocities are rates, while pushTotal and pullTotal below are byte totals. Nothing here
	 * derives one from the other; e.g. 2 seconds at 50000 bytes per second would mean 100000 more
	 * bytes, but only whoever sets the fields can keep them in step.
	 */
	private long pushVelocity; // 推流速度（字节/秒）
	private long pullVelocity; // 拉流速度 (字节/秒)
	private long nativeDelay; // 直播延时（毫秒）
	/**
	 * netDelay and bufferSize are int while nativeDelay is long, so the millisecond fields do not
	 * share one range.
	 */
	private int netDelay;        // 网络延时（毫秒）

	private int bufferSize;      // 缓冲大小（毫秒）

	private long pushTotal;      // 推流总流量（字节）
	private long pullTotal;      //拉流总流量（字节）

	public float getPower() {
		return power;
	}
	public void setPower(float power) {
		this.power = power;
	}
	public float getCpuUtilization() {
		return cpuUtilization;
	}
	public void setCpuUtilization(float cpuUtilization) {
		this.cpuUtilization = cpuUtilization;
	}
	public long getMemoryUsage() {
		return memoryUsage;
	}
	public void setMemoryUsage(long memoryUsage) {
		this.memoryUsage = memoryUsage;
	}
	public long getFps() {
		return fps;
	}
	public void setFps(long fps) {
		this.fps = fps;
	}

	public long getPushVelocity() {
		return pushVelocity;
	}
	public void setPushVelocity(long pushVelocity) {
		this.pushVelocity = pushVelocity;
	}
	public long getPullVelocity() {
		return pullVelocity;
	}
	public void setPullVelocity(long pullVelocity) {
		this.pullVelocity = pullVelocity;
	}
	public long getNativeDelay() {
		return nativeDelay;
	}
	public void setNativeDelay(long nativeDelay) {
		this.nativeDelay = nativeDelay;
	}
	public int getNetDelay() {
		return netDelay;
	}
	public void setNetDelay(int netDelay) {
		this.netDelay = netDelay;
	}
	public int getBufferSize() {
		return bufferSize;
	}
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public long getPushTotal() {
		return pushTotal;
	}

	public void setPushTotal(long pushTotal) {
		this.pushTotal = pushTotal;
	}

	public long getPullTotal() {
		return pullTotal;
	}

	public void setPullTotal(long pullTotal) {
		this.pullTotal = pullTotal;
	}
}
