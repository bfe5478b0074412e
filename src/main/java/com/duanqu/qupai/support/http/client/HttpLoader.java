/*
 * Base for loaders that send the single request described by the RequestVo in vo and report back
 * through vo.listener; vo must be set before loadData is called. loadData picks NEXT, RELOAD or
 * UP, which set operation and the "page" parameter. sendReqData then adds token headers and sends
 * through HttpClient using the shared asyncHttpResponse handler. That handler parses the reply
 * with vo.jsonParser, keeps it in response for the paging queries, and maps known server codes to
 * listener errors. Any other code goes to onLoadSuccess, which subclasses can override along with
 * onLoadFailed. Deferred errors and reloads are delivered through MyHandler messages.
 */
package com.duanqu.qupai.support.http.client;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.bean.ResponseData;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.support.http.token.TokenManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

/**
 * 通用的数据加载者
 * 
 */
public abstract class HttpLoader implements DataLoader {

	/**
	 * Message "what" values handled by MyHandler: DELAY_LOAD reloads, UNBIND reports 30088,
	 * SERVER_ERROR reports 40055 and DELAY_MAXIMUM reports 40054.
	 */
	protected static final int DELAY_LOAD = 3;

	protected static final int UNBIND = 4;

	protected static final int SERVER_ERROR = 2;
	protected static final int DELAY_MAXIMUM = 1;

	/**
	 * Created in the constructor with the no-argument Handler constructor, so it runs on the
	 * constructing thread's Looper; that thread must have one.
	 */
	protected Handler handler;
    protected LoadType operation;

	protected TokenClient mTokenClient;

    protected RequestVo vo;

	/**
	 * One-based page number that is sent as the "page" parameter.
	 */
	private int mPage = 1;

	/**
	 * True only when the latest getNext incremented mPage, so a failed reply can step it back.
	 */
	private boolean mPageRaised = false;

	private RequestHandle requestHandler;

	/**
	 * Last parsed ResponseData. It is null before the first reply and after a reply that fails to
	 * parse. getNext reads it to decide whether another page exists.
	 */
	private ResponseData response;

	/**
	 * Replies reach the listener only while this is true. It is reset to true before each send and
	 * otherwise set from the result of cancel.
	 */
	boolean cancelSucceed = true;

	private boolean isAllowLoadData = true;

	private HttpConfig mHttpConfig;

	/**
	 * The assert is checked only when assertions are enabled. Otherwise mTokenClient can be null,
	 * and sendReqData treats null as not bound.
	 */
	protected HttpLoader(TokenClient tokenClient, HttpConfig httpConfig) {
		super();
		assert tokenClient != null;
		mTokenClient = tokenClient;
		this.handler = new MyHandler(this);
		this.mHttpConfig = httpConfig;
	}

	/**
	 * Holds the loader weakly, so delayed messages still in the queue do not keep it alive. A
	 * message arriving after the loader has been collected is dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<HttpLoader> weakLoader;
		public MyHandler(HttpLoader loader) {
			this.weakLoader = new WeakReference<>(loader);
		}
		@Override
		public void handleMessage(Message msg) {
			final HttpLoader weaker = weakLoader.get();
			if (weaker != null) {
				if (msg.what == DELAY_MAXIMUM) {
					weaker.vo.listener.onLoadError(
							40054, null,
							weaker.operation);
				} else if (msg.what == SERVER_ERROR) {
					weaker.vo.listener.onLoadError(
							40055, null,
							weaker.operation);
				} else if (msg.what == DELAY_LOAD) {
					// Goes through loadData, so a delayed reload still respects isAllowLoadData.
					weaker.loadData(LoadType.RELOAD);

				} else if (msg.what == UNBIND) {
					// token未绑定
					weaker.vo.listener.onLoadError(
							30088, null,
							weaker.operation);

				}
				super.handleMessage(msg);
			}

		}
	}

	/**
	 * 根据不同的动作发起请求
	 */
	private void sendSeqToServerByType(LoadType type) {
		cancelSucceed = true;
		// Any other type sends nothing.
		if (type == LoadType.NEXT) {
			getNext();
		} else if (type == LoadType.RELOAD) {
			reload();
		} else if (type == LoadType.UP) {
			getUp();
		}

	}

