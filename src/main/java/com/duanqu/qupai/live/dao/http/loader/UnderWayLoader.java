/*
 * Builds the request for /mission/display/underway on the LIVE address, sending the live ID and
 * handing the reply to UnderWayParser. The request type is left at the builder's default.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.http.parser.UnderWayParser;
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
 * 进行中任务展示接口
 */
public class UnderWayLoader extends HttpLoader {

    public static final String LIVE_ID = "liveId";

    public UnderWayLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        RequestParams params = new RequestParams();

        // The live ID is read from index 0 of args with no check, so args must hold at least one
        // element.
        params.put(LIVE_ID, args.get(0));

        RequestVo.Builder builder = new RequestVo.Builder("/mission/display/underway", listener)
                .buildAddress(BaseAddress.LIVE)
                .buildParser(new UnderWayParser())
                .buildParams(params);

        vo = builder.build();
    }
}
