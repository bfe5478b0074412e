package com.duanqu.qupai.mediaplayer;

/**
 * Source given to the player: a url and flags (1 for a live stream).
 */
public class DataSpec {

    public static final int FLAG_LIVE = 1;

    public final String uri;
    public final int flags;

    public DataSpec(String uri, int flags) {
        this.uri = uri;
        this.flags = flags;
    }

    public DataSpec(String uri) {
        this(uri, 0);
    }
}
