/*
 * Prepares a POST to "/action/like" on the live address that carries a live id and a like type.
 * Only initRequest fills the inherited vo field; the list-based init does nothing, so vo is set
 * only when initRequest runs.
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

public class LikeLiveLoader extends HttpLoader{

    private static final String LIKE_TYPE = "likeType";

    private static final String LIVE_ID = "liveId";

    public LikeLiveLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    /**
     * Takes typed arguments instead of an Object list. Both values go in as numbers under the keys
     * "liveId" and "likeType", and no parser is attached to the request.
     */
    public void initRequest(LoadListener listener, ProgressListener progressListener,
                            long liveId, int likeType){
        RequestParams params = new RequestParams();
        params.put(LIVE_ID, liveId);
        params.put(LIKE_TYPE, likeType);
        vo = new RequestVo.Builder("/action/like", listener)
                .buildAddress(BaseAddress.LIVE)
                .buildParams(params)
                .requestType(RequestType.POST)
                .build();
    }

    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> requestObj) {

    }
}
