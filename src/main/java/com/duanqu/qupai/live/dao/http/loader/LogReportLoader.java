/*
 * Builds a request for "/log" on the live address that reports encoder, output, cache and device
 * statistics. init maps a list of 23 values, each in a fixed position, onto named form fields and
 * stores the request in the inherited vo field; no parser or request type is set. The caller must
 * fill requestObj in exactly the order init reads it, because a value in the wrong slot is sent
 * under the wrong name without any check.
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

/**
 * 日志上传接口
 */
public class LogReportLoader extends HttpLoader{

    /**
     * Each constant is the form field name for one slot of requestObj. Constant names do not
     * always match the text sent; for example, VIDEO_FRAME_DISCARD_CNT sends
     * "videoDiscardFrameCount".
     */
    private static final String VIDEO_CAPTURE_FPS = "videoCaptureFps";
    private static final String AUDIO_ENCODER_FPS = "audioEncoderFps";
    private static final String VIDEO_ENCODER_FPS = "videoEncoderFps";
    private static final String OUTPUT_BITRATE = "outputBitrate";
    private static final String AV_OUTPUT_DIFF = "avOutputDiff";
    private static final String AUDIO_OUTPUT_FPS = "audioOutputFps";
    private static final String VIDEO_OUTPUT_FPS = "videoOutputFps";
    private static final String VIDEO_DELAY_DURATION = "videoDelayDuration";
    private static final String AUDIO_DELAY_DURATION = "audioDelayDuration";
    private static final String VIDEO_CACHE_FRAME_CNT = "videoCacheFrameCnt";
    private static final String AUDIO_CACHE_FRAME_CNT = "audioCacheFrameCnt";
    private static final String VIDEO_CACHE_BYTE_SIZE = "videoCacheByteSize";
    private static final String AUDIO_CACHE_BYTE_SIZE = "audioCacheByteSize";
    private static final String VIDEO_FRAME_DISCARD_CNT = "videoDiscardFrameCount";
    private static final String AUDIO_FRAME_DISCARD_CNT = "audioDiscardFrameCount";
    private static final String CUR_VIDEO_BEAUTY_DURATION = "curVideoBeautyDuration";
    private static final String CUR_VIDEO_ENCORDER_DURATION = "curVideoEncorderDuration";
    private static final String LIVE_ID = "liveId";
    private static final String PLATFORM = "platform";
    private static final String NETWORKS = "networks";
    private static final String CARRIER = "carrier";
    private static final String DEVICE_MODEL = "deviceModel";
    private static final String SYSTEM_VERSION = "systemVersion";

    public LogReportLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progressListener, List<Object> requestObj) {
        // A list with fewer than 23 elements throws IndexOutOfBoundsException partway through
        // filling params, before vo is assigned. Elements past index 22 are ignored.
        RequestParams params = new RequestParams();
        // Slots 0 to 16 carry capture, encoder, output, delay, cache, discard, beauty and encoder
        // duration figures. Each goes in as whatever object the caller placed there, with no
        // conversion.
        params.put(VIDEO_CAPTURE_FPS, requestObj.get(0));
        params.put(AUDIO_ENCODER_FPS, requestObj.get(1));
        params.put(VIDEO_ENCODER_FPS, requestObj.get(2));
        params.put(OUTPUT_BITRATE, requestObj.get(3));
        params.put(AV_OUTPUT_DIFF, requestObj.get(4));
        params.put(AUDIO_OUTPUT_FPS, requestObj.get(5));
        params.put(VIDEO_OUTPUT_FPS, requestObj.get(6));
        params.put(VIDEO_DELAY_DURATION, requestObj.get(7));
        params.put(AUDIO_DELAY_DURATION, requestObj.get(8));
        params.put(VIDEO_CACHE_FRAME_CNT, requestObj.get(9));
        params.put(AUDIO_CACHE_FRAME_CNT, requestObj.get(10));
        params.put(VIDEO_CACHE_BYTE_SIZE, requestObj.get(11));
        params.put(AUDIO_CACHE_BYTE_SIZE, requestObj.get(12));
        params.put(VIDEO_FRAME_DISCARD_CNT, requestObj.get(13));
        params.put(AUDIO_FRAME_DISCARD_CNT, requestObj.get(14));
        params.put(CUR_VIDEO_BEAUTY_DURATION, requestObj.get(15));
        params.put(CUR_VIDEO_ENCORDER_DURATION, requestObj.get(16));
        // Slots 17 to 22 carry the live id and the device context: platform, network type,
        // carrier, device model and system version.
        params.put(LIVE_ID, requestObj.get(17));
        params.put(PLATFORM, requestObj.get(18));
        params.put(NETWORKS, requestObj.get(19));
        params.put(CARRIER, requestObj.get(20));
        params.put(DEVICE_MODEL, requestObj.get(21));
        params.put(SYSTEM_VERSION, requestObj.get(22));

        vo = new RequestVo.Builder("/log", listener)
                .buildAddress(BaseAddress.LIVE)
                .buildParams(params)
                .build();
    }
}
