/*
 * Builds a POST on the live address that either marks or cancels interest in a live session. The
 * isInterested flag picks the path when init runs, so setIsInterested must be called before init.
 * init reads the live id from the first element of requestObj.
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

public class LiveLikeLoader extends HttpLoader{

    /**
     * Defaults to false, so without a call to setIsInterested, init builds the cancel path.
     */
    private boolean isInterested;

    public LiveLikeLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    public void setIsInterested(boolean isInterested){
        this.isInterested = isInterested;
    }

    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> requestObj) {
        RequestParams params = new RequestParams();
        // Concatenation turns the id into text, e.g. 42 becomes "42"; a null element becomes the
        // text "null".
        params.put("liveId", ""+requestObj.get(0));
        String url;
        if(isInterested){
            url = "/action/interested";
        }else{
            url = "/action/interested/cancel";
        }
        vo = new RequestVo.Builder(url, listener)
                .buildAddress(BaseAddress.LIVE)
                .requestType(RequestType.POST)
                .buildParams(params)
                .build();
    }
}
