/*
 * Asks the live address, by GET, for the next mission to display, given a live id and a mission
 * id. The reply is parsed as a single MissionDataForm. init reads both ids by position and stores
 * the request in the inherited vo field.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.MissionDataForm;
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

public class GetNextMissionLoader extends HttpLoader {

    public GetNextMissionLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> object) {
        RequestParams params = new RequestParams();
        // Index 0 is the live id and index 1 is the mission id. Both go in unconverted, so the
        // list needs at least two items.
        params.put("liveId", object.get(0));
        params.put("missionId", object.get(1));
        vo = new RequestVo.Builder("/mission/display/next", listener)
                .buildParser(new ObjectParser<>(MissionDataForm.class))
                .requestType(RequestType.GET)
                .buildAddress(BaseAddress.LIVE)
                .buildParams(params)
                .build();
    }
}
