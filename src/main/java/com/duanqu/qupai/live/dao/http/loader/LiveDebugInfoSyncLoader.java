/*
 * Builds a POST to "/live/debug/status" on the live address whose form fields come from a list of
 * name/value pairs supplied by the caller. initRequest copies each pair into RequestParams and
 * stores the result in the inherited vo field. The list-based init does nothing, so initRequest is
 * the only way this loader gets a request. The public constants name fields a caller can use when
 * building those pairs.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestType;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.NameValuePair;

import java.util.List;

public class LiveDebugInfoSyncLoader extends HttpLoader {

    /**
     * Some constant names differ from the key they hold: NETWORK_TYPE holds "networks" and
     * OPERATOR holds "carrier". initRequest never reads these constants itself; it sends whatever
     * names the pairs carry.
     */
    public final static String LIVE_ID = "liveId";
    public final static String UID = "uid";
    public final static String ROLE = "role";
    public final static String TAKE_RESOLUTION = "takeResolution";
    public final static String PLAY_RESOLUTION = "playResolution";
    public final static String PUSH_RESOLUTION = "pushResolution";
    public final static String PLAY_SPEED = "playSpeed";
    public final static String PUSH_SPEED = "pushSpeed";
    public final static String BUFFER = "buffer";
    public final static String DELAY = "delay";
    public final static String PLAY_COUNT = "playCount";
    public final static String PUSH_COUNT = "pushCount";
    public final static String PLATFORM = "platform";
    public final static String NETWORK_TYPE = "networks";
    public final static String OPERATOR = "carrier";
    public final static String DEVICE_MODEL = "deviceModel";
    public final static String SYSTEM_VERSION = "systemVersion";
    public final static String RAM_STATUS = "ramStatus";
    public final static String CPU_STATUS = "cpuStatus";
    public final static String BATTERY_STATUS = "batteryStatus";
    public final static String FRAME_RATE = "frameRate";

    public LiveDebugInfoSyncLoader(TokenClient token, HttpConfig config){
        super(token, config);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> files) {

    }

    public void initRequest(LoadListener listenner, ProgressListener progress, List<NameValuePair> params){
        RequestParams param = new RequestParams();
        // A null list is allowed and yields a request with no form fields. Otherwise pairs are
        // added in list order.
        if(params != null) {
            for (NameValuePair p : params) {
                param.put(p.getName(), p.getValue());
            }
        }
        vo = (new RequestVo.Builder("/live/debug/status", listenner))
                .buildAddress(BaseAddress.LIVE)
                .requestType(RequestType.POST)
                .buildParams(param)
                .build();
    }
}
