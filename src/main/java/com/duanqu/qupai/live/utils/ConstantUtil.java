package com.duanqu.qupai.live.utils;

/**
 * Values set at runtime and shared by the live screens.
 */
public class ConstantUtil {

    /** Domain of the live pages, set from R.string.live_live_domain by LiveCreateFragment. */
    public static String LIVE_DOMAIN;
}