	public void getNext() {
		operation = LoadType.NEXT;
		mPageRaised = false;
		// Before any reply, the current params are sent unchanged. If the last reply's data was
		// empty, error 40054 is reported after 300 ms instead of sending a request. Otherwise, for
		// example, mPage 2 becomes 3, page=3 is sent, and mPageRaised lets a failure restore 2.
		if (response != null) {
			String data = response.getData();
			if (TextUtils.isEmpty(data)) {
				handler.sendEmptyMessageDelayed(DELAY_MAXIMUM, 300);
				return;
			} else {
				vo.params.put("page", String.valueOf(++mPage));
				mPageRaised = true;
			}
		}
		sendReqData();
	}

	public void getUp() {
		operation = LoadType.UP;
		RequestParams params = vo.params;
		mPage = 1;
		params.put("page", String.valueOf(1));
		sendReqData();
	}

	/**
	 * Resends the current params, including whatever page value they already hold.
	 */
	public void reload() {
		operation = LoadType.RELOAD;
		sendReqData();
	}

	protected void sendReqData() {
		vo.setHttpConfig(mHttpConfig);
		// When a token is needed but the client is missing or unbound, error 30088 is reported
		// after 300 ms and nothing is sent. Otherwise the version and token headers are written
		// into vo.headers, replacing any earlier values under the same keys. Without needToken, a
		// non-empty fixed hasToken goes under the token key.
		if (vo.needToken) {
			if (mTokenClient == null || !mTokenClient.isBindCompleted()) {
				handler.sendEmptyMessageDelayed(UNBIND, 300);
				return;
			}
			vo.headers.put(mHttpConfig.getVersionKey(), mTokenClient.getTokenManager().getVersionName());
			vo.headers.put(mHttpConfig.getTokenKey(), String.valueOf(mTokenClient.getTokenManager().getToken()));
		} else if (!TextUtils.isEmpty(vo.hasToken)) {
			vo.headers.put(mHttpConfig.getTokenKey(), vo.hasToken);
		}
		// HEAD and PUT send nothing and leave requestHandler unchanged.
		if (vo.requesttype == RequestType.GET) {
			requestHandler = HttpClient.get(vo.getAbsoluteUrl(), vo.params,
					asyncHttpResponse, vo.address, vo.headers);
		} else if (vo.requesttype == RequestType.POST) {
			requestHandler = HttpClient.post(vo.getAbsoluteUrl(), vo.params,
					asyncHttpResponse, vo.address, vo.headers);
		}

	}

	public void setAllowLoadData(boolean isAllowLoadData) {
		this.isAllowLoadData = isAllowLoadData;
	}

	public void loadData() {

		loadData(LoadType.RELOAD);
	}

	@Override
	public void loadData(LoadType type) {
		// 加载数据。如果构建完成
		if (isAllowLoadData) {
			assert vo != null;
			sendSeqToServerByType(type);
		}

	}

	public boolean isLastPage() {
		// For example, with 3 pages and mPage 3 this is true. It is always false before any reply.
		return response != null && mPage >= response.getPages();
	}

	public int getCurrPage() {
		return mPage;
	}

	public int getPage() {
		return response == null ? 0 : response.getPages();

	}

	public int getTotal() {
		return response == null ? 0 : response.getTotal();
	}

	public String getMessage() {
		return response == null ? null : response.getMessage();
	}

	public void cancel() {
		cancel(true);
	}

	public boolean isCancel() {
		return requestHandler == null ? false : requestHandler.isCancelled();
	}

	public void cancel(boolean mayInterruptIfRunning) {
		if (requestHandler != null) {
			cancelSucceed = requestHandler.cancel(mayInterruptIfRunning);
		}

	}

