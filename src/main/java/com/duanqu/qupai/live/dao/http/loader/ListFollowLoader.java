/*
 * Builds a request with no parameters for "/index/follow" on the live address, with
 * LiveFollowParser handling the response, and stores it in the inherited vo field. requestObj is
 * not read, so a null or empty list gives the same request.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.http.parser.LiveFollowParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.List;

public class ListFollowLoader extends HttpLoader{
    public ListFollowLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> requestObj) {
        vo = new RequestVo.Builder("/index/follow", listener)
                .buildParser(new LiveFollowParser())
                .buildAddress(BaseAddress.LIVE)
                .build();
    }
}
