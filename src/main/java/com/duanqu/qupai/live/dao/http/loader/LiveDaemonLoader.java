/*
 * Builds a POST to "/live/daemon" on the live address that carries a live id and an active value,
 * both taken by position from requestObj, and stores it in the inherited vo field. No parser is
 * attached.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestType;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 直播心跳
 */
public class LiveDaemonLoader extends HttpLoader {

    private static final String LIVE_ID = "liveId";
    private static final String ACTIVE = "active";

    public LiveDaemonLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> requestObj) {
        RequestParams params = new RequestParams();
        // Order matters: element 0 is the live id and element 1 the active value. A list with
        // fewer than two elements throws IndexOutOfBoundsException before vo is assigned.
        params.put(LIVE_ID, requestObj.get(0));
        params.put(ACTIVE, requestObj.get(1));

        vo = (new RequestVo.Builder("/live/daemon", listener))
                .requestType(RequestType.POST)
                .buildAddress(BaseAddress.LIVE)
                .buildParams(params)
                .build();
    }
}
