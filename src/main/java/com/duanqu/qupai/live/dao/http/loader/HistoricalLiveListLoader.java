/*
 * Fetches a user's lives from "/home/live/info" and parses them as an array of NewLiveForm items.
 * The uid comes from the first argument and goes under the "uid" field. The request is stored in
 * the inherited vo field; no type or address is chosen here.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.http.parser.ArrayObjectParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class HistoricalLiveListLoader extends HttpLoader {
    public static final String UID = "uid";

    public HistoricalLiveListLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> object) {
        RequestParams rp = new RequestParams();
        // The uid is passed unconverted. An empty argument list throws on get(0).
        rp.put(UID, object.get(0));

        vo = new RequestVo.Builder("/home/live/info", listener)
                .buildParser(new ArrayObjectParser<>(NewLiveForm.class))
                .buildParams(rp)
                .build();
    }
}
