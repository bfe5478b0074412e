/*
 * Builds a request for "/live/style" on the live address that sends a live id and a style key,
 * read by position from requestObj, and stores it in the inherited vo field. No parser or request
 * type is set.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 设置滤镜
 */
public class LiveThemeLoader extends HttpLoader {
    public static final String LIVE_ID = "liveId";
    public static final String STYLE_KEY = "styleKey";

    public LiveThemeLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> requestObj) {
        RequestParams params = new RequestParams();
        // Element 0 must be the live id and element 1 the style key. A list with fewer than two
        // elements throws IndexOutOfBoundsException.
        params.put(LIVE_ID, requestObj.get(0));
        params.put(STYLE_KEY, requestObj.get(1));
        vo = new RequestVo.Builder("/live/style", listener)
                .buildAddress(BaseAddress.LIVE)
                .buildParams(params)
                .build();
    }
}
