/*
 * Builds a request for "/check" on the live address whose response goes through
 * LiveInterruptParser, and stores it in the inherited vo field. The request carries no parameters
 * and init does not read requestObj, so every call builds the same request whatever list is
 * passed.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.http.parser.LiveInterruptParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.List;

public class LiveCheckLoader extends HttpLoader {
    public LiveCheckLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> requestObj) {
        vo = (new RequestVo.Builder("/check", listener))
                .buildAddress(BaseAddress.LIVE)
                .buildParser(new LiveInterruptParser())
                .build();
    }
}
