/*
 * Builds the request for one of three live list paths on the live address, each parsed by
 * LiveListParser, and stores it in the inherited vo field. setUrlType chooses the path and must be
 * called before init; requestObj is not read.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.http.parser.LiveListParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.List;

/**
 * 首页直播列表
 */
public class LiveListLoader extends HttpLoader {

    private int whichUrl;

    public LiveListLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    public void setUrlType(int type){
        whichUrl = type;
    }

    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> requestObj) {
        String url;
        // 0, the default when setUrlType is never called, gives "/live/list"; 1 gives
        // "/live/list/recommend"; any other value, such as 2 or -1, gives "/index/hot".
        if(whichUrl == 0){
            url = "/live/list";
        }else if(whichUrl == 1){
            url = "/live/list/recommend";
        }else{
            url = "/index/hot";
        }
        vo = new RequestVo.Builder(url, listener)
                .buildParser(new LiveListParser())
                .buildAddress(BaseAddress.LIVE)
                .build();
    }
}
