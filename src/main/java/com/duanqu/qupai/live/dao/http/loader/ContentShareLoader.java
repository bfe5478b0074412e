/*
 * Builds a POST to "/share" that carries a text, a type and a live id, and sends two response
 * codes to the error callback. init stores the request in the inherited vo field, which
 * onLoadSuccess reads to reach the listener. No parser or address is set here.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestType;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ContentShareLoader extends HttpLoader {
    public ContentShareLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    protected void onLoadSuccess(int code, String msg) {
        // Codes 20408 and 30001 go to onLoadError with a null second argument. Every other code is
        // handled by super.onLoadSuccess.
        if (code == 20408) {
            vo.listener.onLoadError(code, null, operation);
        } else if (code == 30001) {
            vo.listener.onLoadError(code, null, operation);
        } else {
            super.onLoadSuccess(code, msg);
        }
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        RequestParams params = new RequestParams();
        // Appending "" turns each argument into a string, so a null argument is sent as "null" and
        // the number 42 as "42". The list needs at least three items.
        params.put("text", args.get(0) + "");
        params.put("type", args.get(1) + "");
        params.put("liveId", args.get(2) + "");
        vo = new RequestVo.Builder("/share", listener)
                .requestType(RequestType.POST)
                .buildParams(params)
                .build();
    }
}
