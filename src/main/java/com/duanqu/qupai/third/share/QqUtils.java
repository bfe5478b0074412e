/*
 * Holds one process-wide Tencent client and QQShare helper and builds the parameter bundles that
 * QQShare.shareToQQ takes. isInstall creates both from the tencent_app_id string resource and has
 * to run before any share call, because doShareToQQ reads mQQShare, which starts as null. Each
 * public sender fills a fresh Bundle with req_type, cflag, image URL and app name, plus title,
 * summary or target URL where that kind needs them, then hands it to doShareToQQ.
 */
package com.duanqu.qupai.third.share;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.duanqu.qupai.third.R;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QqUtils {
    private static Tencent mTencent;
    private static QQShare mQQShare = null;

    /**
     * Recreates both static clients on every call, so they stay bound to the last Activity passed
     * in, and returns Tencent.isSupportSSOLogin for that Activity.
     */
    public static boolean isInstall(Activity act) {
        String mTencentAppId = act.getString(R.string.tencent_app_id);
        mTencent = Tencent.createInstance(mTencentAppId, act);
        mQQShare = new QQShare(act, mTencent.getQQToken());
        return mTencent.isSupportSSOLogin(act);
    }

    public static void doQqShareGif(final Activity act, final String name, String des, String imgurl) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("title", name);
        params.putString("summary", des);
        params.putInt("cflag", 2);
        params.putString("imageUrl", imgurl);//showimg
        params.putString("appName", "趣直播");
        doShareToQQ(params, act);
    }

    public static void doQqShareImage(final Activity act, final String name, String des, String imgurl) {
        final Bundle params = new Bundle();
        params.putString("imageUrl", imgurl);
        params.putString("appName", "趣直播");
        params.putInt("req_type", 5);
        params.putInt("cflag", 1);
        params.putInt("cflag", 2);
        doShareToQQ(params, act);
    }

    /**
     * Besides title, summary and image, this sender also passes the target URL, and it uses
     * req_type 1 where the GIF and image senders use 5.
     */
    public static void doQqShareForDefault(final Activity act, final String name, String des, String imgurl, String tagetUrl) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", name);
        params.putString("summary", des);
        params.putString("targetUrl", tagetUrl);
        params.putInt("cflag", 2);
        params.putString("imageUrl", imgurl);//showimg
        params.putString("appName", "趣直播");
        doShareToQQ(params, act);
    }

    //  腾讯sdk关于分享到qq好友有两种类型。QQ好友/qq空间，采用的时单独的线程分享的方式
    private static void doShareToQQ(final Bundle params, final Activity act) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener only logs cancel, completion and error under the tag QQ, so callers
                // are never told the outcome.
                mQQShare.shareToQQ(act, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                        Log.d("QQ", "QQ share cancel");
                    }

                    @Override
                    public void onComplete(Object response) {
                        Log.d("QQ", "QQ share complete");
                    }

                    @Override
                    public void onError(UiError e) {
                        Log.d("QQ", "QQ share error : " + e.errorMessage);
                    }
                });
            }
        }, "shareToQQThread").start();
    }
}
