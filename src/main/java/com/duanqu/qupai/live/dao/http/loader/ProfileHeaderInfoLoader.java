/*
 * Builds a POST to "/home/index" with a uid parameter and an ObjectParser built for
 * ProfileHeaderForm, storing it in the inherited vo field. No base address is set here, unlike
 * most loaders in this package.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.ProfileHeaderForm;
import com.duanqu.qupai.live.dao.http.parser.ObjectParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestType;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ProfileHeaderInfoLoader extends HttpLoader {

    private static final String UID = "uid";

    public ProfileHeaderInfoLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener pListener, List<Object> objects) {
        RequestParams params = new RequestParams();
        // String.valueOf turns the first element into text, so 7 becomes "7" and null becomes
        // "null". The parameter is added with add rather than put.
        params.add(UID, String.valueOf(objects.get(0)));
        // Without a buildAddress call, the request uses the builder's address when none is
        // specified.
        vo = new RequestVo.Builder("/home/index", listener)
                .buildParser(new ObjectParser<ProfileHeaderForm>(ProfileHeaderForm.class))
                .requestType(RequestType.POST)
                .buildParams(params)
                .build();
    }


}
