/*
 * Builds a POST to /user/unbind on the LIVE address, sending a type plus agent ID, agent token and
 * token expiry taken from args by position, indexes 0 to 3. No parser is set on the builder, and
 * fewer than four args throws IndexOutOfBoundsException.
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

public class UnBindThirdLoader extends HttpLoader {
    public UnBindThirdLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        RequestParams params = new RequestParams();
        // Concatenating with "" sends the type as its string form, e.g. 2 becomes "2" and null
        // becomes "null".
        params.put("type", args.get(0) + "");
        params.put("agentId", args.get(1));
        params.put("agentToken", args.get(2));
        params.put("agentTokenExpires", args.get(3));
        RequestVo.Builder builder = new RequestVo.Builder("/user/unbind", listener);
        builder.buildParams(params);
        builder.buildAddress(BaseAddress.LIVE);
        builder.requestType(RequestType.POST);
        vo = builder.build();
    }
}
