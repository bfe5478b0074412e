/*
 * Starts an activity for the android.intent.action.SHARE action with extras for cid, openType 1,
 * share_type 0, an empty share_content array, the description as memo and the thumbnail URL as
 * shareImageUri. No component is set, so the action alone resolves the receiver, and 0 is returned
 * once startActivity returns.
 */
package com.duanqu.qupai.third.share;

import android.content.Intent;
import android.os.Bundle;

public class ShareToSinaWeibo implements ShareLauncher {

    private static final int TYPE_SHARE_CONTENT = 0;

    @Override
    public int shareTo(ShareModel shareModel) {
        String[] contents = {};
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("cid", shareModel.getCid());
        bundle.putInt("openType", 1);
        bundle.putInt("share_type", TYPE_SHARE_CONTENT);
        bundle.putStringArray("share_content", contents);
        bundle.putString("memo", shareModel.getDescription());
        bundle.putString("shareImageUri", shareModel.getThumbnailUrl());
        intent.putExtras(bundle);
        intent.setAction("android.intent.action.SHARE");
        shareModel.getActivity().startActivity(intent);
        return 0;
    }
}
