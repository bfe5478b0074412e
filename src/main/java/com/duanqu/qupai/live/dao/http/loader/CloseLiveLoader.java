/*
 * Ends a live broadcast: init POSTs the live id to /cancel on the live host, attaches a
 * NewLiveParser to read the reply, and stores the built RequestVo in vo.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.http.parser.NewLiveParser;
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
 * 停止直播  /cancel,param_liveId
 */
public class CloseLiveLoader extends HttpLoader {
    public static final String LIVE_ID = "liveId";

    public CloseLiveLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }


    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> params) {
        RequestParams requestParams = new RequestParams();
        // String.valueOf turns the id into text, so a Long 1024 becomes "1024", and a null element
        // becomes the string "null" instead of failing.
        requestParams.put(LIVE_ID, String.valueOf(params.get(0)));
        RequestVo.Builder builder = new RequestVo.Builder("/cancel", listener);
        builder.buildAddress(BaseAddress.LIVE);
        builder.buildParams(requestParams);
        // POST is set explicitly here, unlike the mission loaders, which leave the request type to
        // the builder.
        builder.requestType(RequestType.POST);
        builder.buildParser(new NewLiveParser());
        vo = builder.build();
    }
}
