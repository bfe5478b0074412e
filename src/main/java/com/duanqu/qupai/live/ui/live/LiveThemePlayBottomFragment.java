/*
 * Bottom bar of the live viewing screen, with comment, share and mission buttons. onCreate injects
 * mLiveThemePlayPresenter through a Dagger component built on this fragment. onViewCreated binds
 * the views, sets the comment tip from the host LivePlayActivity's isAllowComment, and hides the
 * comment and mission buttons for a form with status 2. Each click sends a tracking event and then
 * opens one of three things: the activity's comment input, a share dialog built from the inherited
 * mLiveForm, or the mission dialog. While the mission dialog is open, the bar and the host's live
 * view are hidden through the listener given to setHideViewListener.
 */
package com.duanqu.qupai.live.ui.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.component.DaggerLiveThemePlayComponent;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.modules.LiveThemePlayModule;
import com.duanqu.qupai.live.presenters.LiveThemePlayPresenter;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.dialog.BottomShareDialog;
import com.duanqu.qupai.live.ui.dialog.BottomShareOp;
import com.duanqu.qupai.live.ui.emoji.DetailPageBottom;
import com.duanqu.qupai.live.ui.play.LivePlayActivity;
import com.duanqu.qupai.live.ui.record.LiveDialogDismissListener;
import com.duanqu.qupai.live.ui.record.LiveHideViewListener;
import com.duanqu.qupai.live.utils.MissionDialogUtils;
import com.duanqu.qupai.third.bind.SinaBindEntry;

/**
 * 直播间底部
 */
