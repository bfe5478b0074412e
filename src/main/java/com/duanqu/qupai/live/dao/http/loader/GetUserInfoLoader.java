/*
 * Fetches the user's settings from "/user/settings/info" on the live address and parses them into
 * one SettingInfoBean. It sends no parameters and ignores the argument list. It sets no request
 * type, unlike GetUserAccountLoader, which asks for GET explicitly.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.SettingInfoBean;
import com.duanqu.qupai.live.dao.http.parser.ObjectParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.List;

public class GetUserInfoLoader extends HttpLoader {

    public GetUserInfoLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        // The listener is the only argument used. The new request replaces vo each time init runs.
        vo = new RequestVo.Builder("/user/settings/info",listener)
                .buildAddress(BaseAddress.LIVE)
                .buildParser(new ObjectParser<>(SettingInfoBean.class))
                .build();
    }
}
