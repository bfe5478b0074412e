/*
 * Maps an integer share mode to a new ShareLauncher; ShareModel.share calls newInstance with the
 * shareType that its Builder derived. The constants number the modes 1 to 19, but only WeChat
 * timeline and friends, WeChat video, QQ video, Qzone, QQ friends, SMS and Sina Weibo have a
 * launcher.
 */
package com.duanqu.qupai.third.share;

public class ShareLauncherFactory {
    public static final int SHARE_MODE_LW_DYNAMICS = 1;
    public static final int SHARE_MODE_LW_FRIENDS = 2;
    public static final int SHARE_MODE_QZONE = 3;
    public static final int SHARE_MODE_WX_DYNAMICS = 4;
    public static final int SHARE_MODE_WX_FRIENDS = 5;
    public static final int SHARE_MODE_QQ_FRIENDS = 6;
    public static final int SHARE_MODE_WX_DYNAMICS_IMAGE = 7;
    public static final int SHARE_MODE_WX_DYNAMICS_IMAGE_QRC = 8;

    public static final int SHARE_MODE_WX_DYNAMICS_VIDEO = 9;
    public static final int SHARE_MODE_WX_FRIENDS_IMAGE = 10;
    public static final int SHARE_MODE_WX_FRIENDS_VIDEO = 11;
    public static final int SHARE_MODE_WX_FRIENDS_GIF = 12;

    public static final int SHARE_MODE_QQ_FRIENDS_IMAGE = 13;
    public static final int SHARE_MODE_QQ_FRIENDS_VIDEO = 14;
    public static final int SHARE_MODE_QQ_FRIENDS_GIF = 15;

    public static final int SHARE_MODE_SMS = 16;
    public static final int SHARE_MODE_SINA_WEIBO = 17;
    public static final int SHARE_MODE_TENCENT_WEIBO = 18;

    public static final int SHARE_MODE_MEIPAI = 19;


    /**
     * Stateless and package-private, so each call builds a new launcher. Any mode without a case,
     * such as 0, 1, 7 or 13, reaches default and throws IllegalArgumentException; for example, 13
     * gives the message "13 unsupported mode".
     */
    ShareLauncher newInstance(int mode) {
        ShareLauncher launcher;
        switch (mode) {
            case SHARE_MODE_WX_DYNAMICS:
            case SHARE_MODE_WX_FRIENDS:
                // Both WeChat modes use one class, and the mode is passed to its constructor.
                launcher = new WXShareLauncherImpl(mode);
                break;

            case SHARE_MODE_WX_DYNAMICS_VIDEO:
            case SHARE_MODE_WX_FRIENDS_VIDEO:
                launcher = new ShareToWXForVideo();
                break;
            case SHARE_MODE_QQ_FRIENDS_VIDEO:
                launcher = new ShareToQQForVideo();
                break;
            case SHARE_MODE_QZONE:
                launcher = new QzoneShareLauncherImpl();
                break;
            case SHARE_MODE_QQ_FRIENDS:
                launcher = new QqShareLauncherImpl();
                break;
            case SHARE_MODE_SMS:
                launcher = new ShareToSMS();
                break;
            case SHARE_MODE_SINA_WEIBO:
                launcher = new ShareToSinaWeibo();
                break;
            default:
                throw new IllegalArgumentException(mode + " unsupported mode");
        }

        return launcher;
    }
}
