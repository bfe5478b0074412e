/*
 * Sends any share model to QQ as a link share through QqUtils.doQqShareForDefault, ignoring the
 * content type. It passes the nickname-formatted title, the description, the thumbnail and the
 * share URL, and returns 0 without waiting for the share thread.
 */
package com.duanqu.qupai.third.share;

import android.app.Activity;

import com.duanqu.qupai.third.R;

public class ShareToQQForVideo implements ShareLauncher {
    @Override
    public int shareTo(ShareModel shareModel) {
        Activity activity = shareModel.getActivity();
        String des = shareModel.getDescription();
        String thumbnailUrl = shareModel.getThumbnailUrl();
        String url = shareModel.getShareUrl();
        String title = activity.getResources().getString(R.string.release_qzone_share_title);
        String name = String.format(title, shareModel.getNickName());
        QqUtils.doQqShareForDefault(activity, name, des,
                thumbnailUrl, url);
        return 0;
    }
}
