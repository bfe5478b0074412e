/*
 * Binds a mobile number or a third-party account to the user through a POST to /user/bind. init
 * reads params.get(0) as the bind type: 3 selects the mobile fields plus a caller-supplied token,
 * and any other value selects the third-party agent fields. onLoadSuccess then turns certain
 * business status codes into error callbacks before the base class sees them.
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

/**
 * 进行第三方 绑定的操作
 */
public class BindThirdLoader extends HttpLoader {
    public BindThirdLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    // 这些业务状态码按错误回调处理
    @Override
    protected void onLoadSuccess(int state, String responseString) {
        // The codes 20106, 20402, 20104, 20105 and 20406 each call onLoadError with a null body,
        // and all branches do the same thing, so they act as one list of failure codes; any other
        // state goes on to super.onLoadSuccess.
        if (state == 20106 || state == 20402) {
            vo.listener.onLoadError(state, null, operation);
        } else if (state == 20104) {
            vo.listener.onLoadError(state, null, operation);
        } else if (state == 20105) {
            vo.listener.onLoadError(state, null, operation);
        } else if (state == 20406) {
            vo.listener.onLoadError(state, null, operation);
        } else {
            super.onLoadSuccess(state, responseString);
        }
    }

    // type 为 3 时绑定手机：mobile countryCode code token
    // 否则为第三方：agentId agentToken agentTokenExpires nickName
    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> params) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("type", params.get(0));

        // params.get(0) must be an Integer, or the cast throws ClassCastException. Both branches
        // read up to index 4, so the list needs five elements.
        if (((Integer) params.get(0)) == 3) {
            requestParams.put("mobile", params.get(1));
            requestParams.put("countryCode", params.get(2));
            requestParams.put("code", params.get(3));
        } else {
            requestParams.put("agentId", params.get(1));
            requestParams.put("agentToken", params.get(2));
            requestParams.put("agentTokenExpires", params.get(3));
            requestParams.put("nickName", params.get(4));
        }

        RequestVo.Builder builder = new RequestVo.Builder("/user/bind", listener);
        builder.buildParams(requestParams);
        if (((Integer) params.get(0)) == 3) {
            // For mobile binding the loader turns off isNeedToken and hands params.get(4), cast to
            // String, to hasToken, so index 4 must be a String in that case.
            builder.isNeedToken(false);
            builder.hasToken((String) params.get(4));
        }
        builder.buildAddress(BaseAddress.LIVE);
        builder.requestType(RequestType.POST);
        vo = builder.build();
    }

}
