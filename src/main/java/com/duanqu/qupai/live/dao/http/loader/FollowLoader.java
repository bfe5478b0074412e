/*
 * Builds the follow request for one uid. It mirrors FollowCancelLoader but uses the path
 * "/home/follow" instead of "/home/unfollow". The request goes into the inherited vo field, and no
 * type, parser or address is set.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class FollowLoader extends HttpLoader {
    public static final String UID = "uid";

    public FollowLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> object) {
        RequestParams params = new RequestParams();
        // The uid object is passed as given. An empty list makes get(0) throw
        // IndexOutOfBoundsException.
        params.put(UID, object.get(0));
        vo = new RequestVo.Builder("/home/follow", listener)
                .buildParams(params)
                .build();
    }
}
