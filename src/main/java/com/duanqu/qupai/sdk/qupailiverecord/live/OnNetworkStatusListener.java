package com.duanqu.qupai.sdk.qupailiverecord.live;

/**
 * Push connection state of a DQLiveMediaRecorder; called on the main thread.
 */
public interface OnNetworkStatusListener {

    void onNetworkBusy();

    void onNetworkFree();

    /**
     * @param status 1 connecting, 2 connected
     */
    void onConnectionStatusChange(int status);

    /**
     * @return true to let the recorder reconnect
     */
    boolean onNetworkReconnect();
}
