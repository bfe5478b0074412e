/*
 * Sends a live comment with a POST to /action/comment on the live host. The standard init does
 * nothing, so callers must use initRequest, which copies each NameValuePair into the request
 * parameters and builds vo. Calling only init leaves vo unset by this class.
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

import cz.msebera.android.httpclient.NameValuePair;

import java.util.List;

/**
 * 发送弹幕评论的地址
 */
public class CommentLiveLoader extends HttpLoader {

    public static final String COMMENT = "comment";
    /**
     * COMMENT and LIVE_ID name the expected parameters, but initRequest does not check for them
     * and sends whatever pairs it gets.
     */
    public static final String LIVE_ID = "liveId";

    public CommentLiveLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }


    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> params) {
        // 留空，请求参数通过 initRequest 设置
    }


    public void initRequest(LoadListener listenner, ProgressListener progressListener, List<NameValuePair> params) {
        RequestParams requestParams = new RequestParams();

        // A null list is accepted and yields a POST with no parameters.
        if (params != null) {
            // Pairs are put in list order, so when a name repeats, RequestParams keeps the later
            // value.
            for (NameValuePair v : params) {
                requestParams.put(v.getName(), v.getValue());
            }
        }

        RequestVo.Builder builder = new RequestVo.Builder("/action/comment", listenner);
        builder.buildAddress(BaseAddress.LIVE);
        builder.buildParams(requestParams);
        builder.requestType(RequestType.POST);
        vo = builder.build();

    }


}
