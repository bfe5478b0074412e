/*
 * Sends the user's text to "/feedback" as a POST, under the "content" field. The request is kept
 * in the inherited vo field, and no parser or address is attached.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestType;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 意见反馈
 */

public class FeedBackLoader extends HttpLoader {
    public FeedBackLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> object) {
        RequestParams params = new RequestParams();
        // Only the first argument is read. Extra items are ignored, and an empty list throws on
        // get(0).
        params.put("content", object.get(0));
        vo = new RequestVo.Builder("/feedback", listener)
                .buildParams(params)
                .requestType(RequestType.POST)
                .build();
    }
}
