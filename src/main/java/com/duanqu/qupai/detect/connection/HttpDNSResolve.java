/*
 * Resolves domain names through an HTTP resolve service. The domains are joined into a
 * tab-separated body and POSTed by an HttpTask on its own thread, with clientIp added as a
 * parameter when given. Jackson maps the JSON reply onto DomainResolveResponse for the
 * DomainResolveCallback, and transport or parse errors go to its onFailed. Each convenience
 * overload calls the four-argument array form, defaulting the URL to RESOLVE_URL and clientIp to
 * null.
 */
package com.duanqu.qupai.detect.connection;

import com.duanqu.qupai.detect.connection.http.HttpCallback;
import com.duanqu.qupai.detect.connection.http.HttpTask;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：调用云解析服务的，域名解析工具类。
 * 
 */
public class HttpDNSResolve {
	
	/**
	 * Replaced on every domainResolve call, so cancelResovle reaches only the most recent request.
	 */
	private HttpTask mHttpTask;
	
	/**
	 * 默认解析的url地址
	 */
	private static final String RESOLVE_URL = "http://umc.danuoyi.alicdn.com/multi_dns_resolve";
	
	/**
	 * 请求参数中设置clientIp的key
	 */
	private static final String KEY_CLIENT_IP = "clientIp";
	
	/**
	 * 
	 * @param clientIp	用户侧IP地址，可为null，不为null时作为请求参数传给解析服务
	 * @param domains    要解析的域名
	 * @param resolveUrl    解析的url地址
	 * @param callback    结果返回的回调函数
	 */
	public void domainResolve(String clientIp, final String[] domains, String resolveUrl, final DomainResolveCallback callback){
		// params stays null when clientIp is null.
		Map<String, String> params = null;
		if(clientIp != null){
			params = new HashMap<String, String>();
			params.put(KEY_CLIENT_IP, clientIp);
		}
		mHttpTask = new HttpTask();
		mHttpTask.post(resolveUrl, params, generateBody(domains), new HttpCallback() {
			
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				// A null or empty reply, or a missing callback, ends the request silently: neither
				// onSuccess nor onFailed is called.
				if(callback == null || response == null || "".equals(response)){
					return;
				}
				ObjectMapper objectMapper = new ObjectMapper();
				// JsonParseException and JsonMappingException are subclasses of IOException; all
				// three branches report the error through onFailed rather than letting it reach
				// the HTTP thread.
				try {
					DomainResolveResponse resp = objectMapper.readValue(response, DomainResolveResponse.class);
					callback.onSuccess(resp);
				} catch (JsonParseException e) {
					callback.onFailed(e);
				} catch (JsonMappingException e) {
					callback.onFailed(e);
				} catch (IOException e) {
					callback.onFailed(e);
				}
			}
			
			@Override
			public void onFailed(int errorCode, Throwable cause) {
				if(callback != null){
					callback.onFailed(cause);
				}
			}
		}, null);
		
	}
	
	/**
	 * 解析单个域名
	 * @param clientIp	用户侧IP地址，可为null
	 * @param domain    要解析的域名
	 * @param callback    结果返回的回调函数
	 */
	public void domainResolve(String clientIp, String domain, final DomainResolveCallback callback){
		domainResolve(clientIp, new String[]{domain}, RESOLVE_URL, callback);
		
	}
	
	/**
	 * 解析单个域名，可定制解析的url，用于自定义解析服务
	 * @param clientIp	用户侧IP地址，可为null
	 * @param domain    要解析的域名
	 * @param resolveUrl    解析的url地址
	 * @param callback    结果返回的回调函数
	 */
	public void domainResolve(String clientIp , String domain, String resolveUrl, final DomainResolveCallback callback){
		domainResolve(clientIp, new String[]{domain}, resolveUrl, callback);
		
	}
	
	/**
	 * 解析单个域名
	 * @param domain    要解析的域名
	 * @param callback    结果返回的回调函数
	 */
	public void domainResolve(String domain, final DomainResolveCallback callback){
		domainResolve(null, new String[]{domain}, RESOLVE_URL, callback);
		
	}
	
	/**
	 * 批量解析域名
	 * @param clientIp	用户侧IP地址，可为null
	 * @param domains    要解析的域名数组
	 * @param callback    结果返回的回调函数
	 */
	public void domainResolve(String clientIp, String[] domains, final DomainResolveCallback callback){
		domainResolve(clientIp, domains, RESOLVE_URL, callback);
	}
	
	/**
	 * 批量解析域名
	 * @param domains    要解析的域名数组
	 * @param callback    结果返回的回调函数
	 */
	public void domainResolve(String[] domains, final DomainResolveCallback callback){
		domainResolve(null, domains, RESOLVE_URL, callback);
	}
	
	public void cancelResovle(){
		if(mHttpTask != null){
			mHttpTask.cancel();
		}
	}
	
	/**
	 * Each domain is followed by a tab, so {"a.com", "b.com"} becomes "a.com\tb.com\t", ending
	 * with a tab. A null or empty array yields null. getBytes() uses the platform default charset.
	 */
	private static byte[] generateBody(String[] domains){
		if(domains != null){
			StringBuilder body = new StringBuilder("");
			for(String domain : domains){
				body.append(domain).append("\t");
			}
			String bodyStr = body.toString();
			if(!"".equals(bodyStr)){
				return body.toString().getBytes();
			}
		}
		
		return null;
		
	}

}
