/*
 * Times one upload: a byte array of packetSize is POSTed to detectUrl with a fixed Host header,
 * and the elapsed wall-clock time is returned. A Timer runs InterruptTask after minTime
 * milliseconds, setting interruptFlag and disconnecting the HttpClient. A request cut off this way
 * reports minTime instead of its real time, so a caller comparing times never ranks it faster. The
 * same minTime also becomes the connection's connect and read timeout.
 */
package com.duanqu.qupai.detect.connection;

import com.duanqu.qupai.detect.connection.http.HttpCallback;
import com.duanqu.qupai.detect.connection.http.HttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：检测IP的链接速度，先上传数据包，记录上传耗费的时长
 * 				
 */
public class SpeedDetector {
	
	public static final String HOST = "uploadtest.cdnpe.com";
	
	/**
	 * Written on the Timer's thread and read on the calling thread, hence volatile.
	 */
	private volatile boolean interruptFlag = false;
	
	/**
	 * 检测给定的URL链接速度
	 * @param packetSize		数据包的大小，单位Bytes
	 * @param detectUrl			检测的URL
	 * @param minTime			超时时长，单位毫秒，超时后中断请求
	 * @return 上传耗费的时长，被中断时返回minTime
	 */
	public long executeDetect(int packetSize, String detectUrl, long minTime) throws Exception{
		interruptFlag = false;
		// Java zero-fills new arrays, so the body is packetSize zero bytes; only its size matters.
		byte[] postData = new byte[packetSize];
		long startTime = System.currentTimeMillis();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("HOST", HOST);
		HttpClient httpClient = new HttpClient();
		TimerTask interrupt = new InterruptTask(httpClient, new InterruptListener() {
			
			@Override
			public void onInterrupt() {
				interruptFlag = true;
			}
		});
		Timer timer = new Timer();
		// minTime must not be negative: Timer.schedule throws IllegalArgumentException for a
		// negative delay.
		timer.schedule(interrupt, minTime);
		try {
			httpClient.doPost(detectUrl, postData, new HttpCallback() {
				
				@Override
				public void onSuccess(String response) {
				}
				
				@Override
				public void onFailed(int errorCode, Throwable cause) {
					// A 413 reply becomes an exception thrown from inside doPost, which reaches
					// the catch below and, unless the timer fired, the caller.
					if(errorCode == 413){
						throw new IllegalArgumentException("Data packet size is too large");
					}
				}
			}, headers, (int)minTime);
		} catch (Exception e) {
			// If the timer fired, the failure came from the disconnect and is reported as the
			// timeout value rather than rethrown.
			if(interruptFlag){
				return minTime;
			}
			System.out.println("产生异常");
			throw e;
		} finally {
			// Stops the Timer's thread whether the request finished, failed or was interrupted.
			timer.cancel();
		}
		
		long endTime = System.currentTimeMillis();
		long minEndTime = endTime - startTime;
		// doPost can return without an exception once cancelled, so the flag is checked again
		// here.
		if(!interruptFlag){
			return minEndTime;
		}else{
			return minTime;
		}
	}
	
	static class InterruptTask extends TimerTask{
		
		public HttpClient httpClient;
		
		public InterruptListener listener;
		
		public InterruptTask(HttpClient httpClient, InterruptListener listener){
			this.httpClient = httpClient;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			if(listener != null){
				listener.onInterrupt();
			}
			
			if(httpClient != null){
				httpClient.interruptHttpRequest();
			}
		}
		
	}
	
	interface InterruptListener{
		void onInterrupt();
	}

}
