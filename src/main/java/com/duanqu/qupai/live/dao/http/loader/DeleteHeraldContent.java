/*
 * Builds a POST to the live address that deletes one scheduled entry by its id. init reads the id
 * from the first argument and stores the finished request in the inherited vo field. No parser is
 * set and no response codes are overridden.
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

public class DeleteHeraldContent extends HttpLoader {
    public DeleteHeraldContent(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        RequestParams params = new RequestParams();
        // The id is passed as an object, unlike loaders that append "" first, so it keeps whatever
        // type the caller supplied.
        params.put("advanceId", args.get(0));
        RequestVo.Builder builder = new RequestVo.Builder("/delete/advance", listener);

        builder.buildParams(params)
                .requestType(RequestType.POST)
                .buildAddress(BaseAddress.LIVE);

        vo = builder.build();
    }
}
