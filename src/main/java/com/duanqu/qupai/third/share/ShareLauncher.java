package com.duanqu.qupai.third.share;

/**
 * Every implementation shown returns 0, even when nothing is shared.
 */
public interface ShareLauncher {

    String SHARE_DIY_CATEGORY = "diyCategory";
    String SHARE_MV = "mv";
    String SHARE_FONT = "font";
    String SHARE_NONE = "none";

    /**
     * Share content to channel which defined in {@link ShareModel}
     *
     * @param shareModel ShareModel which declare share content.
     * @return shareTo success return 0.
     */
    int shareTo(ShareModel shareModel);

}
