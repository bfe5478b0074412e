package com.duanqu.qupai.live.ui.dialog;

import java.util.ArrayList;
import java.util.List;
import com.duanqu.qupai.live.R;

/**
 * The helper to expose a category and SHARE_REQUEST_CODE of ShareItem.
 * <p>
 */
public class ShareItem {

    public static final int SHARE_REQUEST_CODE_SINA_WEIBO = 1;
    public static final int SHARE_REQUEST_CODE_WX_FRIEND = 2;
    public static final int SHARE_REQUEST_CODE_WX_GROUP = 3;
    public static final int SHARE_REQUEST_CODE_QQ_FRIEND = 4;
    public static final int SHARE_REQUEST_CODE_QQ_ZONE = 5;
    public static final int SHARE_REQUEST_CODE_COPY_LINKS = 6;
    public static final int SHARE_REQUEST_CODE_DELETE = 7;

    /**
     * These literal codes equal the SHARE_REQUEST_CODE constants above. Keep the two in step,
     * because generateLiveShareItem compares shareType against the constants.
     */
    private static final ShareItem SINA_WEIBO = new ShareItem(R.string.str_share_sina_weibo, 1);
    private static final ShareItem WX_FRIEND = new ShareItem(R.string.str_share_wx_friend, 2);
    private static final ShareItem WX_GROUP = new ShareItem(R.string.str_share_wx_group, 3);
    private static final ShareItem QQ_FRIEND = new ShareItem(R.string.str_share_qq_friend, 4);
    private static final ShareItem QQ_ZONE = new ShareItem(R.string.str_share_qq_zone, 5);
    private static final ShareItem COPY_LINKS = new ShareItem(R.string.str_share_copy_links, 6);
    private static final ShareItem DELETE = new ShareItem(R.string.str_share_delete, 7);


    /**
     * The resource id of share item icon.
     */
    public int resId;

    /**
     * The display name of share item.
     */
    public int name;

    /**
     * The share item code
     */
    public int retCode;

    /**
     * The constructor to create a share item
     *
     * @param name The display name of share item
     * @param retCode The category id of share item
     */
    public ShareItem(int name, int retCode) {
        this.name = name;
        this.retCode = retCode;
    }

    /**
     * The icons are set on the shared static items each time a list is built, so every returned
     * list holds the same instances.
     */
    private static void initShareResource(){
        SINA_WEIBO.resId = R.drawable.btn_share_sina_weibo;
        WX_FRIEND.resId = R.drawable.btn_share_wx_friend;
        WX_GROUP.resId = R.drawable.btn_share_wx_group;
        QQ_FRIEND.resId = R.drawable.btn_share_qq;
        QQ_ZONE.resId = R.drawable.btn_share_qq_zone;
        COPY_LINKS.resId = R.drawable.btn_share_links;
        DELETE.resId = R.drawable.btn_share_deleted;
    }

    /**
     * Generate a share item list of live.
     *
     * @param shareType the type of share item list
     */
    public static List<ShareItem> generateLiveShareItem(boolean fromFeed, int shareType) {
        initShareResource();
        List<ShareItem> shares = new ArrayList<>();

        shares.add(SINA_WEIBO);
        shares.add(WX_FRIEND);
        shares.add(WX_GROUP);
        shares.add(QQ_FRIEND);
        shares.add(QQ_ZONE);

        if (shareType == SHARE_REQUEST_CODE_COPY_LINKS) {
            shares.add(COPY_LINKS);
        }

        if (fromFeed) {
            if (shareType == SHARE_REQUEST_CODE_DELETE) {
                shares.add(DELETE);
            }
        }

        return shares;
    }
}
