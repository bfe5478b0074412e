/*
 * Shares any ShareModel to Qzone, with the release_qzone_share_title resource formatted with the
 * nickname as title. The model's extraInfo goes in as the type that QzoneUtils compares with
 * "private" to decide whether to finish the Activity afterwards. It always returns 0.
 */
package com.duanqu.qupai.third.share;

import android.app.Activity;

import com.duanqu.qupai.third.R;

public class QzoneShareLauncherImpl implements ShareLauncher {
    @Override
    public int shareTo(ShareModel shareModel) {
        Activity activity = shareModel.getActivity();
        String nickname = shareModel.getNickName();
        String thumbnailUrl = shareModel.getThumbnailUrl();
        String url = shareModel.getShareUrl();
        String des = shareModel.getDescription();
        String name = activity.getResources().getString(R.string.release_qzone_share_title);
        name = String.format(name, nickname);
        QzoneUtils.doQzoneShare(activity, name, des,
                thumbnailUrl, url, shareModel.getExtraInfo());
        return 0;
    }
}
