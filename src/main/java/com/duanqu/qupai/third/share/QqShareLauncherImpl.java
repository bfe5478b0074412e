/*
 * Turns a ShareModel into a QQ friends share. The title is the release_qzone_share_title resource
 * formatted with the nickname, and the content type picks the QqUtils sender: GIF and image each
 * have their own sender, while video sends the share URL as the target link.
 */
package com.duanqu.qupai.third.share;

import android.app.Activity;

import com.duanqu.qupai.third.R;

public class QqShareLauncherImpl implements ShareLauncher {
    @Override
    public int shareTo(ShareModel shareModel) {
        int shareType = shareModel.getShareContentType();
        Activity activity = shareModel.getActivity();
        String des = shareModel.getDescription();
        String thumbnailUrl = shareModel.getThumbnailUrl();
        String nickName = shareModel.getNickName();
        String name = activity.getResources().getString(R.string.release_qzone_share_title);
        name = String.format(name, nickName);
        // A content type other than GIF, image or video sends nothing, yet 0 is still returned.
        if (shareType == ShareModel.SHARE_CONTENT_GIF) {
            QqUtils.doQqShareGif(activity, name, des, thumbnailUrl);
        } else if (shareType == ShareModel.SHARE_CONTENT_IMAGE) {
            QqUtils.doQqShareImage(activity, name, des, thumbnailUrl);
        } else if (shareType == ShareModel.SHARE_CONTENT_VIDEO) {
            String url = shareModel.getShareUrl();
            QqUtils.doQqShareForDefault(activity, name, des,
                    thumbnailUrl, url);
        }
        return 0;
    }
}
