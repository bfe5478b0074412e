package com.duanqu.qupai.json;

/**
 * JSON (de)serialisation service handed out by a VideoSessionClient.
 */
public interface JSONSupport {
}