	/**
	 * 异步加载接口
	 */
	private final AsyncHttpResponseHandler asyncHttpResponse = new TextHttpResponseHandler() {

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			// The percentage uses long arithmetic, so large byte counts do not overflow int. For
			// example, 512 of 2048 bytes gives 25. An unknown size (totalSize <= 0) gives 0, and 0
			// is never reported.
			if (vo.progressListener != null && bytesWritten <= totalSize) {
				int progress = (int) (totalSize <= 0 ? 0
						: (bytesWritten * 100 / totalSize));

				if (progress > 0)
					vo.progressListener.onProgressUpdate(progress);

			}
			super.onProgress(bytesWritten, totalSize);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			Log.d("HttpClient", content);
			if (cancelSucceed) {
				try {
					// A JSON parse failure leaves response null, which clears the paging state and
					// reports 40055.
					response = vo.jsonParser
							.checkResponse(content);
				} catch (com.alibaba.fastjson.JSONException e) {
					e.printStackTrace();
					response = null;
				}
				if (response != null) { // 需要进行token以及解析数据
					if (mTokenClient != null) {
						TokenManager tm = mTokenClient.getTokenManager();
						if (tm != null) {
							tm.saveServerTime(response.getTime());
						}
					}
					// Codes 10101 and 10002 invalidate the token, undo a page increment and are
					// both reported as 10101. Codes 10001, 10004 and 10003 are reported unchanged.
					// All other codes pass the data on to onLoadSuccess.
					int code = response.getCode();
					String data= response.getData();
					// 判断是否返回token失效的code
					if (code == 10101
							|| code == 10002) {
						// 使token失效
						if (mTokenClient != null) {
							TokenManager tm = mTokenClient.getTokenManager();
							if (tm != null) {
								tm.invalidateToken(2);
							}
						}
						if (operation == LoadType.NEXT && mPageRaised) {
							mPage--;
						}
						vo.listener.onLoadError(
								10101, null,
								operation);

					} else {
						if (code == 10001) {
							vo.listener.onLoadError(
									10001, null,
									operation);
						} else {
							if (code == 10004) {
								vo.listener.onLoadError(
										10004, null,
										operation);
							} else if (code == 10003) {
								vo.listener.onLoadError(
										10003, null,
										operation);
							} else {
								// 加载解析数据
								onLoadSuccess(code, data);
							}
						}
					}
				} else {
					// 返回数据无法识别
					vo.listener
							.onLoadError(40055, null, operation);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String content,
				Throwable error) {
			error.printStackTrace();
			// The page increment is undone even when cancelSucceed suppresses the callback, so the
			// page count stays in step.
			if(operation == LoadType.NEXT && mPageRaised){
				mPage--;
			}
			if (cancelSucceed) {
				onLoadFailed(statusCode, error, content);

			}

		}

	};

	/**
	 * Code 200 with empty data ends with a null result. Otherwise the data is parsed; a fastjson
	 * or org.json failure leaves obj null and reports 40012. A code other than 200 is passed to
	 * onLoadError together with the raw data.
	 */
	protected void onLoadSuccess(int code, String content) {
		if (code == 200) {
			if (TextUtils.isEmpty(content)) {
				vo.listener.onLoadEnd(null, code, operation);
			} else {
				Object obj = null;
				try {
					obj = vo.jsonParser.parseJSON(content);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (org.json.JSONException e) {
					e.printStackTrace();
				}
				if (obj != null) {
					vo.listener.onLoadEnd(obj, code, operation);

				} else {
					// 解析失败
					vo.listener.onLoadError(40012, null, operation);
				}
			}
		} else {
			vo.listener.onLoadError(code, content, operation);
		}

	}

	/**
	 * Reports 40056 without using the status, error or content; subclasses can override this to
	 * use them.
	 */
	protected void onLoadFailed(int statusCode, Throwable error, String content) {
		// 请求失败
		vo.listener.onLoadError(40056, null, operation);
	}

}
