/*
 * Builds a POST to "/live/play/pause" on the live address from a LivePlayPauseBean, a nested
 * holder for the fields of one report. Callers fill the bean through its setters and pass it to
 * initReq. initReq copies each field into RequestParams under the bean's key constants and stores
 * the request in the inherited vo field. The list-based init does nothing, so initReq is the path
 * that sets vo.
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

import java.util.List;

/**
 * 直播播放器上报接口
 */
public class LivePlayPauseLoader extends HttpLoader {

    public LivePlayPauseLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> requestObj) {

    }

    public void initReq(LoadListener listenner, ProgressListener progress, LivePlayPauseBean playPauseBean){
        // A null bean is rejected before anything is built, so any earlier vo stays in place.
        if(playPauseBean == null){
            throw new IllegalArgumentException();
        }
        RequestParams params = new RequestParams();
        // liveId and uid are turned into decimal text by concatenation, e.g. 1001 becomes "1001".
        // An id that was never set keeps the long default 0 and is sent as "0".
        params.put(LivePlayPauseBean.LIVE_ID, ""+playPauseBean.getLiveId());
        params.put(LivePlayPauseBean.UID, ""+playPauseBean.getUid());
        params.put(LivePlayPauseBean.CARRIER, playPauseBean.getCarrier());
        params.put(LivePlayPauseBean.IP, playPauseBean.getIp());
        params.put(LivePlayPauseBean.NETWORK_TYPE, playPauseBean.getNetworkType());
        params.put(LivePlayPauseBean.PLATFORM, playPauseBean.getPlatform());
        // time is passed as a long rather than as text; the string fields go in as they are.
        params.put(LivePlayPauseBean.TIME, playPauseBean.getTime());
        vo = (new RequestVo.Builder("/live/play/pause", listenner))
                .buildAddress(BaseAddress.LIVE)
                .buildParams(params)
                .requestType(RequestType.POST)
                .build();

    }

    /**
     * A plain holder with no validation. Its key constants give the form field names, such as
     * "liveid" for the id and "networks" for the network type.
     */
    public static class LivePlayPauseBean{
        private long uid;
        private long liveId;
        private String platform;
        /**
         * Carries whatever unit the caller sets; nothing here converts it.
         */
        private long time;
        private String ip;
        private String networkType;
        private String carrier;
        public static final String UID = "uid";
        public static final String PLATFORM = "platform";
        public static final String LIVE_ID = "liveid";
        public static final String TIME = "time";
        public static final String IP = "ip";
        public static final String NETWORK_TYPE = "networks";
        public static final String CARRIER = "carrier";

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public long getLiveId() {
            return liveId;
        }

        public void setLiveId(long liveId) {
            this.liveId = liveId;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getNetworkType() {
            return networkType;
        }

        public void setNetworkType(String networkType) {
            this.networkType = networkType;
        }

        public String getCarrier() {
            return carrier;
        }

        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }
    }
}
