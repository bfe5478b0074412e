/*
 * Callback for pushing debug readings: user and live ids, network type, play and camera
 * resolutions, battery level and buffer percent.
 */
package com.duanqu.qupai.live.interfaces;

/**
 * 更新调试信息的接口
 */
public interface DebugInfoUpdateAction {

    void updateUid(long uid);

    void updateLiveId(long id);

    void updateNetworkType(String type);

    void updatePlayResolution(int width, int height);

    void updateCameraResolution(int width, int height);

    void updateBatteryLevel(float batteryLevel);

    void updateBufferSize(int percent);
}