public class LiveThemePlayBottomFragment extends LiveThemeFragment implements View.OnClickListener,
        DetailPageBottom.OnActionBarListener, LiveThemePlayView {

    public static final String TAG = LiveThemePlayBottomFragment.class.getName();

    protected LiveThemePlayPresenter mLiveThemePlayPresenter;
    private ImageView mIvComment;
    private ImageView mIvChallenge;
    private View mRootView;
    private ImageView mIvShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The module receives this fragment, and inject fills mLiveThemePlayPresenter. onSendClick
        // and onStop rely on that field, so injection must run here, before either of them.
        LiveThemePlayModule liveThemePlayModule = new LiveThemePlayModule(this);
        DaggerLiveThemePlayComponent.builder()
                .liveThemePlayModule(liveThemePlayModule)
                .build().inject(this);
    }


    /**
     * This listener is optional. When it is null, opening or closing the mission dialog leaves the
     * bar's visibility unchanged.
     */
    private LiveHideViewListener mHideViewLisntener;

    public void setHideViewListener(LiveHideViewListener Listener) {
        mHideViewLisntener = Listener;
    }

    /**
     * One instance is kept for the fragment and handed to every share operation that broComFrameOp
     * builds.
     */
    private SinaBindEntry sinaBind = new SinaBindEntry();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The themed inflater comes from the base class. attachToRoot is false because the
        // fragment manager adds the returned view itself.
        return getThemeInflater(inflater).inflate(R.layout.fragment_live_theme_play_bottom, container, false);
    }

    private TextView mTvCommentTip;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mIvComment = (ImageView) view.findViewById(R.id.iv_comment);
        mIvChallenge = (ImageView) view.findViewById(R.id.iv_challenge);
        mIvShare = (ImageView) view.findViewById(R.id.iv_share);
        mTvCommentTip = (TextView) view.findViewById(R.id.tv_comment_limit);
        // This is an unchecked cast, so the host must be a LivePlayActivity. Any other host throws
        // ClassCastException here, whereas the other methods test the type with instanceof first.
        LivePlayActivity playActivity = (LivePlayActivity) getActivity();
        // The tip text is set in both branches. When comments are allowed the tip is hidden; when
        // they are not, it stays visible with the forbidden text.
        if (playActivity.isAllowComment) {
            mTvCommentTip.setText(R.string.live_comment_allowed);
            mTvCommentTip.setVisibility(View.GONE);
        } else {
            mTvCommentTip.setText(R.string.live_comment_forbidden);
            mTvCommentTip.setVisibility(View.VISIBLE);
        }
        mIvComment.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvChallenge.setOnClickListener(this);
        // The form is read straight from the "extra_live_form" argument. Only status 2 hides the
        // comment and mission buttons; the share button stays visible in every case.
        NewLiveForm newLiveForm = (NewLiveForm) getArguments().getSerializable("extra_live_form");
        if (null != newLiveForm && newLiveForm.getStatus() == 2) {
            mIvComment.setVisibility(View.GONE);
            mIvChallenge.setVisibility(View.GONE);
        }
    }

    public static LiveThemePlayBottomFragment newInstance(int layoutId, NewLiveForm mLivePreparedForm) {
        LiveThemePlayBottomFragment fragment = new LiveThemePlayBottomFragment();
        fragment.setArgs(layoutId, mLivePreparedForm);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The share and mission branches use the inherited mLiveForm, not the argument form read
        // in onViewCreated.
        int id = v.getId();
        if (id == R.id.iv_comment) {
            UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_comment");
            showCommentEdit();
        } else if (id == R.id.iv_share) {
            UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_share");
            broComFrameOp(mLiveForm);
        } else if (id == R.id.iv_challenge) {
            UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_mission_viewer");
            showListTask(mLiveForm);
        }
    }

    /**
     * 显示评论栏
     */
    private void showCommentEdit() {
        // getActivity() returns null once the fragment is detached, and null instanceof fails, so
        // this is then a no-op.
        Activity mActivity = getActivity();
        if (mActivity instanceof LivePlayActivity) {
            LivePlayActivity liveActivity = (LivePlayActivity) mActivity;
            liveActivity.showCommentEdit("");
        }
    }

    /**
     * 发送评论
     */
    @Override
    public void onSendClick(String text) {
        UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_comment_submit");

        // The comment goes out with the inherited token client and the live id. The comment layout
        // is hidden as soon as this call returns.
        mLiveThemePlayPresenter.sendComment(mTokenClient, text, mLiveForm.getId());

        Activity mActivity = getActivity();
        if (mActivity instanceof LivePlayActivity) {
            LivePlayActivity liveActivity = (LivePlayActivity) mActivity;
            liveActivity.hideCommentLayout();
        }
    }

    @Override
    public void onCommentInputHide() {
        Activity mActivity = getActivity();
        if (mActivity instanceof LivePlayActivity) {
            LivePlayActivity liveActivity = (LivePlayActivity) mActivity;
            // The layout closes only when the host has a bottom bar and isShowFace() is false. If
            // the bar is null, the layout stays open.
            if (null != liveActivity.mBottomBar
                    && !liveActivity.mBottomBar.isShowFace()) {
                ((LivePlayActivity) mActivity).hideCommentLayout();
            }
        }
    }

    @Override
    public void onClickSoftKeyBoard() {

    }

    @Override
    public void onBackPressed() {
        Activity mActivity = getActivity();
        if (mActivity instanceof LivePlayActivity) {
            ((LivePlayActivity) mActivity).hideCommentLayout();
        }
    }

    /**
     * The null check covers calls made before onViewCreated has bound the tip. The text switches
     * to the allowed message at once and the tip hides 6000 ms later. Each call posts its own
     * delayed hide, and the Handler uses the calling thread's looper.
     */
    public void cancelCommentLimit() {
        if (null == mTvCommentTip)
            return;
        mTvCommentTip.setText(R.string.live_comment_allowed);
        mTvCommentTip.setClickable(true);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mTvCommentTip.setVisibility(View.GONE);
            }
        }, 6000);
    }

    /**
     * There is no null guard here, so this may only be called after onViewCreated has bound
     * mTvCommentTip.
     */
    public void startCommentLimit() {
        mTvCommentTip.setClickable(false);
        mTvCommentTip.setText(R.string.live_comment_forbidden);
        mTvCommentTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The presenter is stopped after the framework's own onStop has run.
        mLiveThemePlayPresenter.onStop();
    }

    private void broComFrameOp(NewLiveForm data) {
        try {
            // The dialog takes this operation as its helper and the operation's mList as its
            // entries. Any exception thrown while building or showing is printed and no dialog
            // appears. For example, a form with a null anchor makes asShareArgs throw
            // NullPointerException, which is caught here.
            BottomShareOp m = new BottomShareOp(mTokenClient, asShareArgs(data), -1,
                    getActivity(), null,
                    sinaBind, 6, 2);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            BottomShareDialog newFragment = BottomShareDialog.newInstance();
            newFragment.setmDialogFragmentHelper(m);
            newFragment.setmList(m.mList);
            newFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface paramDialogInterface) {
                }
            });
            newFragment.show(fm, "ChannelMoreDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This copies the form's fields into the share arguments. uid is the anchor's id, while uuid
     * is the current user's id from the token client.
     */
    private BottomShareOp.ShareArgs asShareArgs(NewLiveForm data) {
        BottomShareOp.ShareArgs ret = BottomShareOp.generateShareArgs();

        ret.cid = data.getId();
        ret.avatarUrl = data.getAnchor().getAvatar();
        // A non-empty anchor memo wins over the nickname. With memo "" or null, the nickname is
        // used.
        ret.nickName = (TextUtils.isEmpty(data.getAnchor().getMemo())) ? data.getAnchor().getNickName() :
                data.getAnchor().getMemo();
        ret.description = data.getLiveDesc();

        ret.uid = data.getAnchor().getUid();
        ret.uuid = mTokenClient.getUid();
        ret.shareUrl = data.getShareUrl();
        ret.thumbnailUrl = data.getThumbnailUrl();
        ret.liveStatus = data.getStatus();
        ret.liveStartTimestamp = data.getBeginTime();
        return ret;
    }

    private void showListTask(NewLiveForm liveForm) {
        // The dismiss listener is registered only after showMissionDialog has returned.
        MissionDialogUtils.getInstance().showMissionDialog(getActivity(), liveForm);
        MissionDialogUtils.getInstance().setOnDismissListener(new LiveDialogDismissListener() {

            @Override
            public void ignoreMission(int taskId) {

            }

            @Override
            public void dialogShow() {
                // The bar and the host's live view are hidden together, and only when a hide
                // listener has been set.
                if (mHideViewLisntener != null) {
                    mHideViewLisntener.hideLiveView();
                    mRootView.setVisibility(View.GONE);
                }
            }

            @Override
            public void dialogDismiss() {
                if (mHideViewLisntener != null) {
                    mHideViewLisntener.showLiveView();
                    mRootView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
