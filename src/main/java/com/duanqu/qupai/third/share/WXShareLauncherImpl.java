/*
 * Shares a video, image or GIF to WeChat for one scene, which is fixed when the object is built.
 * shareTo either takes an already cached thumbnail from ImageLoader's memory cache and shares it
 * at once as an image, or loads the thumbnail in the background. In the second case the displayer
 * callback checks the model's content type and calls the video, image or GIF helper. Each helper
 * hands the stored shareType to the matching WeChatEntity method as the scene, and shareTo returns
 * 0 whatever the outcome.
 */
package com.duanqu.qupai.third.share;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.duanqu.qupai.third.R;
import com.duanqu.qupai.utils.ToastUtil;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 微信分享
 */
public class WXShareLauncherImpl implements ShareLauncher {

    /**
     * This is the WeChat scene sent with every request from this object: 1 for moments, 0 for a
     * friend chat.
     */
    private int shareType;

    /**
     * Only codes 4 and 5 are mapped. Any other code leaves shareType at its int default of 0,
     * which is the friend scene.
     */
    public WXShareLauncherImpl(int shareType) {
        switch (shareType) {
            case 4:
                this.shareType = 1;//朋友圈
                break;
            case 5:
                this.shareType = 0;//朋友
                break;
        }
    }

    /**
     * @param shareModel 分享的数据
     * @return 分享结果
     */
    @Override
    public int shareTo(final ShareModel shareModel) {

        String url = shareModel.getThumbnailUrl();
        final Activity activity = shareModel.getActivity();
        boolean isThumbInMemory = shareModel.isThumbnailInMemory();


        // An empty thumbnail URL only shows a toast; nothing is loaded or sent.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.share_wximg_null));
        } else {

            // The cached path runs at once and always shares as an image, whatever the content
            // type. If the cache holds no bitmap for this URL, nothing is shared and no toast is
            // shown. The cached bitmap itself is not recycled later, because shareWxOfImage scales
            // it without recycling its input.
            if (isThumbInMemory) {
                MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
                Bitmap bitmap = memoryCache.get(url);
                if (null != bitmap) {
                    shareImageToWx(activity, shareModel.getTitle(), shareModel.getTransaction(), shareModel.isShareContentOwnSelf(), bitmap);
                }
            } else {
                // The listener passed to loadImage is null, so the bitmap arrives only through
                // this displayer. It runs after the load finishes, so the 0 that shareTo returns
                // says nothing about whether sharing worked.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .displayer(new BitmapDisplayer() {
                            @Override
                            public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                                int type = shareModel.getShareContentType();
                                String title = shareModel.getTitle();//标题
                                String transaction = shareModel.getTransaction();//唯一标识
                                boolean isOwnSelf = shareModel.isShareContentOwnSelf();//作品
                                // The type codes are 0 for video, 1 for image and 3 for GIF. Any
                                // other code throws UnsupportedOperationException inside the load
                                // callback, not from shareTo.
                                if (type == 0) {
                                    String desc = shareModel.getDescription();//视频的描述
                                    String url = shareModel.getShareUrl();
                                    shareVideoToWx(activity, title, url, desc, transaction, isOwnSelf, bitmap);
                                } else if (type == 1) {
                                    shareImageToWx(activity, title, transaction, isOwnSelf, bitmap);
                                } else if (type == 3) {
                                    String url = shareModel.getShareUrl();
                                    shareGifToWx(activity, bitmap, title, transaction, isOwnSelf, url);
                                } else {
                                    throw new UnsupportedOperationException();
                                }
                            }
                        }).build();
                ImageLoader.getInstance().loadImage(url, new ImageSize(480, 480), options, null);
            }
        }
        return 0;
    }


    /**
     * 微信分享GIF
     *
     * @param context     activity
     * @param title       标题用户昵称
     * @param transaction 作品Id标识
     * @param isOwnSelf   是否为作品
     * @param gifPath     gif 路径
     * @param bitmap      缩略图
     */

    private int shareGifToWx(Activity context, Bitmap bitmap, String title, String transaction, boolean isOwnSelf, String gifPath) {
        // If either the GIF URL or the thumbnail is missing, the share is skipped without a toast,
        // unlike the video path.
        if (!TextUtils.isEmpty(gifPath) && null != bitmap) {
            WeChatEntity.shareWxOfGif(context, bitmap, title, this.shareType, transaction, gifPath, isOwnSelf);
        }
        return 0;
    }

    /**
     * 微信分享图片
     *
     * @param context     activity
     * @param title       标题用户昵称
     * @param transaction 作品Id标识
     * @param isOwnSelf   是否为作品
     * @param bitmap      微信缩略图
     */
    private int shareImageToWx(Activity context, String title, String transaction, boolean isOwnSelf, Bitmap bitmap) {
        // A null bitmap skips the share without any message.
        if (null != bitmap) {
            WeChatEntity.shareWxOfImage(context,
                    this.shareType,
                    transaction,
                    title,
                    bitmap,
                    isOwnSelf);
        }
        return 0;
    }

    /**
     * 微信分享视频
     *
     * @param activity    activity
     * @param title       标题用户昵称
     * @param url         视频的url
     * @param desc        视頻描述description
     * @param transaction 作品Id标识
     * @param isOwnSelf   是否为作品
     * @param bitmap      微信缩略图
     */
    private int shareVideoToWx(Activity activity, String title, String url, String desc, String transaction, boolean isOwnSelf, Bitmap bitmap) {
        // The bitmap is checked before the URL, so each failure gets its own toast and only one is
        // shown.
        if (bitmap == null) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.share_wximg_null));
        } else if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.share_wxurl_null));
        } else {
            Resources resources = activity.getResources();
            if (TextUtils.isEmpty(desc)) {
                desc = resources.getString(R.string.release_share_note);
            }
            // For moments (shareType 1) the description becomes the title and the description sent
            // is empty. For example, an empty description in moments gives the release_share_note
            // text as the title and "" as the description. A friend share sends both fields.
            if (this.shareType == 1) {
                title = desc;
                desc = "";
            }
            WeChatEntity.shareWxOfVideo(activity, this.shareType, transaction, url, title, desc, bitmap, isOwnSelf);

        }
        return 0;
    }
}
