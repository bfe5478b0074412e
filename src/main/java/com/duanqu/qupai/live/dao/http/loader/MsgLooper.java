/*
 * Builds a request for the path "/home/messages/new#" with a MsgParser attached and stores it in
 * the inherited vo field. No parameters or base address are set.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.http.parser.MsgParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.List;

public class MsgLooper extends HttpLoader {

    public MsgLooper(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener pListener, List<Object> objects) {
        // No buildAddress call is made, unlike the LIVE loaders, so the address comes from
        // whatever the builder uses when none is given.
        RequestVo.Builder builder = new RequestVo.Builder("/home/messages/new#", listener);
        vo = builder.buildParser(new MsgParser()).build();
    }
}
