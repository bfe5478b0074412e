// Stand-in for the QQ SDK's QQShare: checks a share to a QQ friend and completes it.
package com.tencent.connect.share;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQShare {
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;

    public QQShare(Context context, QQToken token) {
    }

    /**
     * No QQ app is opened, unlike the QQ SDK; the share only passes or fails these checks.
     */
    public void shareToQQ(android.app.Activity activity, Bundle params, IUiListener listener) {
        int type = params.getInt("req_type", SHARE_TO_QQ_TYPE_DEFAULT);
        boolean ok;
        if (type == SHARE_TO_QQ_TYPE_IMAGE) {
            ok = !TextUtils.isEmpty(params.getString("imageLocalUrl")) || !TextUtils.isEmpty(params.getString("imageUrl"));
        } else {
            ok = !TextUtils.isEmpty(params.getString("targetUrl")) && !TextUtils.isEmpty(params.getString("title"));
        }
        Tencent.completeShare(ok, listener);
    }
}
