/*
 * Builds a POST to /device/update that sends the platform and client ID. It turns off isNeedToken
 * and instead passes a token taken from args through hasToken. No base address is set, so the
 * builder's default address is used.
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

public class UpdateDeviceInfoLoader extends HttpLoader {
    public UpdateDeviceInfoLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    protected void onLoadSuccess(int code, String content) {
        super.onLoadSuccess(code, content);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        RequestParams params = new RequestParams();
        // String.valueOf turns the platform into text, so a number 1 becomes "1" and null becomes
        // "null".
        params.put("platform", String.valueOf(args.get(0)));
        params.put("clientId", args.get(1));
        RequestVo.Builder builder = new RequestVo.Builder("/device/update", listener);
        builder.buildParams(params);
        builder.isNeedToken(false);
        // Index 2 must hold a String or null; any other type throws ClassCastException here.
        builder.hasToken((String) args.get(2));
        builder.requestType(RequestType.POST);
        vo = builder.build();
    }
}
