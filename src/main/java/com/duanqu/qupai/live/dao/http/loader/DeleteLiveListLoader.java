/*
 * Builds a POST to the live address that deletes one live by its id. The request is stored in the
 * inherited vo field. No parser is given, and no response codes are overridden here.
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

public class DeleteLiveListLoader extends HttpLoader {

    public DeleteLiveListLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        RequestParams params = new RequestParams();
        // Appending "" turns the id into a string, so a Long 1024 is sent as "1024" and a null as
        // "null".
        params.put("liveId", args.get(0)+"");
        vo = new RequestVo.Builder("/delete/live",listener)
                .buildAddress(BaseAddress.LIVE)
                .requestType(RequestType.POST)
                .buildParams(params)
                .build();
    }
}
