/*
 * Sends one POST with a binary body over HttpURLConnection. On a 200 reply the body is read as
 * UTF-8 and passed trimmed to the callback; any other status goes to onFailed with the code.
 * interruptHttpRequest, called from another thread such as SpeedDetector's timer, disconnects the
 * current connection and sets a volatile flag that doPost checks between stages, returning quietly
 * once it is set. Exceptions are rethrown to the caller after the streams are closed and the
 * connection is disconnected.
 */
package com.duanqu.qupai.detect.connection.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * 功能：http客户端、支持普通的http请求和支持二进制的post请求
 * 	
 */
public class HttpClient {
	
	private HttpURLConnection urlConn;
	
	private volatile boolean isCancelled = false;
	
	public void doPost(String urlStr, byte[] body, HttpCallback callback, Map<String, String> headers, int writeTimeOut) throws Exception{

		BufferedOutputStream bo = null;
		BufferedInputStream bi = null;
		try {
			if(isCancelled()){
				return;
			}
			URL url = new URL(urlStr);
			urlConn = (HttpURLConnection)url.openConnection();
			urlConn.setDoOutput(true);
			urlConn.addRequestProperty("cache-control", "no-cache");
			// The value sets both the connect and read timeouts; 0 or less leaves the connection's
			// defaults.
			if(writeTimeOut > 0){
				urlConn.setConnectTimeout(writeTimeOut);
				urlConn.setReadTimeout(writeTimeOut);
			}
			urlConn.setUseCaches(false);
			if(headers != null){
				// Headers are added, not replaced, so a key already present gets a second value.
				for(Iterator<String> it = headers.keySet().iterator(); it.hasNext();){
					String headerField = it.next();
					String hearderValue = headers.get(headerField);
					urlConn.addRequestProperty(headerField, hearderValue);
				}
			}
			
			if (isCancelled()){
				return;
			}
			
			bo = new BufferedOutputStream(urlConn.getOutputStream());
			bo.write(body);
			bo.flush();
			
			if (isCancelled()){
				return;
			}
			
			int responseCode = urlConn.getResponseCode();
			if(responseCode == 200){
				bi = new BufferedInputStream(urlConn.getInputStream());
				byte[] buffer = new byte[1024];
				StringBuilder response = new StringBuilder("");
				int len;
				// Reading stops at end of stream, where read returns -1.
				while ((len = bi.read(buffer)) > 0) {
					if (isCancelled()){
						return;
					}
					String temp = new String(buffer, 0, len, "UTF-8");
					response.append(temp);
				}
				bi.close();
				bo.close();
				if(!isCancelled() && callback != null){
					callback.onSuccess(response.toString().trim());
				}
			}else{
				if(!isCancelled()){
					callback.onFailed(responseCode, null);
				}
			}
			
		} catch (Exception e) {
			throw e;
		} finally {
			closeQuietly(bi);
			closeQuietly(bo);
			// Read into a local first because interruptHttpRequest can set the field to null from
			// another thread.
			HttpURLConnection conn = urlConn;
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception ignored) {
		}
	}
	
	
	
	/**
	 * Disconnecting closes the connection under a write or read that doPost may be blocked in,
	 * ending that call with an exception; the flag stops doPost at its next check.
	 */
	public void interruptHttpRequest(){
		if(urlConn != null){
			urlConn.disconnect();
			urlConn = null;
		}
		isCancelled = true;
	}
	
	private boolean isCancelled(){
		return isCancelled;
	}

}
