/*
 * Builds a request for "/mission/price/raise" on the LIVE base address from two positional
 * arguments, missionId and qubi. It attaches an ObjectParser built for MissionDataForm. The built
 * request is assigned to the inherited vo field.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.MissionDataForm;
import com.duanqu.qupai.live.dao.http.parser.ObjectParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class MissionPriceRaiseLoader extends HttpLoader {

    public static final String MISSION_ID = "missionId";

    public static final String QUBI = "qubi";

    public MissionPriceRaiseLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener pListener, List<Object> objects) {
        RequestParams params = new RequestParams();
        // Index 0 is the mission id and index 1 the qubi amount. Both must be present, or get
        // throws IndexOutOfBoundsException, and they are sent as given, without string conversion.
        params.put(MISSION_ID, objects.get(0));
        params.put(QUBI, objects.get(1));
        vo = new RequestVo.Builder("/mission/price/raise",listener)
                .buildParser(new ObjectParser<MissionDataForm>(MissionDataForm.class))
                .buildAddress(BaseAddress.LIVE)
                .buildParams(params)
                .build();
    }
}
