package com.duanqu.qupai.detect.connection;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：测试IP 的链接速度工具类
 * 				
 */
public class ConnectSpeedDetect {
	
	/**
	 * 默认数据包大小
	 */
	public static final int PACKET_SIZE = 2 * 1024 * 1024;
	
	/**
	 * 实际传输最大的包大小
	 */
	public static final int MAX_PACKET_SIZE = 10 * 1024 * 1024;
	
	public static final String DETECT_URL = "/";
	
	private boolean isCancelled = false ;
	
	private Object cancelLock = new Object();

	/**
	 * 
	 * @param ips		检测的IP 列表
	 * @param packetSize	发送的数据包大小
	 * @param callback	检测结果返回回调
	 */
	public void detectSpeed(final String[] ips, final int packetSize, final SpeedDetectCallback callback){
		 if(isCancelled()){
			 return;
		 }
		 
		 // The size limit is checked on the caller's thread, so the exception reaches the caller
		 // directly; a size equal to MAX_PACKET_SIZE is accepted.
		 if(packetSize > MAX_PACKET_SIZE){
			 throw new IllegalArgumentException("Data packet size cannot be largger than 10485760");
		 }
		 new Thread(){
			 public void run(){
				 if(isCancelled()){
					 return ;
				 }
				 if(ips == null){
					 if(callback != null){
						 callback.onError(null);
					 }
					 return;
				 }
				 
				 List<SpeedDetectResult> resultList = new ArrayList<SpeedDetectResult>();
				 // Starting at Integer.MAX_VALUE gives the first IP an effectively unlimited
				 // timeout; later IPs are limited to the best time so far.
				 long minTime = Integer.MAX_VALUE;
				 SpeedDetectResult fastestOne = null;
					
				for(String ip : ips){
					if(isCancelled()){
						 return ;
					}
					SpeedDetectResult detectResult = new SpeedDetectResult();
					detectResult.setIp(ip); 
					// The first IP is the fallback fastest, so fastestOne is non-null for any
					// non-empty list, even when every detection fails.
					if(fastestOne == null){
						fastestOne = detectResult;
					}
					resultList.add(detectResult);
					
					String detectUrl = "http://" + ip;
					try {
						SpeedDetector detector = new SpeedDetector();
						long time = detector.executeDetect(packetSize, detectUrl, minTime);
						detectResult.setCostTime(time);
						detectResult.setTransSpeed(calculateSpeed(packetSize, time));
						// A detection cut off at the timeout returns minTime itself, which does
						// not beat minTime, so the earlier fastest stays. Example: the first IP
						// takes 800 ms and minTime becomes 800; an interrupted second IP returns
						// 800 and is not chosen.
						if(minTime > time || minTime == 0){
							minTime = time;
							fastestOne = detectResult;
						}
						System.out.println("ip = " + detectResult.getIp() + ", costTime = " + detectResult.getCostTime()
								+ ", speed = " + detectResult.getTransSpeed());
					} catch (Exception e) {
						System.out.println("捕获异常");
						// A failed IP gets speed 0 and cost time -1, the value SpeedDetectResult
						// treats as unsuccessful.
						detectResult.setTransSpeed(0);
						detectResult.setCostTime(-1);
						if(isCancelled()){
							 return;
						}
						continue;
					}
					
				}
				// 直到测试结束，如果是中途被取消的，则不向上层返回结果！！
				if(!isCancelled()){
					if (callback != null){
						 callback.onDetectResult(resultList, fastestOne);
					}
				}
				 
			 };
		}.start();
	};
	
	/**
	 * 以默认包大小{@link #PACKET_SIZE}检测链接速度
	 * @param ips
	 * @param callback
	 */
	public void detectSpeed(String[] ips, SpeedDetectCallback callback){
		detectSpeed(ips, PACKET_SIZE, callback);
	}
	
	private static int calculateSpeed(int packetSize, long time){
		// Gives bytes per second. Example: 2097152 bytes in 500 ms gives 2097152 / 0.5 = 4194304.
		// A time of 0 divides by 0.0, giving Infinity, which the int cast turns into
		// Integer.MAX_VALUE.
		return (int)(packetSize / (time / 1000.0));
	}
	
	public boolean isCancelled(){
		synchronized(cancelLock){
			return isCancelled;
		}
	}
	
	/**
	 * No method clears the flag, so after cancel() every later detectSpeed call returns at once.
	 */
	public void cancel(){
		synchronized(cancelLock){
			isCancelled = true;
		}
	}

}
