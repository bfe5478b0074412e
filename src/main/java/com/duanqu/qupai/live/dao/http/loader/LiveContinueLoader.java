/*
 * Builds the request that continues a live session: init puts the first element of requestObj
 * under "liveId", builds a RequestVo for "/continue", and stores it in the inherited vo field.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.http.parser.ObjectParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 继续直播
 */
public class LiveContinueLoader extends HttpLoader {
    public static final String LIVE_ID = "liveId";

    public LiveContinueLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> requestObj) {
        RequestParams params = new RequestParams();
        // An empty requestObj makes get(0) throw IndexOutOfBoundsException.
        params.put(LIVE_ID, requestObj.get(0));

        // Unlike the other loaders here, this one sets no BaseAddress, and it reads the response
        // with a generic ObjectParser bound to the NewLiveForm class.
        vo = new RequestVo.Builder("/continue", listener)
                .buildParams(params)
                .buildParser(new ObjectParser<>(NewLiveForm.class))
                .build();
    }
}
