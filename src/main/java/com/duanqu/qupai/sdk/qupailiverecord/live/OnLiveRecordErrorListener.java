package com.duanqu.qupai.sdk.qupailiverecord.live;

/**
 * Recorder errors, as negative errno values (-22 invalid argument, -110 timed out, ...).
 */
public interface OnLiveRecordErrorListener {
    void onError(int errorCode);
}
