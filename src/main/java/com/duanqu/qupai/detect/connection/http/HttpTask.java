/*
 * Runs one HttpClient POST on a new thread, building the URL from params with
 * HttpUtil.generateEncodedUrl. Any exception or AssertionError is reported to the callback as
 * onFailed with code -1. cancel() sets a flag that no method clears and interrupts the current
 * client; failures that arrive after cancellation are dropped.
 */
package com.duanqu.qupai.detect.connection.http;

import java.util.Map;

/**
 * 功能：http请求任务类
 * 
 */
public class HttpTask {
	
	private Thread mHttpThread;
	
	private volatile HttpClient mHttpClient;
	
	private boolean isCancelled = false ;
	
	private Object cancelLock = new Object();
	
	
	public void post(final String url, final Map<String, String> params, final byte[] body, final HttpCallback callback, final Map<String, String> headers){
		if(isCancelled()){
			 return;
		 }
		 mHttpThread = new Thread(){
			 public void run(){
				 if(isCancelled()){
					 return ;
				 }
				 try {
					 String encodeUrl = HttpUtil.generateEncodedUrl(url, params);
					 mHttpClient = new HttpClient();
					 // Timeout 0 leaves the connection's default timeouts.
					 mHttpClient.doPost(encodeUrl, body, callback,headers, 0);
				} catch (Exception e) {
					if (isCancelled()){
						 return;
					}
					if(callback != null){
						callback.onFailed(-1, e);
					}
				}catch(AssertionError e1){
					if (isCancelled()){
						 return;
					}
					if(callback != null){
						callback.onFailed(-1, e1);
					}
				}
			 };
		 };
		
		// Checked again so that a cancel arriving while the thread was being built leaves it
		// unstarted.
		if(isCancelled()){
				 return;
			 }
		 mHttpThread.start();
	}
	
	public void cancel(){
		synchronized(cancelLock){
			isCancelled = true;
			if(mHttpClient != null){
				mHttpClient.interruptHttpRequest();
			}
		}
	}
	
	public boolean isCancelled(){
		synchronized(cancelLock){
			return isCancelled;
		}
	}

}
