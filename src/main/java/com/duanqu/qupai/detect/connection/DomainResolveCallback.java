package com.duanqu.qupai.detect.connection;

/**
 * Result of an HTTP DNS resolution.
 */
public interface DomainResolveCallback {

    void onSuccess(DomainResolveResponse response);

    void onFailed(Throwable cause);
}
