package com.duanqu.qupai.sdk.qupailiverecord.live;

/**
 * Camera and session state of a DQLiveMediaRecorder; called on the main thread.
 */
public interface OnRecordStatusListener {

    void onDeviceAttach();

    void onDeviceAttachFailed(int cameraFacing);

    void onSessionAttach();

    void onSessionDetach();

    void onDeviceDetach();

    void onIllegalOutputResolution();
}
