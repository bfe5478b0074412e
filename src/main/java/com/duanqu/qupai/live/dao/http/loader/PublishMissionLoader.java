/*
 * Builds a request for "/mission/publish" on the LIVE base address from six positional arguments
 * and attaches an ObjectParser built for MissionForm. The request is stored in the inherited vo
 * field.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.MissionForm;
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

public class PublishMissionLoader extends HttpLoader {

    public static final String LIVE_ID = "liveId";

    public static final String TASK_ID = "taskId";

    public static final String TASK_TYPE = "taskType";

    public static final String LOCATION = "location";

    public static final String DESCRIPTION = "description";

    public static final String QUBI = "qubi";

    public PublishMissionLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener pListener, List<Object> objects) {
        // The list must hold at least six elements in this order: liveId, taskId, taskType,
        // location, description, qubi. A shorter list throws IndexOutOfBoundsException partway
        // through, before vo is assigned, and a reordered list sends values under the wrong keys.
        RequestParams params = new RequestParams();
        params.put(LIVE_ID, objects.get(0));
        params.put(TASK_ID, objects.get(1));
        params.put(TASK_TYPE, objects.get(2));
        params.put(LOCATION, objects.get(3));
        params.put(DESCRIPTION, objects.get(4));
        params.put(QUBI, objects.get(5));
        vo = new RequestVo.Builder("/mission/publish", listener)
                .buildParser(new ObjectParser<MissionForm>(MissionForm.class))
                .buildAddress(BaseAddress.LIVE)
                .buildParams(params)
                .build();
    }
}
