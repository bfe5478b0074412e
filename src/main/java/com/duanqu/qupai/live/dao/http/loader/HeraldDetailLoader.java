/*
 * Loads the details of one scheduled entry by its id, with a POST to the live address, and parses
 * the reply into a HeraldDetailForm. init stores the request in the inherited vo field.
 * onLoadSuccess reads the listener from that field, so a reply can only be handled after init has
 * run.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.HeraldDetailForm;
import com.duanqu.qupai.live.dao.http.parser.ObjectParser;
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

public class HeraldDetailLoader extends HttpLoader {
    public HeraldDetailLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    protected void onLoadSuccess(int code, String msg) {
        // Code 2007 goes to onLoadError with a null second argument and the inherited operation.
        // All other codes continue into super.onLoadSuccess.
        if (code == 2007) {
            vo.listener.onLoadError(code, null, operation);
        } else {
            super.onLoadSuccess(code, msg);
        }
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        RequestParams params = new RequestParams();
        // Appending "" turns the id into a string, so a Long 88 is sent as "88" and a null as
        // "null".
        params.put("advanceId", args.get(0) + "");
        vo = new RequestVo.Builder("/advance/detail",listener)
                .buildAddress(BaseAddress.LIVE)
                .buildParser(new ObjectParser<>(HeraldDetailForm.class))
                .requestType(RequestType.POST)
                .buildParams(params)
                .build();
    }
}
