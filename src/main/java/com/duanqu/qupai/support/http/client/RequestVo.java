/*
 * Describes one request for HttpLoader: URL, method, parameters, parser, listener, token policy
 * and headers. Builder collects the values, and build checks the URL and listener before filling
 * defaults. HttpLoader reads the public fields. Before each send it calls setHttpConfig so that
 * getAbsoluteUrl can add the base address, and it writes token headers into headers.
 */
package com.duanqu.qupai.support.http.client;

import android.text.TextUtils;

import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.parser.DefaultParser;
import com.duanqu.qupai.support.http.parser.HttpParser;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 *  描述网络请求所需要的信息
 * 
 */
public class RequestVo {

	public static class Builder {
		/**
		 * Defaults to true, so a request needs a bound token client unless isNeedToken(false) is
		 * called.
		 */
		private boolean needToken = true;
		private RequestParams params;
		private HttpParser<?> jsonParser;
		private String requestUrl;
		private RequestType requesttype;
		private LoadListener listener;
		private String hasToken;
		private ProgressListener progressListener;
        private BaseAddress address;
        private Map<String, String> headers;

		public Builder(String url, LoadListener listener) {
			super();
			this.requestUrl = url;
			this.listener = listener;
		}

		public Builder isNeedToken(boolean isNeedToken) {
			this.needToken = isNeedToken;
			return this;
		}

		public Builder buildParams(RequestParams params) {
			this.params = params;
			return this;
		}

		public Builder buildParser(HttpParser<?> parser) {
			this.jsonParser = parser;
			return this;
		}

		public Builder requestType(RequestType type) {
			this.requesttype = type;
			return this;
		}

		/**
		 * A fixed token that HttpLoader sends only when needToken is false and this string is
		 * non-empty.
		 */
		public Builder hasToken(String token) {
			this.hasToken = token;
			return this;
		}

		public Builder progressListener(ProgressListener listener) {
			this.progressListener = listener;
			return this;
		}

        public Builder buildAddress(BaseAddress address) {
            this.address = address;
            return this;
        }

        /**
         * The map is kept as given, not copied, so HttpLoader's token headers are written into the
         * caller's map. An unmodifiable map makes that put throw.
         */
        public Builder buildHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

		/**
		 * Throws IllegalArgumentException from the checks below; otherwise the defaults it fills
		 * stay in the Builder for later builds.
		 */
		public RequestVo build() {
			initEmptyFieldsWithDefaultValues();
			return new RequestVo(this);
		}

		/**
		 * An empty URL or a null listener is rejected. Otherwise missing values default to an
		 * empty RequestParams, GET, BaseAddress.NORMAL and a DefaultParser.
		 */
		private void initEmptyFieldsWithDefaultValues() {
			if(TextUtils.isEmpty(requestUrl)) {
				throw new IllegalArgumentException("no request url!");
			}

			if (listener == null) {
				throw new IllegalArgumentException("load listener is null!");
			}

			if (params == null) {
				params = new RequestParams();
			}

			if (requesttype == null) {
				requesttype = RequestType.GET;
			}

			if(address == null) {
				address = BaseAddress.NORMAL;
			}
			
			if(jsonParser == null) {
				jsonParser = new DefaultParser();
			}
		}
	}

	public final boolean needToken;

	public final RequestParams params;

	public final HttpParser<?> jsonParser;

	public final String requestUrl;

	public final RequestType requesttype;

	public final LoadListener listener;

	public final String hasToken;

	public final ProgressListener progressListener;

	public final BaseAddress address;

    public final Map<String, String> headers;

	private RequestVo(Builder builder) {
		this.address = builder.address;
		this.requestUrl = builder.requestUrl;
		this.needToken = builder.needToken;
		this.params = builder.params;
		this.jsonParser = builder.jsonParser;
		this.requesttype = builder.requesttype;
		this.listener = builder.listener;
		this.hasToken = builder.hasToken;
		this.progressListener = builder.progressListener;
        // A null header map becomes a new HashMap, so HttpLoader can always put token headers into
        // it.
        this.headers = builder.headers == null ? new HashMap<String, String>() : builder.headers;
	}

	/**
	 * 用来构建具体的请求链接
	 */
	private HttpConfig mHttpConfig;

	/**
	 * Package-private; HttpLoader.sendReqData sets it before every send.
	 */
	void setHttpConfig(HttpConfig config) {
		mHttpConfig = config;
	}

	/**
	 * Concatenates the base URL that the config gives for this address with requestUrl. Without a
	 * config, requestUrl is returned as it is.
	 */
	String getAbsoluteUrl() {
		return mHttpConfig != null ? mHttpConfig.getBaseUrl(address) + requestUrl : requestUrl;
	}

}
