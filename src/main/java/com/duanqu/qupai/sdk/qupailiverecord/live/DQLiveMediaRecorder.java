package com.duanqu.qupai.sdk.qupailiverecord.live;

import android.content.Context;
import android.view.Surface;

import java.util.Map;

/**
 * Live push recorder: camera preview on a surface, and push to an RTMP url.
 */
public interface DQLiveMediaRecorder {

    /** Flag: beauty filter on. */
    int FLAG_BEAUTY = 1;

    String KEY_OUTPUT_RESOLUTION = "output-resolution";
    String KEY_CAMERA_FACING = "camera-facing";

    int CAMERA_FACING_BACK = 0;
    int CAMERA_FACING_FRONT = 1;

    void init(Context context);

    /**
     * Opens the camera with config ("output-resolution", "camera-facing") and previews on
     * surface.
     */
    void prepare(Map<String, Object> config, Surface surface);

    void setPreviewSize(int width, int height);

    void startRecord(String url);

    void stopRecord();

    /**
     * Stops pushing and closes the camera; prepare may follow.
     */
    void reset();

    void release();

    /**
     * @return the camera facing now used
     */
    int switchCamera();

    /**
     * Focus at a point given as fractions of the preview width and height.
     */
    void focusing(float xPercent, float yPercent);

    void addFlag(int flag);

    void removeFlag(int flag);

    DQLiveRecordReporter getRecordReporter();

    void setOnRecordStatusListener(OnRecordStatusListener listener);

    void setOnNetworkStatusListener(OnNetworkStatusListener listener);

    void setOnRecordErrorListener(OnLiveRecordErrorListener listener);
}
