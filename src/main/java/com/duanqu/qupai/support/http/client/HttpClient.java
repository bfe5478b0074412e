/*
 * Wraps one shared AsyncHttpClient, created once when the class loads, behind static GET and POST
 * helpers. The helpers log the URL with its parameters and turn the caller's header map into a
 * Header array through setupHeaders. They then hand the request and its response handler to the
 * shared client and return the RequestHandle that callers use to cancel it. Callers such as
 * HttpLoader pass an already complete URL built by RequestVo.getAbsoluteUrl.
 */
package com.duanqu.qupai.support.http.client;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 网络请求客户端。
 * 
 */
public class HttpClient {
	private static final String TAG = HttpClient.class.getSimpleName();

	/**
	 * Built by getInstance during class initialisation, so every loader in the process shares this
	 * one client and its limits.
	 */
	private static AsyncHttpClient client = getInstance();

	private static AsyncHttpClient getInstance() {
		// The anonymous subclass gives each request a new BasicHttpContext layered over the shared
		// one, so concurrent requests keep separate per-request state.
		AsyncHttpClient client = new AsyncHttpClient() {
			// Each request keeps its own context over the shared one, so requests running at once do not read each
			// other's connection from it.
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient c, HttpContext ctx, HttpUriRequest req,
					String type, ResponseHandlerInterface handler, Context context) {
				return super.newAsyncHttpRequest(c, new BasicHttpContext(ctx), req, type, handler, context);
			}
		};
        // At most 5 connections run at once. There are no retries and no wait between them, so a
        // failed request goes straight to the handler's failure callback. Each request times out
        // after 60 * 1000 = 60000 ms.
        client.setMaxConnections(5);
		client.setMaxRetriesAndTimeout(0, 0);
		client.setTimeout(60 * 1000);
		return client;
	}

	/**
	 * @param baseaddress 服务器地址根据加载数据的需求
	 */
	public static RequestHandle post(String url,
									 RequestParams params,
									 AsyncHttpResponseHandler responseHandler,
									 BaseAddress baseaddress,
									 Map<String, String> headers){
        // Calls params.toString(), so a null params throws NullPointerException; RequestVo.Builder
        // always supplies a non-null RequestParams.
        Log.d(TAG, url + "?" + params.toString());
		// 添加请求头中的token
		return client.post(null, url, setupHeaders(headers), params, null, responseHandler);
	}

	public static RequestHandle get(String url,
			AsyncHttpResponseHandler responseHandler) {
		// Sends only the URL, with no parameters and no extra headers.
		return client.get(url, responseHandler);
	}

	/**
	 * @param baseaddress 服务器地址根据加载数据的需求
	 */
	public static RequestHandle get(String url, RequestParams params,
									AsyncHttpResponseHandler responseHandler, BaseAddress baseaddress,
									Map<String, String> headers){

        Log.d(TAG, url + "?" + params.toString());
        // A null Android Context is passed, so the returned handle is the way to cancel this
        // request.
        return client.get(null, url, setupHeaders(headers), params, responseHandler);

	}
	// 添加请求头中的token
	private static Header[] setupHeaders(Map<String, String> headers) {
		// Skips a null map, and skips entries whose value is null or empty. For example,
		// {"token":"abc","v":""} yields the single header token: abc. Header order follows the
		// map's key iteration order.
		List<Header> list = new ArrayList<Header>();
		if (headers != null) {
			Iterator<String> headerKeySet = headers.keySet().iterator();
			while (headerKeySet.hasNext()) {
				String headerKey = headerKeySet.next();
				String header = headers.get(headerKey);
				if (header != null && !header.isEmpty()) {
					list.add(new BasicHeader(headerKey, header));
				}
			}
		}
		// With no usable entries the result is a zero-length array, not null.
		return list.toArray(new Header[list.size()]);
	}
}
