/*
 * The bottom control bar of the live recording screen. Beauty and camera taps go to the
 * LiveRecordPresenter held by the hosting LiveRecordActivity. Theme picks go through
 * ChangeLiveThemeDialog to the injected LiveThemeRecordPresenter. Share and mission taps open
 * bottom dialogs. The mission dialog's show and dismiss events go to a LiveHideViewListener, which
 * hides this bar while the dialog is up. The beauty icon is also kept in sync through
 * Observer.update, and a queued handler message runs the new-mission animation until onStop drops
 * it.
 */
package com.duanqu.qupai.live.ui.record;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.component.DaggerLiveThemeRecordComponent;
import com.duanqu.qupai.live.dao.bean.MissionDataForm;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.http.loader.MissionDisplayAnchorLoader;
import com.duanqu.qupai.live.modules.LiveThemeRecordModule;
import com.duanqu.qupai.live.presenters.LiveRecordPresenter;
import com.duanqu.qupai.live.presenters.LiveThemeRecordPresenter;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.dialog.BottomLiveAnchorMissionDialog;
import com.duanqu.qupai.live.ui.dialog.BottomShareDialog;
import com.duanqu.qupai.live.ui.dialog.BottomShareOp;
import com.duanqu.qupai.live.ui.dialog.ChangeLiveThemeDialog;
import com.duanqu.qupai.live.ui.dialog.MessageDialog;
import com.duanqu.qupai.live.ui.dialog.MessageSingleDialog;
import com.duanqu.qupai.live.ui.live.LiveThemeFragment;
import com.duanqu.qupai.live.utils.AnimationUtil;
import com.duanqu.qupai.third.bind.SinaBindEntry;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.inject.Inject;

public class LiveThemeRecordBottomFragment extends LiveThemeFragment implements View.OnClickListener, ChangeLiveThemeDialog.OnThemeChangeListener, LiveThemeRecordView, Observer {

    public static final String EXTRA_OVERLAY_ON = "extra_overlay_on";

    public static final String TAG = LiveThemeRecordBottomFragment.class.getName();

    /**
     * The only message the handler below acts on; newMissionAnimation posts it and onStop removes
     * it.
     */
    private final static int MSG_NEW_MISSION = 0x10;

    private ChangeLiveThemeDialog mThemeSelectDialog;

    private ImageView mIvBeauty;

    private ImageView mIvCamera;

    private ImageView mIvShare;

    private ImageView mIvAlbum;

    /**
     * May be null. Every mission dialog callback checks it, and while it is null the bar's
     * visibility is left alone.
     */
    private LiveHideViewListener mHideViewLisntener;

    /**
     * Filled from the theme's live_shine_icon attribute in loadThemeResources when the view is
     * created.
     */
    private int mLiveShineIconId = 0;

    /**
     * An ordered list of theme resource ids from R.array.live_theme_ids. It is obtained in
     * onCreate, recycled in onDestroy, and searched by getIndex for theme stepping.
     */
    private TypedArray mThemeIds;

    /**
     * One instance is handed to every BottomShareOp this fragment builds.
     */
    private SinaBindEntry sinaBind = new SinaBindEntry();

    private LiveRecordActivity mActivity;

    private ImageView mIvMission;

    private ImageView mIvNewMission;

    private MessageSingleDialog mTipsDialog;

    private MissionDisplayAnchorLoader missionDisplayAnchorLoader;

    private List<MissionDataForm> mMissionList;

    /**
     * The inflated bar, kept so the mission dialog callbacks can hide and show it.
     */
    private View mRootView;

    /**
     * The mission dialog's listener reads this field when each callback runs, so it can be set or
     * replaced even after the dialog is open.
     */
    public void setHideViewListener(LiveHideViewListener viewListener) {
        mHideViewLisntener = viewListener;
    }

    /**
     * Both presenter fields are filled by the members injector, each with its own provider call;
     * only mLiveThemeRecordPresenter is called below.
     */
    @Inject
    protected LiveThemeRecordPresenter getmLiveThemeRecordPresenter;

    @Inject
    protected LiveThemeRecordPresenter mLiveThemeRecordPresenter;

    public LiveThemeRecordBottomFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a LiveRecordActivity, or this cast throws; onClick relies on the same
        // type.
        mActivity = (LiveRecordActivity) getActivity();
        Bundle arguments = getArguments();

        // Injection happens here, so the presenter fields are null until onCreate has run. The
        // module receives this fragment as its LiveThemeRecordView.
        DaggerLiveThemeRecordComponent.builder().liveThemeRecordModule(new LiveThemeRecordModule(this)).build().inject(this);

