/*
 * Builds a request for "/mission/evaluate" on the LIVE base address carrying two positional
 * arguments, missionId and star, with no parser attached. The request is stored in the inherited
 * vo field for the base loader to send.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class MissionEvaluateLoader extends HttpLoader {


   private static final String MISSIONID = "missionId";

    private static final String STAR = "star";


    public MissionEvaluateLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener pListener, List<Object> objects) {
        RequestParams params = new RequestParams();
        // The order of the arguments is fixed: index 0 is the mission id and index 1 the star
        // value. A list shorter than two throws before the request is built, and swapping the two
        // elements sends each value under the wrong key.
        params.put(MISSIONID, objects.get(0));
        params.put(STAR, objects.get(1));
        vo = new RequestVo.Builder("/mission/evaluate", listener)
                .buildAddress(BaseAddress.LIVE)
                .buildParams(params)
                .build();
    }
}
