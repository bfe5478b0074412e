/*
 * Builds a request for "/mission/display/anchor" on the LIVE base address, sending one liveId
 * parameter and attaching an ObjectParser built for MissionListDataForm. The result is kept in the
 * inherited vo field. It differs from MissionDisplayViewerLoader only in the path.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.MissionListDataForm;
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

public class MissionDisplayAnchorLoader extends HttpLoader {

    /**
     * Key under which the first argument is sent.
     */
    public static final String LIVEID = "liveId";

    public static final String PAGE = "page";

    public MissionDisplayAnchorLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener pListener, List<Object> objects) {
        RequestParams params = new RequestParams();
        // The first list element is required, and get(0) throws on an empty list. It is passed to
        // RequestParams as an Object and is not converted to a string here.
        params.put(LIVEID, objects.get(0));
        vo = new RequestVo.Builder("/mission/display/anchor", listener)
                .buildParser(new ObjectParser<MissionListDataForm>(MissionListDataForm.class))
                .buildAddress(BaseAddress.LIVE)
                .buildParams(params)
                .build();
    }
}
