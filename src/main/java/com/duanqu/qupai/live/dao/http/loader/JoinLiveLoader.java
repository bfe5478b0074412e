/*
 * Builds the request that joins a live session: init takes the live id from the first element of
 * requestObj, builds a RequestVo for "/action/join" on the live address with NewLiveParser to read
 * the response, and stores it in the inherited vo field.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.http.parser.NewLiveParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class JoinLiveLoader extends HttpLoader{

    private static final String LIVE_ID = "liveId";

    public JoinLiveLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> requestObj) {
        RequestParams params = new RequestParams();
        // requestObj must hold at least one element; an empty list makes get(0) throw
        // IndexOutOfBoundsException before vo is replaced.
        params.put(LIVE_ID, requestObj.get(0));
        vo = new RequestVo.Builder("/action/join", listener)
                .buildAddress(BaseAddress.LIVE)
                .buildParams(params)
                .buildParser(new NewLiveParser())
                .build();
    }
}
