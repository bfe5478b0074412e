/*
 * Builds the login POST to /login/action on the LOGIN address with isNeedToken off, and parses
 * replies with LoginFormParser. The type in args picks one of two parameter forms: phone and code,
 * or agent credentials. onLoadSuccess sends a fixed set of result codes to the listener's error
 * callback instead of the normal success path.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.http.parser.LoginFormParser;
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
 * 用户登录接口
 * type 为 3 时手机登录，否则第三方登录
 */
public class UserLoginLoader extends HttpLoader {

    public UserLoginLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    protected void onLoadSuccess(int code, String content) {
        // these result codes are reported to the listener as login errors
        if (code == 20106 || code == 20105 || code == 20406 || code == 2004 || code == 1001) {
            // The content is passed as null and operation is the inherited field, so for these
            // codes the listener receives only the code.
            vo.listener.onLoadError(code, null, operation);
        } else {
            super.onLoadSuccess(code, content);
        }
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        RequestParams params = new RequestParams();

        params.put("type", args.get(0));
        params.put("platform", args.get(1));
        // The unboxing cast needs an Integer at index 0, or it throws. For example, args [3,
        // platform, mobile, countryCode, code] takes this branch with five elements. Any other
        // type needs six, ending with agentName.
        if ((int) args.get(0) == 3) {
            params.put("mobile", args.get(2));
            params.put("countryCode", args.get(3));
            params.put("code", args.get(4));
        } else {
            params.put("agentId", args.get(2));
            params.put("agentToken", args.get(3));
            params.put("agentTokenExpires", args.get(4));
            params.put("agentName", args.get(5));
        }

        RequestVo.Builder builder = new RequestVo.Builder("/login/action", listener);
        builder.buildParams(params);
        builder.buildParser(new LoginFormParser());
        builder.buildAddress(BaseAddress.LOGIN);
        builder.requestType(RequestType.POST);
        builder.isNeedToken(false);
        vo = builder.build();
    }
}
