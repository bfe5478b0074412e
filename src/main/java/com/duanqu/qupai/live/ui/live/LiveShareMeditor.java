/*
 * Builds the share text for a live room or a scheduled-live notice and sends it to a WeChat group,
 * WeChat moments or QQ/Qzone. init chooses the text from the share type, then dispatches on the
 * platform code to one of three private senders. Each sender first checks that the target app is
 * installed and silently does nothing if it is not. Every sender casts the stored Context to
 * Activity, so this object must be built with an Activity.
 */
package com.duanqu.qupai.live.ui.live;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.third.share.QqUtils;
import com.duanqu.qupai.third.share.QzoneUtils;
import com.duanqu.qupai.third.share.ShareModel;
import com.duanqu.qupai.third.share.WeChatEntity;

/**
 * 分享方式
 */
public class LiveShareMeditor {

    /**
     * Values for init's type argument; any value other than SHARE_TYPE_LIVE is treated as a
     * notice.
     */
    public static final int SHARE_TYPE_LIVE = 0;
    public static final int SHARE_TYPE_HERALD = 1;

    private Context mContext;

    public LiveShareMeditor(Context mContext) {
        this.mContext = mContext;
    }



    /**
     * @param plat 分享平台
     * @param userName 用户名
     * @param desc 描述
     * @param thumbnaiUrl 直播间封面
     * @param shareUrl 分享的地址
     * @param type 分享的类型（直播、预告）
     * @param hour 直播的小时
     * @param minute 直播的分钟
     */
    public void init(int plat, String userName,String desc,String thumbnaiUrl,String shareUrl,int type,int hour, int minute) {
        // Example: type 0 with an empty desc uses the no-title string, and type 0 with desc "Hi"
        // formats "Hi" into the with-title string. Type 1 formats hour, minute and desc, in that
        // order, into the notice string.
        String shareDesc;
        if (type == SHARE_TYPE_LIVE) {
            if (TextUtils.isEmpty(desc)) {    //没有填写标题
                shareDesc = mContext.getResources().getString(R.string.live_share_no_title);
            } else {
                shareDesc = String.format(mContext.getResources().getString(R.string.live_share_with_title), desc);
            }
        } else {//预告
            shareDesc = String.format(mContext.getResources().getString(R.string.herald_owner_share_content),hour,minute,desc);
        }


        // Platform 3 goes to the WeChat group sender and 4 to WeChat moments; every other code,
        // not only a QQ code, falls through to the QQ/Qzone path.
        if (plat == 3) { //微信群

                shareWxGroup(shareDesc, thumbnaiUrl, shareUrl, true, true);

        } else if (plat == 4) {//微信朋友圈

                shareWxFriends(userName, shareDesc, thumbnaiUrl, shareUrl, true, true);

        } else { //QQ

            shareQzone(userName, shareDesc, thumbnaiUrl, shareUrl, true);

        }
    }



    /**
     * 分享到微信群
     */
    private void shareWxGroup(final String description , String thumbnaiUrl,String shareUrl, boolean isMe, boolean isShowAll) {
        if(!WeChatEntity.isWxInstall(mContext)){
            return ;
        }

         // init always passes isMe as true, so the transaction tag is "mv". This sender passes
         // share platform 3, while the moments sender passes 2.
         ShareModel model = new ShareModel.Builder().setActivity((Activity)mContext).setDescription(description)
                .setShareUrl(shareUrl).setThumbnailUrl(thumbnaiUrl)
                 .setTransaction(isMe ? "mv" : "none").setIsShareContentOwnSelf(isMe)
                 .setSharePlatform(3)
                 .build();

        model.share();
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareWxFriends(String userName, final String description , String thumbnaiUrl, String shareUrl, boolean isMe, boolean isShowAll){
        if(!WeChatEntity.isWxInstall(mContext)){
            return ;
        }

        // 分享到朋友
        ShareModel model = new ShareModel.Builder().setActivity((Activity)mContext)
                .setNickName(userName).setDescription(description)
                .setShareUrl(shareUrl).setThumbnailUrl(thumbnaiUrl)
                .setTransaction(isMe ? "mv" : "none").setIsShareContentOwnSelf(isMe)
                .setSharePlatform(2)
                .build();
        model.share();
    }

    /**
     * 分享到qq
     * @param userName
     * @param description
     * @param thumbnaiUrl
     * @param shareUrl
     * @param isShowAll
     */
    private void shareQzone(String userName,final String description ,String thumbnaiUrl, String shareUrl, boolean isShowAll){
        // Qzone is preferred whenever it is installed. The QQ model is used only when Qzone is
        // absent but QQ is present, and with neither installed nothing is shared. Only the Qzone
        // call gets a title, built by formatting userName into a string resource.
        if(QzoneUtils.isInstall((Activity)mContext)){
            String title = String.format(mContext.getResources().getString(R.string.release_qzone_share_title), userName);
            QzoneUtils.doQzoneShare((Activity) mContext, title, description.toString(), thumbnaiUrl, shareUrl, "home");

        }else if(QqUtils.isInstall((Activity)mContext)){
            ShareModel model =  new ShareModel.Builder().setActivity((Activity)mContext)
                    .setDescription(description)
                    .setShareUrl(shareUrl).setThumbnailUrl(thumbnaiUrl)
                    .setTransaction("none").setSharePlatform(0)
                    .build();
            model.share();
        }
    }

}
