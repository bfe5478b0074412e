/*
 * Backs the bottom share sheet for a live item. The constructor reads the signed-in user and the
 * bound accounts from the TokenClient, and it fills mList with the share items to show. The dialog
 * calls onClick with an item code. onClick then builds a ShareModel from ShareArgs and sends it to
 * one platform, copies the link, or asks the helper to delete the item. Sharing to Sina without a
 * bound account first runs SinaBindEntry and then BindUtils; the bind callbacks drive a shared
 * ProgressDialog, and the share resumes in bindListener with the builder saved in mBuilder.
 * mContext is cast to Activity and FragmentActivity, so it must be one.
 */
package com.duanqu.qupai.live.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.duanqu.qupai.dialog.MyDialogFragment;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.utils.BindUtils;
import com.duanqu.qupai.support.http.bean.BindForm;
import com.duanqu.qupai.support.http.bean.UserForm;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.third.bean.BindSubmit;
import com.duanqu.qupai.third.bind.BaseBind;
import com.duanqu.qupai.third.bind.SinaBindEntry;
import com.duanqu.qupai.third.share.QqUtils;
import com.duanqu.qupai.third.share.QzoneUtils;
import com.duanqu.qupai.third.share.ShareModel;
import com.duanqu.qupai.third.share.WeChatEntity;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BottomShareOp implements BottomShareDialog.BottomDialogFragmentHelper,BaseBind{
    /**
     * Values for mFromWhere. They only choose which tracking event name onClick sends, and any
     * other value falls back to the hot-list event names.
     */
    public static final int FROM_WHERE_HOT=0;
    public static final int FROM_WHERE_FOLLOW=1;
    public static final int FROM_WHERE_LIVE=2;
    private BottomOpHelper mBottomOpHelper;
    private Context mContext;
    /**
     * Index of the item in the caller's list, passed back unchanged to
     * BottomOpHelper.deleteListViewItem.
     */
    private int position;

    public List<BindForm> mBindList;
    private ProgressDialog mBindDialog;
    public UserForm mUserForm;
    /**
     * Builder kept across the asynchronous bind flow. bindThirdOperation sets it before BindUtils
     * starts, so that bindEnd can finish the share that started the bind.
     */
    private ShareModel.Builder mBuilder;
    /**
     * BindUtils calls this once the account bind has been submitted. bindEnd shares through
     * platform value 6, the same value case 1 uses for an already bound account; bindError only
     * closes the progress dialog.
     */
    private BindUtils.bindUtilsListener bindListener=new BindUtils.bindUtilsListener() {
        @Override
        public void bindEnd(int plat) {
            mBuilder.setSharePlatform(6).
                    build().
                    share();
        }

        @Override
        public void bindError(int errorCode) {
            if (mBindDialog!=null){
                mBindDialog.dismiss();
            }
        }
    };

    private TokenClient tokenClient;
    /**
     * Set once by getBindTypeList from the bind list read in the constructor. A bind made later
     * through this object does not set them, so a second Sina tap on the same instance goes
     * through the bind flow again.
     */
    private boolean isTencentBind=false;
    private boolean isSinaWeiboBind=false;
    private SinaBindEntry sinaBind;
    private int mFromWhere;

    public ImageLoader mImageLoader=ImageLoader.getInstance();

    private ShareArgs shareArgs;

    public ArrayList<ShareItem> mList=new ArrayList<>();

    /**
     * Hour and minute of the live start time. getTimeDiff refreshes them on every onClick before
     * they are copied into the builder.
     */
    private int hourDiff=0;
    private int minuteDiff=0;

    public BottomShareOp(TokenClient tokenClient,ShareArgs args, int poistion,
                         Context paramContext, BottomOpHelper paramBottomOpHelper, SinaBindEntry paramSinaBindEntry,
            int GONE_Or_VISIBLE,int paramFromWhere
    ){
        this.tokenClient=tokenClient;
        this.shareArgs=args;
        this.mBottomOpHelper=paramBottomOpHelper;
        this.mContext=paramContext;
        this.position=poistion;
        this.sinaBind=paramSinaBindEntry;
        this.mFromWhere=paramFromWhere;

        // mUserForm and mBindList must be non-null here, because getUid() and the loop in
        // getBindTypeList use them directly.
        mUserForm=tokenClient.getTokenManager().getUserForm();
        mBindList=tokenClient.getTokenManager().getBindList();

        getBindTypeList();

        long uuid=this.shareArgs.uid;
        // Whether the viewer owns the item, together with the visibility flag passed in, decides
        // which items generateLiveShareItem returns.
        boolean isOwnSelf=mUserForm.getUid()==uuid;
        mList.addAll(ShareItem.generateLiveShareItem(isOwnSelf,GONE_Or_VISIBLE));

    }

    /**
     * Scans the bind records: type 1 marks Sina Weibo as bound and type 2 sets the Tencent flag.
     * Other types are ignored, and an empty list leaves both flags false.
     */
    private void getBindTypeList(){
        for (BindForm bind:mBindList){
            if (bind.getType()==1){
                isSinaWeiboBind=true;
            }else if (bind.getType()==2){
                isTencentBind=true;
            }
        }
    }

    /**
     * Returns true only when the Sina bind flow was started or the delete request was passed to
     * the helper. Every other code returns false, including unknown codes and case 7 on someone
     * else's item.
     */
    @Override
    public boolean onClick(int code) {
        ShareModel.Builder builder=new ShareModel.Builder();
        builder.setActivity((Activity)mContext).setCid(shareArgs.cid).setShareUrl(shareArgs.shareUrl)
                .setVideoUrl(shareArgs.videoUrl).setThumbnailUrl(shareArgs.thumbnailUrl).setBlurThumbnailUrl(shareArgs.blurThumbnailUrl)
                .setType(shareArgs.type).setAvatarUrl(shareArgs.avatarUrl).setNickName(shareArgs.nickName)
                .setIsShareContentOwnSelf(shareArgs.uid==shareArgs.uuid);     // 属于自己的 内容


        builder.setShareFrom(1);

        String description=shareArgs.description;
        builder.setDescription(description);

        builder.setLiveStatus(shareArgs.liveStatus);

        // Must run before the two setters below, because it overwrites hourDiff and minuteDiff
        // from shareArgs.liveStartTimestamp.
        getTimeDiff();

        builder.setHourDiff(hourDiff);
        builder.setMinuteDiff(minuteDiff);

        switch (code){
            case 1:
                if (mFromWhere==FROM_WHERE_FOLLOW){
                    UmengTrackingAgent.getInstance(mContext).sendEvent("follow_preshare_sina");
                }else if (mFromWhere==FROM_WHERE_LIVE){
                    UmengTrackingAgent.getInstance(mContext).sendEvent("live_share_sina");
                }else {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("hot_preshare_sina");
                }
                // With a bound account the share goes out at once. Otherwise the bind flow starts,
                // the method returns right away, and bindListener finishes the share later.
                if (isSinaWeiboBind) {
                    builder.setSharePlatform(6);
                    builder.build().share();
                } else {
                    sinaBind.setIsLogin(true);
                    // Callbacks for the Sina login step. Start shows the progress dialog, creating
                    // it on first use; failure hides it; a successful bind hides it and passes the
                    // submit data to bindThirdOperation with the builder prepared above.
                    sinaBind.setBindSuccess(new BaseBind() {
                        @Override
                        public void bindSuccess(int type) {

                        }

                        @Override
                        public void bindFailed() {
                            if (mBindDialog!=null){
                                mBindDialog.dismiss();
                            }
                        }

                        @Override
                        public void bindStart() {
                            if (mBindDialog!=null){
                                mBindDialog.show();
                            }else {
                                startShowDialog();
                                mBindDialog.show();
                            }
                        }

                        @Override
                        public void bindSuccess(BindSubmit bindSubmit) {
                            if (mBindDialog!=null){
                                mBindDialog.dismiss();
                            }else {
                                startShowDialog();
                                mBindDialog.dismiss();
                            }
                            bindThirdOperation(bindSubmit,builder);
                        }
                    });
                    // The callback is set before the bind starts, so even the first callback
                    // reaches this listener.
                    sinaBind.onCreate((Activity)mContext);
                    return true;
                }
                break;
            case 2:
                if (mFromWhere==FROM_WHERE_FOLLOW){
                    UmengTrackingAgent.getInstance(mContext).sendEvent("follow_preshare_wechat");
                }else if (mFromWhere==FROM_WHERE_LIVE){
                    UmengTrackingAgent.getInstance(mContext).sendEvent("live_share_wechat");
                }else {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("hot_preshare_wechat");
                }
                // WeChat session and moments use the same install check and show the same dialog
                // when WeChat is missing. QQ and Qzone show a toast instead.
                if (WeChatEntity.isWxInstall(mContext)) {
                    builder.setSharePlatform(2);
                    builder.build().share();
                } else {
                    unInstall(R.string.wx_not_installed);
                }
                break;
            case 3:
                if (mFromWhere==FROM_WHERE_FOLLOW){
                    UmengTrackingAgent.getInstance(mContext).sendEvent("follow_preshare_friend");
                }else if (mFromWhere==FROM_WHERE_LIVE){
                    UmengTrackingAgent.getInstance(mContext).sendEvent("live_share_friend");
                }else {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("hot_preshare_friend");
                }
                if (WeChatEntity.isWxInstall(mContext)) { //wechat Friends
                    builder.setSharePlatform(3).build().share();
                } else {
                    unInstall(R.string.wx_not_installed);
                }
                break;
            case 4:
                if (mFromWhere==FROM_WHERE_FOLLOW){
                    UmengTrackingAgent.getInstance(mContext).sendEvent("follow_preshare_qq");
                }else if (mFromWhere==FROM_WHERE_LIVE){
                    UmengTrackingAgent.getInstance(mContext).sendEvent("live_share_qq");
                }else {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("hot_preshare_qq");
                }
                if (QqUtils.isInstall((Activity)mContext)){
                    builder.setSharePlatform(0);
                    builder.build().share();
                }else {
                    ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.not_install_qq));
                }
                break;
            case 5:
                if (mFromWhere==FROM_WHERE_FOLLOW){
                    UmengTrackingAgent.getInstance(mContext).sendEvent("follow_preshare_qzone");
                }else if (mFromWhere==FROM_WHERE_LIVE){
                    UmengTrackingAgent.getInstance(mContext).sendEvent("live_share_qzone");
                }else {
                    UmengTrackingAgent.getInstance(mContext).sendEvent("hot_preshare_qzone");
                }
                // Qzone adds the extra info "home" to the model; no other platform sends extra
                // info.
                if (QzoneUtils.isInstall((Activity)mContext)){
                    builder.setSharePlatform(1)
                            .setExtraInfo("home");
                    builder.build().share();
                }else {
                    ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.not_install_qq));
                }
                break;
            case 6:
                // Copies the share link to the clipboard, not the video URL.
                String playUrl= shareArgs.shareUrl;
                CommonDefine.copy2Clipboard(playUrl,mContext);
                ToastUtil.showToast(mContext,R.string.copy_link_success);
                break;
            case 7:
                long uuid=shareArgs.uuid;
                // Deletion applies only when uuid equals uid, the same test used for
                // setIsShareContentOwnSelf above.
                if (uuid==shareArgs.uid){  //删除
                    mBottomOpHelper.deleteListViewItem(mContext, position, shareArgs.cid);
                    return true;
                }
        }
        return false;
    }

    /**
     * Shows a one-button alert with the given message through the activity's support fragment
     * manager. The button only closes it.
     */
    public void unInstall(int messageID){
        MyDialogFragment myDialogFragment =MyDialogFragment.newInstance(-1, messageID, "", R.string.ok, -1,-1,null,true);
        myDialogFragment.setPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        myDialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
    }

    /**
     * Stores the builder for bindListener before starting BindUtils, which reports back through
     * bindEnd or bindError.
     */
    private void bindThirdOperation(BindSubmit bindSubmit,ShareModel.Builder builder){
        mBuilder=builder;
        BindUtils bindUtils=new BindUtils();
        bindUtils.setListener(bindListener);
        bindUtils.bindThirdOperation(mContext, tokenClient, bindSubmit);
    }

    /**
     * Formats the start timestamp as HH:mm in the default time zone and parses the two parts. For
     * example, 14:05 gives hourDiff 14 and minuteDiff 5. A zero timestamp gives the local time of
     * the epoch.
     */
    private void getTimeDiff(){
        long startTime=shareArgs.liveStartTimestamp;
        SimpleDateFormat formatter=new SimpleDateFormat("HH:mm");
        String timeStr=formatter.format(startTime);
        hourDiff=Integer.parseInt(timeStr.substring(0,2));
        minuteDiff=Integer.parseInt(timeStr.substring(3));
    }


    /**
     * BaseBind callbacks of this object. They handle the progress dialog the same way as the
     * anonymous listener in onClick, creating it on demand so show or dismiss never runs on null.
     */
    @Override
    public void bindSuccess(int type) {
        if (mBindDialog!=null){
            mBindDialog.dismiss();
        }else {
            startShowDialog();
            mBindDialog.dismiss();
        }
    }

    @Override
    public void bindFailed() {
        if (mBindDialog!=null){
            mBindDialog.dismiss();
        }
    }

    @Override
    public void bindStart() {
        if (mBindDialog!=null){
            mBindDialog.show();
        }else {
            startShowDialog();
            mBindDialog.show();
        }
    }

    @Override
    public void bindSuccess(BindSubmit bindSubmit) {

    }

    /**
     * Creates a new dialog on each call and replaces mBindDialog. Tapping outside does not close
     * it, so only the bind callbacks dismiss it.
     */
    private ProgressDialog startShowDialog(){
        mBindDialog=new ProgressDialog(mContext);
        mBindDialog.setMessage(mContext.getResources().getText(R.string.binding_account));
        mBindDialog.setCanceledOnTouchOutside(false);
        return mBindDialog;
    }

    public static ShareArgs generateShareArgs(){
        return new ShareArgs();
    }

    public interface BottomOpHelper{
        void deleteListViewItem(Context mContext,int mProsition,long cid);
        void rePlay();
    }

    /**
     * Data filled by the caller. The constructor compares uid with the signed-in user, and onClick
     * compares it with uuid. liveStartTimestamp is in epoch milliseconds, as formatted by
     * getTimeDiff.
     */
    public static class ShareArgs{
        public String title;
        public String nickName;
        public String avatarUrl;
        public String description;
        public long uid;
        public long uuid;
        public int type;
        public long cid;
        public String videoUrl;
        public String shareUrl;
        public String blurThumbnailUrl;
        public String thumbnailUrl;
        public int liveStatus;
        public long liveStartTimestamp;
    }
}
