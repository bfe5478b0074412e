package com.duanqu.qupai.media;

/**
 * Source stream handed to the native player, which reads it from url.
 */
public class CopyStream {

    public final String url;

    public CopyStream(String url) {
        this.url = url;
    }
}
