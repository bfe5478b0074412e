/*
 * Builds a request for "/action/quit" on the LIVE base address with a single liveId parameter and
 * no parser, storing it in the inherited vo field for the base loader to send.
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

public class QuitLiveLoader extends HttpLoader {

    public static final String LIVE_ID = "liveId";

    public QuitLiveLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener pListener, List<Object> objects) {
        RequestParams params = new RequestParams();
        // Only the first element is used, and it is sent under liveId without conversion. An empty
        // list throws before vo is set.
        params.put(LIVE_ID, objects.get(0));
        vo = new RequestVo.Builder("/action/quit", listener)
                .buildParams(params)
                .buildAddress(BaseAddress.LIVE)
                .build();
    }
}
