package com.duanqu.qupai.detect.connection.http;

/**
 * Result of an HTTP request.
 */
public interface HttpCallback {

    /**
     * Body of a 200 answer, trimmed.
     */
    void onSuccess(String response);

    /**
     * @param errorCode the HTTP status, or -1 when the request itself failed
     * @param cause     the failure, or null for an HTTP status
     */
    void onFailed(int errorCode, Throwable cause);
}
