package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestType;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.List;

/**
 * 退出登陆
 */

public class UserLogoutLoader extends HttpLoader {
    public UserLogoutLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    /**
     * args is never read, and the request carries no parameters.
     */
    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        RequestVo.Builder builder = new RequestVo.Builder("/user/logout", listener);
        builder.buildAddress(BaseAddress.LIVE);
        builder.requestType(RequestType.GET);
        // Sent as GET to the LIVE address with no token requested; the session's own token goes
        // along, so the server ends that session.
        builder.isNeedToken(false);
        if (mTokenClient != null) {
            builder.hasToken(mTokenClient.getTokenManager().getToken());
        }
        vo = builder.build();
    }
}
