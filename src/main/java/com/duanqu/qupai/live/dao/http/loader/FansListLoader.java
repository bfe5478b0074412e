/*
 * Builds a request for one user's fan list and parses the reply as an array of LiveViewerForm
 * items. init takes the user id from the first argument and stores the request in the inherited vo
 * field. No request type or address is set here, unlike the POST loaders in this package.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.LiveViewerForm;
import com.duanqu.qupai.live.dao.http.parser.ArrayObjectParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class FansListLoader extends HttpLoader {
    private static final String UID = "uid";

    public FansListLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> param) {
        RequestParams params = new RequestParams();
        // The uid is put as the caller's object, without conversion. The list must hold at least
        // one item, or get(0) throws.
        params.put(UID, param.get(0));
        vo = new RequestVo.Builder("/home/fans/info", listener)
                .buildParams(params)
                .buildParser(new ArrayObjectParser<>(LiveViewerForm.class))
                .build();
    }
}
