/*
 * Sends Qzone shares through a static Tencent client that only isInstall creates, so isInstall has
 * to run before doQzoneShare or the share thread calls a null client. doQzoneShare turns title,
 * summary, target URL and one image URL into a Bundle and passes it to doShareToQzone, which calls
 * Tencent.shareToQzone on a new thread.
 */
package com.duanqu.qupai.third.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.duanqu.qupai.third.R;
import com.duanqu.qupai.utils.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QzoneUtils {
    private static Tencent mTencent;
    /**
     * Public and mutable, shared by every caller; its current value is sent as req_type in each
     * Qzone bundle.
     */
    public static int shareType = 1;

    public static boolean isInstall(Activity act) {
        String mTencentAppId = act.getString(R.string.tencent_app_id);
        mTencent = Tencent.createInstance(mTencentAppId, act);
        return mTencent.isSupportSSOLogin(act);
    }

    public static void doQzoneShare(final Activity act, String name, String des, String imgurl, String tagetUrl,
                                    String type) {
        // A null or empty target URL stops the share and shows the share_wximg_null toast instead.
        if(!TextUtils.isEmpty(tagetUrl)) {
            final Bundle params = new Bundle();
            params.putInt("req_type", shareType);
            params.putString("title", name);
            params.putString("summary", des);
            params.putString("targetUrl", tagetUrl);
            ArrayList<String> imgUrlList = new ArrayList<String>();
            // Qzone takes imageUrl as a string list; the single thumbnail URL is added even when
            // it is null.
            imgUrlList.add(imgurl);
            params.putStringArrayList("imageUrl", imgUrlList);
            doShareToQzone(params, act, type);
        } else {
            ToastUtil.showToast(act, act.getResources().getString(R.string.share_wximg_null));
        }
    }

    //  腾讯sdk关于分享到qq好友有两种类型。QQ好友/qq空间，采用的时单独的线程分享的方式
    private static void doShareToQzone(final Bundle params, final Activity act, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQzone(act, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                        // Cancel, error and completion all finish the Activity, but only when type
                        // equals "private"; a null or any other type leaves it open.
                        if("private".equals(type)) {
                            act.finish();
                        }
                    }

                    @Override
                    public void onError(UiError e) {
                        if("private".equals(type)) {
                            act.finish();
                        }
                    }

                    @Override
                    public void onComplete(Object response) {
                        if("private".equals(type)) {
                            act.finish();
                        }
                    }
                });
            }
        }, "shareToQzoneThread").start();
    }
}
