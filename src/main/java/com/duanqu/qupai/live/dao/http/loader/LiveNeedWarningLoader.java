/*
 * Builds a request with no parameters for "/live/need/warning" on the live address and stores it
 * in the inherited vo field. No parser or request type is set, and requestObj is not read, so
 * every call to init builds an equivalent request whatever list is passed.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.List;

public class LiveNeedWarningLoader extends HttpLoader {

    public LiveNeedWarningLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> requestObj) {
        vo = new RequestVo.Builder("/live/need/warning", listener)
                .buildAddress(BaseAddress.LIVE)
                .build();
    }
}
