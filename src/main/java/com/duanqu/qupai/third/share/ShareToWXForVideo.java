/*
 * Shares a video link to WeChat. shareTo reads the thumbnail URL from the ShareModel and has
 * ImageLoader fetch it in the background. The custom displayer receives the decoded bitmap and
 * passes it, with the title, share URL and description, to shareVideoToWx. That method checks them
 * and calls WeChatEntity.shareWxOfVideo. The model's share platform code picks the WeChat scene
 * and decides whether the description replaces the title.
 */
package com.duanqu.qupai.third.share;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.duanqu.qupai.third.R;
import com.duanqu.qupai.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class ShareToWXForVideo implements ShareLauncher {
    @Override
    public int shareTo(final ShareModel shareModel) {
        String url = shareModel.getThumbnailUrl();
        final Activity activity = shareModel.getActivity();


        // Without a thumbnail URL nothing is loaded and only a toast is shown; shareTo still
        // returns 0.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.share_wximg_null));
        } else {
            // The listener passed to loadImage is null, so the bitmap reaches the share step only
            // through this displayer, with memory caching off. The share runs after the load
            // finishes, after shareTo has already returned 0.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .displayer(new BitmapDisplayer() {
                        @Override
                        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                            // The title comes from the localized share_title_wx format string,
                            // with the model's nickname filled in.
                            String title = String.format(activity.getResources().getString(R.string.share_title_wx), shareModel.getNickName());//标题
                            String transaction = shareModel.getTransaction();//唯一标识
                            boolean isOwnSelf = shareModel.isShareContentOwnSelf();//作品
                            String desc = shareModel.getDescription();//视频的描述
                            String url = shareModel.getShareUrl();
                            shareVideoToWx(activity, title, url, desc, transaction, isOwnSelf, bitmap
                                    , shareModel.getSharePlatform());
                        }
                    }).build();
            ImageLoader.getInstance().loadImage(url, new ImageSize(480, 480), options, null);
        }
        return 0;
    }

    /**
     * The bitmap is checked before the URL, so a missing thumbnail shows the image toast even when
     * the URL is also empty. Platform 2 maps to scene 0 and every other value maps to scene 1.
     */
    private int shareVideoToWx(Activity activity, String title, String url, String desc, String transaction, boolean isOwnSelf, Bitmap bitmap, int sharePlatform) {
        if (bitmap == null) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.share_wximg_null));
        } else if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.share_wxurl_null));
        } else {
            Resources resources = activity.getResources();
            if (TextUtils.isEmpty(desc)) {
                desc = resources.getString(R.string.release_share_note);
            }
            // Platform 3 moves the description into the title and sends an empty description. If
            // the model had no description, the title becomes the release_share_note text.
            if (sharePlatform == 3) {
                title = desc;
                desc = "";
            }
            // scene 0: 朋友, 1: 朋友圈
            WeChatEntity.shareWxOfVideo(activity,
                    sharePlatform == 2 ? 0 : 1,
                    transaction, url, title, desc, bitmap, isOwnSelf);
        }
        return 0;
    }
}
