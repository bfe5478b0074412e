/*
 * Sends the claim-reward request to /payment/award/receive on the live host; init reads none of
 * its params and sets no parser, leaving request type and parsing to the builder's defaults.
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

/**
 * 领取打赏奖励
 */
public class AwardReceivedLoader extends HttpLoader {
    public AwardReceivedLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> params) {
        RequestVo.Builder builder = new RequestVo.Builder("/payment/award/receive", listener);
        builder.buildAddress(BaseAddress.LIVE);
        // Calling init again replaces vo, so only the most recently built request is kept.
        vo = builder.build();
    }

}
