/*
 * Requests account data from "/payment/account" on the live address by GET and parses it into one
 * UserAccountForm. No parameters are sent and the argument list is never read, so an empty or null
 * list is accepted.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.UserAccountForm;
import com.duanqu.qupai.live.dao.http.parser.ObjectParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestType;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.List;

public class GetUserAccountLoader extends HttpLoader {
    public GetUserAccountLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        // A new request is built on each init call and replaces any earlier vo. No user id is sent
        // with it.
        vo = new RequestVo
                .Builder("/payment/account", listener)
                .buildParser(new ObjectParser<>(UserAccountForm.class))
                .requestType(RequestType.GET)
                .buildAddress(BaseAddress.LIVE)
                .build();
    }
}
