/*
 * Shows a user's profile card in a small live-session dialog: avatar, memo or nickname, signature,
 * follow and fan counts, and follow and report buttons. Callers build it with newInstance, and
 * onCreate reads those bundle arguments back and builds the presenter with this fragment as its
 * view. onStart asks the presenter to load the profile of mUid. The presenter answers through
 * showAnchorInfo, changeFollowButtonStyle and the two toast methods. Clicks on the buttons and
 * avatar go to the presenter or open the profile screen, and onDismiss stops the presenter when
 * the dialog closes.
 */
package com.duanqu.qupai.live.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.dialog.BaseDialogFragment;
import com.duanqu.qupai.live.component.DaggerAnchorInfoComponent;
import com.duanqu.qupai.live.dao.bean.LiveViewerForm;
import com.duanqu.qupai.live.dao.bean.ProfileHeaderForm;
import com.duanqu.qupai.live.modules.AnchorInfoModule;
import com.duanqu.qupai.live.presenters.AnchorInfoPresenter;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.profile.OtherProfileActivity;
import com.duanqu.qupai.live.utils.DataUtils;
import com.duanqu.qupai.live.utils.ToastUtil;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.DrawableCenterButton;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class AnchorInfoDialog extends BaseDialogFragment implements View.OnClickListener , AnchorInfoView {

    public static final  String  TAG = AnchorInfoDialog.class.getName();

    /**
     * Argument keys, written by newInstance and read back in onCreate.
     */
    private static final String EXTRA_LIVE_ID = "live_id";
    private static final String EXTRA_ANCHOR_UID = "anchor_uid";
    private static final String EXTRA_UID = "uid";
    /**
     * Passing this as the live id keeps the report button hidden, because onViewCreated shows it
     * only for other ids.
     */
    public static final int NO_REPORT_LIVE_ID = -1;

    private EmojiconTextView mTvNickname;
    private CircularImageView mIvAvatar;
    private EmojiconTextView mTvSign;
    private TextView mTvFollowNum;
    private TextView mTvFansNum;
    private Button mBtnReport;
    private DrawableCenterButton mBtnFollow;

    protected AnchorInfoPresenter mAnchorInfoPresenter;
    private TokenClient mTokenClient;

    /**
     * mUid is the user whose card is shown and mAnchorUid is the anchor of the session; comparing
     * them decides report visibility and which tracking event names onClick sends.
     */
    private long mLiveID;
    private long mAnchorUid;
    private long mUid;

    /**
     * No memory or disk caching, and the default avatar drawable is used for an empty URI, on
     * failure and while loading, so the circle is never blank.
     */
    public DisplayImageOptions mOptionsAvatar = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .showImageForEmptyUri(R.drawable.live_default_avatar)
            .showImageOnFail(R.drawable.live_default_avatar)
            .showImageOnLoading(R.drawable.live_default_avatar)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAnchorInfoPresenter = DaggerAnchorInfoComponent.builder()
                .anchorInfoModule(new AnchorInfoModule(this))
                .build()
                .getAnchorInfoPresenter();

        // The host activity must be a BaseActivity or this cast throws; its token client is passed
        // into every presenter call.
        mTokenClient = ((BaseActivity)getActivity()).getTokenClient();

        Bundle args = getArguments();
        mLiveID = args.getLong(EXTRA_LIVE_ID);
        mAnchorUid = args.getLong(EXTRA_ANCHOR_UID);
        mUid = args.getLong(EXTRA_UID);
        setCancelable(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        //取消请求数据
        mAnchorInfoPresenter.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through FontUtil so the layout gets the app font, without attaching it to the
        // container.
        return FontUtil.applyFontByInflate(getActivity(),R.layout.dialog_anchor_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIvAvatar = (CircularImageView) view.findViewById(R.id.iv_avatar);
        mTvSign = (EmojiconTextView)view.findViewById(R.id.tv_sign);
        mTvNickname = (EmojiconTextView) view.findViewById(R.id.tv_nickname);
        mTvFollowNum = (TextView) view.findViewById(R.id.tv_follow_num);
        mTvFansNum = (TextView) view.findViewById(R.id.tv_fans_num);
        mBtnReport = (Button) view.findViewById(R.id.btn_report);
        mBtnFollow = (DrawableCenterButton) view.findViewById(R.id.btn_follow);
        mIvAvatar.setOnClickListener(this);
        mBtnFollow.setOnClickListener(this);
        mBtnReport.setOnClickListener(this);

        // Report appears only when a live id was given and the card belongs to the anchor;
        // newInstance(12, 5, 5) shows it, while newInstance(-1, 5, 5) and newInstance(12, 7, 5)
        // hide it.
        if (mLiveID != NO_REPORT_LIVE_ID && mAnchorUid == mUid) {
            mBtnReport.setVisibility(View.VISIBLE);
        } else {
            mBtnReport.setVisibility(View.GONE);
        }

    }

    @Override
    public void showAnchorInfo(ProfileHeaderForm profileHeaderForm) {
        // Avatar, name and signature come from the nested subscriber form, while the counts come
        // from the header form itself.
        LiveViewerForm userInfo = profileHeaderForm.getSubscriberForm();

        ImageLoader.getInstance().displayImage(userInfo.getAvatar(), new CircularImageViewAware(mIvAvatar), mOptionsAvatar);

        // A non-empty memo replaces the nickname.
        mTvNickname.setText(TextUtils.isEmpty(userInfo.getMemo()) ? userInfo.getNickName() : userInfo.getMemo());

        // An empty signature falls back to a fixed string resource.
        mTvSign.setText(TextUtils.isEmpty(userInfo.getSignature())?getString(R.string.file_editor_music_lable_default):userInfo.getSignature());

        int fansNum = profileHeaderForm.getFans(); //主播粉丝数
        int followsNum = profileHeaderForm.getFollows(); //主播关注数

        mTvFollowNum.setText(String.valueOf(followsNum));
        mTvFansNum.setText(String.valueOf(fansNum));

        // When the logged-in user from the token client is the one shown, the follow button is
        // hidden but keeps its space and is disabled; otherwise its look follows the profile's
        // followed flag.
        if (mTokenClient.getUid() == mUid) {
            mBtnFollow.setVisibility(View.INVISIBLE);
            mBtnFollow.setEnabled(false);
        } else {
            changeFollowButtonStyle(userInfo.isFollowed());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        //获取数据
        mAnchorInfoPresenter.loadAnchorInfo(mTokenClient, mUid);
    }

    @Override
    public void onResume() {
        super.onResume();

        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Each resume resets the dialog window to 230dp wide with content height.
        int width = DataUtils.dip2px(getActivity(), 230);
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);

    }

    @Override
    public void changeFollowButtonStyle(boolean isFollowed) {

        if (isFollowed) {
            mBtnFollow.setText(R.string.profile_have_follow);
            mBtnFollow.setActivated(false);
            Drawable mFollowedDrawable = getResources().getDrawable(R.drawable.profile_followed);
            mFollowedDrawable.setBounds(0, 0, mFollowedDrawable.getIntrinsicWidth(),
                    mFollowedDrawable.getIntrinsicHeight());
            mBtnFollow.setCompoundDrawables(mFollowedDrawable, null, null, null);
            mBtnFollow.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            mBtnFollow.setText(R.string.profile_follow);
            mBtnFollow.setActivated(true);
            Drawable mAddDrawable = getResources().getDrawable(R.drawable.profile_add);
            mAddDrawable.setBounds(0, 0, mAddDrawable.getIntrinsicWidth(), mAddDrawable.getIntrinsicHeight());
            mBtnFollow.setCompoundDrawables(mAddDrawable, null, null, null);
            mBtnFollow.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Argument order is live id, shown user, then anchor.
     */
    public static AnchorInfoDialog newInstance(long liveID,long uid,long anchorUid) {
        AnchorInfoDialog f = new AnchorInfoDialog();
        Bundle args = new Bundle();
        args.putLong(EXTRA_LIVE_ID,liveID);
        args.putLong(EXTRA_ANCHOR_UID, anchorUid);
        args.putLong(EXTRA_UID, uid);
        f.setArguments(args);

        return f;
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_dismiss) {
            dismiss();
        } else if (i == R.id.btn_report) { //举报
            UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_anchorinfo_report");
            // Reports the live session by its id, not the user, with null as the last argument.
            mAnchorInfoPresenter.report(mTokenClient, mLiveID, null);
        } else if (i == R.id.btn_follow) {
            // Whether this follows or cancels depends only on the activated state left by the last
            // changeFollowButtonStyle call.
            if (mBtnFollow.isActivated()) {
                if (mAnchorUid == mUid) {
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_anchorinfo_follow");
                } else {
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_viewerinfo_follow");
                }
                mAnchorInfoPresenter.follow(mTokenClient,mUid);
            } else {
                mAnchorInfoPresenter.followCancel(mTokenClient,mUid);
            }
        } else if (i == R.id.iv_avatar) {
            if (mAnchorUid == mUid) {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_anchorinfo_homepage");
            } else {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_viewerinfo_homepage");
            }
            // Opens the shown user's profile with the token client's context rather than the
            // fragment's activity.
            OtherProfileActivity.startActivity(mTokenClient.getContext(), mUid);
        }
    }

    @Override
    public void showToastInfo(int id) {
        // Resolves the string resource here so callers can pass a plain resource id.
        ToastUtil.showToast(getActivity(), getString(id));
    }

    @Override
    public void showToastInfo(String info) {
        ToastUtil.showToast(getActivity(), info);
    }
}
