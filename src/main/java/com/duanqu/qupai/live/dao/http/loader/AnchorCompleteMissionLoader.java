/*
 * Builds the request that marks a mission complete: the mission id from params.get(0) is sent as
 * missionId to /mission/complete on the live host, and the built RequestVo is kept in vo for the
 * HttpLoader base to run.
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
 * 点击已完成任务按钮的事件
 */
public class AnchorCompleteMissionLoader extends HttpLoader {
    public static final String MISSIONID = "missionId";


    public AnchorCompleteMissionLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> params) {
        RequestParams requestParams = new RequestParams();
        // An empty params list makes get(0) throw before any request is built.
        requestParams.put(MISSIONID, params.get(0));

        // progressListener is ignored; only listener is wired into the request.
        RequestVo.Builder builder = new RequestVo.Builder("/mission/complete", listener);
        builder.buildAddress(BaseAddress.LIVE);
        builder.buildParams(requestParams);
        vo = builder.build();
    }

}
