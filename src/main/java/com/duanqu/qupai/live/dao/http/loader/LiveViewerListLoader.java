/*
 * Builds a request for "/action/viewers" on the live address and stores it in the inherited vo
 * field. It sends the live id from the first element of requestObj and parses the response with
 * LiveViewersParser.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.http.parser.LiveViewersParser;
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
 * 在线用户列表
 */
public class LiveViewerListLoader extends HttpLoader {

    /**
     * 正在观看直播的观众
     */
    public static final int ONLINE_VIEWER = 1;

    /**
     * 所有观众
     */
    public static final int ALL_VIEWER = 0;

    /**
     * Form field name under which init sends the id.
     */
    private static final String LIVE_ID = "liveId";

    public LiveViewerListLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> requestObj) {
        RequestParams params = new RequestParams();
        // An empty requestObj makes get(0) throw IndexOutOfBoundsException before vo is replaced.
        // Elements after the first are ignored.
        params.put(LIVE_ID, requestObj.get(0));
        vo = new RequestVo.Builder("/action/viewers", listener)
                .buildParams(params)
                .buildAddress(BaseAddress.LIVE)
                .buildParser(new LiveViewersParser())
                .build();
    }
}
