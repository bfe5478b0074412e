package com.duanqu.qupai.detect.connection;

import java.util.List;

/**
 * Result of a connection speed detection.
 */
public interface SpeedDetectCallback {

    /**
     * @param resultList one result per ip that answered
     * @param fastest    the fastest of them, or null
     */
    void onDetectResult(List<SpeedDetectResult> resultList, SpeedDetectResult fastest);

    void onError(Throwable cause);
}
