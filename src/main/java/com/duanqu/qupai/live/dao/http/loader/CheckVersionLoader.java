/*
 * Asks /version on the live host for the latest app version with a GET that carries platform=1,
 * and parses the reply into a VersionForm through ObjectParser.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.http.parser.ObjectParser;
import com.duanqu.qupai.live.update.VersionForm;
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

/**
 * 获取检查最新版本的地址
 */
public class CheckVersionLoader extends HttpLoader {
    private static final int PLATFORM = 1;

    public CheckVersionLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    /**
     * params is ignored, so every call builds the same request.
     */
    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> params) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("platform", "1");
        RequestVo.Builder builder = new RequestVo.Builder("/version", listener);
        builder.buildParser(new ObjectParser<>(VersionForm.class));
        builder.buildAddress(BaseAddress.LIVE);
        // With GET set, the parameters travel in the query string rather than in a body.
        builder.requestType(RequestType.GET);
        builder.buildParams(requestParams);
        vo = builder.build();
    }

}