        // A TypedArray must be recycled once it is no longer needed, which onDestroy does.
        mThemeIds = getResources().obtainTypedArray(R.array.live_theme_ids);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops a queued animation message so it does not touch the views while the fragment is
        // stopped.
        mHandler.removeMessages(MSG_NEW_MISSION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mThemeIds.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater themeInflater = getThemeInflater(inflater);
        return themeInflater.inflate(R.layout.live_theme_bottom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadThemeResources();
        mRootView = view;
        mIvBeauty = (ImageView) view.findViewById(R.id.live_record_beauty);// 美颜
        mIvCamera = (ImageView) view.findViewById(R.id.live_record_camera);// 摄像头
        mIvMission = (ImageView) view.findViewById(R.id.live_record_mission);// 主播任务
        mIvNewMission = (ImageView) view.findViewById(R.id.live_record_new_mission);// 新任务
        mIvShare = (ImageView) view.findViewById(R.id.live_record_share); // 分享
        mIvAlbum = (ImageView) view.findViewById(R.id.live_record_album); //频道

        mIvAlbum.setOnClickListener(this);
        mIvBeauty.setOnClickListener(this);
        mIvCamera.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvMission.setOnClickListener(this);

        // The icon starts as beauty on; later changes come from the value switchBeauty returns and
        // from update.
        mIvBeauty.setActivated(true);
    }

    private void loadThemeResources() {
        final TypedValue typedValue = new TypedValue();
        // With resolveRefs true, typedValue.data holds the resolved value rather than a reference.
        getTheme().resolveAttribute(R.attr.live_shine_icon, typedValue, true);
        mLiveShineIconId = typedValue.data;
    }

    @Override
    public void onClick(View v) {
        // Read on every click. If the activity has no presenter yet, the beauty and camera toggles
        // are skipped, but their tracking events are still sent.
        LiveRecordPresenter recordPresenter = ((LiveRecordActivity) getActivity()).mRecordPresenter;
        int id = v.getId();
        if (id == R.id.live_record_beauty) {
            // The event name comes from the state before the toggle: an activated icon means this
            // tap turns beauty off.
            if (mIvBeauty.isActivated()) {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_beautyoff");

            } else {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_beautyon");
            }
            if (recordPresenter != null) {
                // The button is disabled during the call, and the Boolean that switchBeauty
                // returns becomes the new activated state.
                mIvBeauty.setEnabled(false);
                mIvBeauty.setActivated(recordPresenter.switchBeauty());
                mIvBeauty.setEnabled(true);
            }

        } else if (id == R.id.live_record_camera) {
            UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_switch");
            if (recordPresenter != null) {
                mIvCamera.setEnabled(false);
                recordPresenter.switchCamera();
                mIvCamera.setEnabled(true);
            }

        } else if (id == R.id.live_record_share) {
            UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_share");
            // Shares the mLiveForm held by the base fragment.
            broComFrameOp(mLiveForm);

        } else if (id == R.id.live_record_mission) {
            UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_mission_anchor");
            // Opening the mission list clears the new-mission badge that the animation made
            // visible.
            mIvNewMission.setVisibility(View.GONE);
            showAnchorMissionDialog();
        } else if (id == R.id.live_record_album) {
            // A new dialog is built on each tap, seeded with the current theme so it can mark the
            // selection, and this fragment receives its onThemeChanged.
            mThemeSelectDialog = ChangeLiveThemeDialog.newInstance(mThemeId);
            mThemeSelectDialog.setOnThemeChangeListener(this);
            mThemeSelectDialog.show(getActivity().getSupportFragmentManager(), ChangeLiveThemeDialog.TAG);
        }
    }

    /**
     * Posts a message instead of animating directly, so the animation runs on the handler's
     * looper; a message still queued at onStop is dropped.
     */
    public void newMissionAnimation() {
        mHandler.sendEmptyMessage(MSG_NEW_MISSION);
    }

    @Override
    public void onThemeChanged(final int themeId) {
        // Sends the token client, the chosen theme id and the live id to the presenter, then tells
        // any open dialog about the new current theme so its selection matches.
        mLiveThemeRecordPresenter.changeTheme(mTokenClient, themeId, mLiveForm.getId());

        if (mThemeSelectDialog != null) mThemeSelectDialog.setCurrThemeId(themeId);
    }

    public static LiveThemeRecordBottomFragment newInstance(int themeId, NewLiveForm newLiveForm) {
        LiveThemeRecordBottomFragment fragment = new LiveThemeRecordBottomFragment();
        fragment.setArgs(themeId, newLiveForm);
        return fragment;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (mIvBeauty == null)
            return;
        if (arg != null) {
            boolean open = (boolean) arg;
            mIvBeauty.setActivated(open);
        }
    }

    /**
     * Steps forward with wrap-around. With 3 themes, index 2 goes to index 0, and an id not in the
     * array (getIndex returns -1) also goes to index 0.
     */
    private void nextTheme() {
        int index = getIndex(mThemeId);
        if (index == mThemeIds.length() - 1) {
            mThemeId = mThemeIds.getResourceId(0, 0);

        } else {
            mThemeId = mThemeIds.getResourceId(index + 1, 0);

        }
        onThemeChanged(mThemeId);
    }

    /**
     * A linear search over mThemeIds that returns the first matching position, or -1 when nothing
     * matches; 0 is the fallback for entries without a resource id.
     */
    private int getIndex(int newThemeId) {
        int length = mThemeIds.length();
        int index = 0;
        int resourceId;
        for (; index < length; index++) {
            resourceId = mThemeIds.getResourceId(index, 0);
            if (newThemeId == resourceId) {
                return index;

            }
        }
        return -1;
    }

    /**
     * Steps backward, wrapping from index 0 to the last entry.
     */
    private void preTheme() {
        int index = getIndex(mThemeId);
        if (index == 0) {
            mThemeId = mThemeIds.getResourceId(mThemeIds.length() - 1, 0);

        } else {
            mThemeId = mThemeIds.getResourceId(index - 1, 0);
        }
        onThemeChanged(mThemeId);
    }

    /**
     * The nickname is the anchor's memo when that is non-empty, otherwise the anchor's nickname.
     * uid is the anchor's id, while uuid is the current user's id from the token client. shareInfo
     * and its anchor must be non-null.
     */
    private BottomShareOp.ShareArgs asShareArgs(NewLiveForm shareInfo) {
        final BottomShareOp.ShareArgs shareArgs = BottomShareOp.generateShareArgs();
        shareArgs.cid = shareInfo.getId();
        shareArgs.avatarUrl = shareInfo.getAnchor().getAvatar();
        shareArgs.nickName = TextUtils.isEmpty(shareInfo.getAnchor().getMemo()) ? shareInfo.getAnchor().getNickName() : shareInfo.getAnchor().getMemo();
        shareArgs.description = shareInfo.getLiveDesc();
        shareArgs.uid = shareInfo.getAnchor().getUid();
        shareArgs.uuid = mTokenClient.getUid();
        shareArgs.shareUrl = shareInfo.getShareUrl();
        shareArgs.thumbnailUrl = shareInfo.getThumbnailUrl();

        shareArgs.liveStatus = shareInfo.getStatus();
        shareArgs.liveStartTimestamp = shareInfo.getBeginTime();

        return shareArgs;
    }

    /**
     * Builds a BottomShareOp from the live form and shows BottomShareDialog with the op's item
     * list. Any exception, including a null live form or anchor, is printed and no dialog appears.
     */
    private void broComFrameOp(NewLiveForm newLiveForm) {
        try {
            BottomShareOp bottomOp = new BottomShareOp(mTokenClient,
                    asShareArgs(newLiveForm),
                    -1,
                    getActivity(),
                    null,
                    sinaBind,
                    6,
                    2);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            BottomShareDialog bottomOpFragment = BottomShareDialog.newInstance();
            bottomOpFragment.setmDialogFragmentHelper(bottomOp);
            bottomOpFragment.setmList(bottomOp.mList);
            bottomOpFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            bottomOpFragment.show(fragmentManager, "ChannelMoreDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示主播任务框
     */
    private void showAnchorMissionDialog() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        BottomLiveAnchorMissionDialog missionDialog = BottomLiveAnchorMissionDialog.newInstance(mLiveForm.getId());
        if (!missionDialog.isAdded()) {
            missionDialog.show(fragmentManager, "BottomLiveAnchorMissionDialog");
        }
        // Attached after show(). The callbacks hide the live view and this bar while the dialog is
        // up, restore both on dismiss, and forward ignored missions unchanged, but only when a
        // hide listener is set.
        missionDialog.setOnDismissListener(new LiveDialogDismissListener() {
            @Override
            public void ignoreMission(int countDown) {
                if (mHideViewLisntener != null) {
                    mHideViewLisntener.ignoreMission(countDown);
                }
            }

            @Override
            public void dialogShow() {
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

    /**
     * The dialog is built once, with the message from the first call's stringId; later calls reuse
     * it, and isAdded stops it being shown twice.
     */
    private void showNoMissionDialog(int stringId) {
        if (mTipsDialog == null) {
            mTipsDialog = new MessageSingleDialog.Builder().setMessage(getActivity().getString(stringId))
                    .setPositiveText(getActivity().getString(R.string.live_ok))
                    .setPositiveButtonListener(new MessageSingleDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(View view, int buttonId) {
                            mTipsDialog.dismiss();
                        }
                    }).build();
        }
        if (!mTipsDialog.isAdded()) {
            mTipsDialog.show(getActivity().getSupportFragmentManager(),
                    TAG + MessageDialog.class.getName());
        }
    }

    /**
     * Bound to the Looper of the thread that creates the fragment. The new-mission badge is shown
     * only after the animation reports that it has ended.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NEW_MISSION:
                    AnimationUtil.liveNewMissionAnimation(getContext(), mIvMission, mIvNewMission, new AnimationUtil.LiveAnimationListener() {
                        @Override
                        public void animationEnd() {
                            mIvNewMission.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
            }

        }
    };
}
