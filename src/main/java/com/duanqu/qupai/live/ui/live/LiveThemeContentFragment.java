/*
 * Drives the overlay drawn over a live theme stream: the anchor header (avatar, name, level badge,
 * like and viewer counts), a horizontal strip of current viewers, a bottom comment list and a
 * horizontal mission strip. A presenter injected by Dagger calls back through the
 * LiveThemeContentView methods (showComment, showMission, updateMissionState, showNextMission and
 * others), and the fragment turns each call into edits of adapter-owned lists followed by adapter
 * notifications. The mission strip depends on whether the logged-in uid equals the anchor uid: the
 * anchor gets LiveAnchorMissionAdapter, fed by next-mission requests and a refresh timer, while
 * viewers get LiveViewerMissionAdapter, fed by a mission list load. Network calls need the token
 * manager, so each one is deferred through registerOnTokenManagerAvailable until it exists. The
 * comment list is shared with the hosting activity's adapter and trimmed once it grows large.
 */
package com.duanqu.qupai.live.ui.live;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.view.BubblingView;
import com.duanqu.qupai.interfaces.OnItemClickListener;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.component.DaggerLiveThemeContentComponent;
import com.duanqu.qupai.live.dao.bean.LiveCommentForm;
import com.duanqu.qupai.live.dao.bean.LiveMissionForm;
import com.duanqu.qupai.live.dao.bean.LiveViewerForm;
import com.duanqu.qupai.live.dao.bean.MissionDataForm;
import com.duanqu.qupai.live.dao.bean.MissionForm;
import com.duanqu.qupai.live.dao.bean.MissionListDataForm;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.bean.SubscriberForm;
import com.duanqu.qupai.live.dao.bean.mqtt.ForbidForm;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttUserForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.MissionDisplayAnchorLoader;
import com.duanqu.qupai.live.dao.http.loader.MissionDisplayViewerLoader;
import com.duanqu.qupai.live.modules.LiveThemeContentModule;
import com.duanqu.qupai.live.presenters.LiveThemeContentPresenter;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.adapter.LiveAnchorMissionAdapter;
import com.duanqu.qupai.live.ui.adapter.LiveCommentAdapter;
import com.duanqu.qupai.live.ui.adapter.LiveViewerHorizontalAdapter;
import com.duanqu.qupai.live.ui.adapter.LiveViewerMissionAdapter;
import com.duanqu.qupai.live.ui.anim.FadeInUpItemAnimator;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.dialog.AnchorInfoDialog;
import com.duanqu.qupai.live.ui.dialog.MissionGuideDialog;
import com.duanqu.qupai.live.ui.play.LivePlayActivity;
import com.duanqu.qupai.live.ui.record.LiveForbidListener;
import com.duanqu.qupai.live.ui.record.LiveNewMissionListener;
import com.duanqu.qupai.live.ui.record.LiveNextMissionListener;
import com.duanqu.qupai.live.ui.record.LiveRefreshTimer;
import com.duanqu.qupai.live.utils.AnimationUtil;
import com.duanqu.qupai.live.utils.LiveAppGlobalSetting;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.widget.CallbackLinearLayoutManager;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.duanqu.qupai.widget.TouchableRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Live overlay fragment: the View side of LiveThemeContentPresenter, the click listener for the
 * anchor avatar and comment list, and the item click listener for the viewer strip.
 */
public class LiveThemeContentFragment extends LiveThemeFragment implements View.OnClickListener, OnItemClickListener, LiveThemeContentView {

    /**
     * Period handed to LiveRefreshTimer together with mNextMissionListener. The timer is started
     * with the id of the head anchor mission, and it is stopped whenever a next mission is
     * requested, a mission reaches state 1, or the fragment stops.
     */
    private static final long LIVE_REFRESH_TIME = 30 * 1000;
    /**
     * Delay handed to mAnimTask.startDelay after every comment is shown and on every tap on the
     * comment list. When the task starts, liveCommentTaskListener fades the list to 0.3 alpha.
     */
    private static final long LIVE_COMMENT_DELAY = 60 * 1000;
    /**
     * Comment-list limit used by removeExtraData. Once the list holds 400 or more entries after an
     * append, the oldest SUB_SIZE entries are dropped. For example, appending the 400th comment
     * leaves 300.
     */
    private static final int MAX_SIZE = 400;
    private static final int SUB_SIZE = 100;
    public static final String TAG = LiveThemeContentFragment.class.getName();

    /**
     * Comment list. Taps on it postpone the fade task, and long presses on items go to
     * onCommentItemLongClick.
     */
    private TouchableRecyclerView mRVComment;
    /**
     * Mission strip. Its adapter is swapped between the anchor and viewer adapters, depending on
     * who is watching and on which callback delivered the mission.
     */
    private TouchableRecyclerView mRVMission;
    private RecyclerView mRVViewer;
    private LiveCommentAdapter mCommentAdapter;
    private LiveAnchorMissionAdapter mAnchorMissionAdapter;
    private LiveViewerMissionAdapter mViewerMissionAdapter;
    /**
     * Same list instance that the anchor adapter renders. Index 0 is the mission currently shown
     * to the anchor, so edits here must be followed by an mAnchorMissionAdapter notify call.
     */
    private List<LiveMissionForm> mLiveAnchorMissionForms;
    /**
     * Same list instance that the viewer adapter renders. Entries are matched by mission id in
     * updateMissionState and scanned for the first state-1 item when choosing where to scroll.
     */
    private List<LiveMissionForm> mLiveViewerMissionForms;
    /**
     * Raw response of the most recent mission list load, overwritten by whichever loader finished
     * last.
     */
    private List<MissionDataForm> mMissionList;
    /**
     * Timer task that fades the comment list after a period without activity. Its start and cancel
     * events are handled by liveCommentTaskListener.
     */
    private LiveCommentAnimTask mAnimTask;
    private LiveRefreshTimer mRefreshTimer;
    private TokenClient mTokenClient;
    private BubblingView mBubblingView;
    /**
     * Resource arrays obtained in loadResources. mImages supplies the drawable ids for like
     * bubbles.
     */
    private TypedArray mImages;
    private TypedArray mColors;
    private CircularImageView mCIVAvatar;
    private EmojiconTextView mTvAnchorName;
    private TextView mTvLikeNum;
    private ImageView mIvLiveLevel;
    private LinearLayout mLevelLayout;

    /**
     * Filled by Dagger field injection in onCreate, which is why it is not private. It must not be
     * used before inject runs.
     */
    LiveThemeContentPresenter mLiveThemePresenter;

    private TextView mTvViewerNum;
    private TextView mTvLiveLevel;
    /**
     * Last like count written to the header on the UI thread, returned by getLikeNum.
     */
    private int mLikeNum;
    private AnchorInfoDialog mAnchorInfoDialog;
    private LiveViewerHorizontalAdapter mViewerHorizontalAdapter;

    /**
     * Avatar options shared by the header image: the default user icon is shown while loading and
     * on failure, RGB_565 is decoded, and results are cached in memory and on disk.
     */
    private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnFail(R.drawable.user_icon_default_main)
            .showImageOnLoading(R.drawable.user_icon_default_main)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
            .build();


    /**
     * Same copy-on-write list the comment adapter renders, taken from the activity's adapter in
     * onCreate. Appends and removals here must be followed by the matching adapter notify call.
     */
    private CopyOnWriteArrayList<LiveCommentForm> mLiveCommentForms;
    /**
     * Sum of horizontal dx for the current drag of the viewer mission strip. It is reset to 0 each
     * time scrolling becomes idle.
     */
    private int mDistance;
    private int screenWidth;
    /**
     * Which of the first two viewer mission items (0 or 1) the strip last snapped to.
     */
    private int currentIndex = 0;
    /**
     * Bottom edge of the mission strip, captured the first time an anchor mission slides in. Later
     * entry animations reuse it so the strip returns to the same height.
     */
    private int RVMissionBottom = 0;
    private LiveNewMissionListener newMissionListener;
    /**
     * True between hideContentView and showContentView. While it is set, guide dialogs are
     * suppressed, the anchor adapter is told a bottom dialog is showing, and mission entry
     * animations are run with their show flag false.
     */
    private boolean showMissionDialog;
    private LiveForbidListener forbidListener;
    /**
     * Most recent guide dialog, kept so that later mission state changes or the delayed handler
     * can dismiss it if it is still added.
     */
    private MissionGuideDialog guideDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the inflater returned by getThemeInflater rather than the one passed in,
        // and without attaching the view to the container.
        return getThemeInflater(inflater).inflate(R.layout.fragment_live_theme_content, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The token client comes first because every server call below needs it, and the uid
        // comparisons that choose between anchor and viewer behaviour read it. mLiveForm is passed
        // into the Dagger module, so it must already be set when onCreate runs.
        super.onCreate(savedInstanceState);
        //获取用户登录信息
        mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
        DaggerLiveThemeContentComponent
                .builder()
                .liveThemeContentModule(new LiveThemeContentModule(this, mLiveForm))
                .build()
                .inject(this);

        // The comment adapter belongs to the hosting activity, which must therefore be a
        // LiveThemeActivity. Comments survive fragment re-creation because the list lives in that
        // adapter.
        mCommentAdapter = ((LiveThemeActivity) getActivity()).getAdapter();
        mAnchorMissionAdapter = new LiveAnchorMissionAdapter(new ArrayList<LiveMissionForm>(), getActivity());
        mViewerMissionAdapter = new LiveViewerMissionAdapter(new ArrayList<LiveMissionForm>(), getActivity());
        //设置下一任务回调
        mAnchorMissionAdapter.setNextMissionListener(mNextMissionListener);

        // Keeping references to the adapters' own lists lets the callbacks below edit them
        // directly and then notify the adapters.
        mLiveCommentForms = mCommentAdapter.getLiveCommentList();
        mLiveAnchorMissionForms = mAnchorMissionAdapter.getLiveMissionList();
        mLiveViewerMissionForms = mViewerMissionAdapter.getLiveViewerMissionList();

        mViewerHorizontalAdapter = new LiveViewerHorizontalAdapter(new ArrayList<LiveViewerForm>(), getActivity());
        // Stable ids let the viewer strip animate its inserts and removals from notifyViewerJoin
        // and notifyViewerRemove.
        mViewerHorizontalAdapter.setHasStableIds(true);
        mViewerHorizontalAdapter.setOnItemClickListener(this);

        mAnimTask = new LiveCommentAnimTask();
        mAnimTask.setAnimationListener(liveCommentTaskListener);

        // The timer is created here but only started once an anchor mission is on screen.
        mRefreshTimer = new LiveRefreshTimer(LIVE_REFRESH_TIME, mNextMissionListener);

        // Screen width in pixels, used to set the one-third snap threshold in the viewer mission
        // strip's scroll listener.
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
    }

    /**
     * Fades the comment list to 0.3 alpha over 3000 ms when the idle task starts. On cancel it
     * stops that fade if it is still running and restores full opacity. The animator is kept in a
     * field so that cancel can reach the one started earlier.
     */
    LiveCommentAnimTask.LiveCommentTaskListener liveCommentTaskListener = new LiveCommentAnimTask.LiveCommentTaskListener() {
        ObjectAnimator animator;

        @Override
        public void onTaskStart() {
            animator = ObjectAnimator.ofFloat(mRVComment , "alpha", mRVComment.getAlpha(), 0.3f);
            animator.setDuration(3000);
            animator.start();
        }

        @Override
        public void onTaskCancel() {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            mRVComment.setAlpha(1.0f);
        }
    };

    /**
     * Requests the anchor's next mission after the given mission id. The timer is stopped first,
     * so it only runs again once showNextMission or showMission starts it with a new head. If the
     * token manager is not ready, the request waits for it. requestLiveMissionList uses id 0 for
     * the first request.
     */
    private LiveNextMissionListener mNextMissionListener = new LiveNextMissionListener() {
        @Override
        public void getNextLiveMission(long missionId) {
            mRefreshTimer.stopTimer();
            if (mTokenClient.getTokenManager() == null) {
                ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                    @Override
                    public void onTokenManagerAvailable() {
                        mLiveThemePresenter.getNextMission(mTokenClient, mLiveForm.getId(), missionId);
                    }
                });
            } else {
                mLiveThemePresenter.getNextMission(mTokenClient, mLiveForm.getId(), missionId);
            }
        }
    };


    /**
     * Recycles any TypedArrays from an earlier view before obtaining new ones, because
     * onViewCreated runs again whenever the view is recreated and a TypedArray must be recycled
     * after use.
     */
    private void loadResources() {
        if (mImages != null) {
            mImages.recycle();
        }
        if (mColors != null) {
            mColors.recycle();
        }
        mImages = getResources().obtainTypedArray(R.array.praise_images);
        mColors = getResources().obtainTypedArray(R.array.message_colors);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Order matters: views are looked up and adapters attached first, the header is then filled
     * from mLiveForm, the audience load is started, the mission strip is configured, and the
     * mission list is requested last, so that load results always find an attached RecyclerView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.loadResources();

        mCIVAvatar = (CircularImageView) view.findViewById(R.id.live_civ_head);
        mTvAnchorName = (EmojiconTextView) view.findViewById(R.id.live_tv_name);
        mTvLikeNum = (TextView) view.findViewById(R.id.live_tv_like_num);
        mTvViewerNum = (TextView) view.findViewById(R.id.live_tv_viewer_num);

        mCIVAvatar.setOnClickListener(this);

        mLevelLayout = (LinearLayout) view.findViewById(R.id.level_layout);
        mIvLiveLevel = (ImageView) view.findViewById(R.id.iv_live_level);
        mTvLiveLevel = (TextView) view.findViewById(R.id.tv_live_level);

        mRVComment = (TouchableRecyclerView) view.findViewById(R.id.recycler_live_theme_comment);
        mRVComment.setHasFixedSize(true);
        mRVViewer = (RecyclerView) view.findViewById(R.id.live_recycler_viewer_list);

        //底部弹幕列表
        CallbackLinearLayoutManager commentManager = new CallbackLinearLayoutManager(getActivity());
        // Stacking from the end keeps the newest comment at the bottom, next to the input area.
        commentManager.setStackFromEnd(true);
        commentManager.setSmoothScrollbarEnabled(true);
        mRVComment.setLayoutManager(commentManager);
        mRVComment.setAdapter(mCommentAdapter);

        //头部实时观众列表
        LinearLayoutManager horizontalLinearManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRVViewer.setLayoutManager(horizontalLinearManager);
        mRVViewer.setAdapter(mViewerHorizontalAdapter);

        //设置底部tv动画
        FadeInUpItemAnimator itemAnimator = new FadeInUpItemAnimator(new AnticipateInterpolator(.2f));
        itemAnimator.setRemoveDuration(1500);
        itemAnimator.setAddDuration(300);
        mRVComment.setItemAnimator(itemAnimator);


        // The like bubbles are drawn by a view the activity owns. The fragment only feeds it
        // drawable ids.
        mBubblingView = ((LiveThemeActivity) getActivity()).getBubblingView();

        //赋值数据
        showViewerNum(mLiveForm.getViewerNum());
        showLikeNum(mLiveForm.getLikeNum());
        showAnchorInfo(mLiveForm.getAnchor());

        // Loads the first page (offset 0) of the audience for this live session, deferring the
        // load until the token manager exists.
        if (mTokenClient.getTokenManager() == null) {
            ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    mLiveThemePresenter.loadAudience(mTokenClient, mLiveForm.getId(), 0);
                }
            });
        } else {
            mLiveThemePresenter.loadAudience(mTokenClient, mLiveForm.getId(), 0);
        }

        mRVComment.setOnClickListener(this);

        // A long press on the viewer count asks the hosting activity to show its debug info, and
        // returns true so that no regular click follows.
        mTvViewerNum.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((LiveThemeActivity) getActivity()).showDebugInfo();
                return true;
            }
        });

        mCommentAdapter.setOnItemLongClickListener(new LiveCommentAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(LiveCommentAdapter.LiveCommentViewHolder holder, View v, int position) {
                onCommentItemLongClick(holder, position);
            }
        });

        mRVMission = (TouchableRecyclerView) view.findViewById(R.id.recycler_live_theme_mission);
        mRVMission.setHasFixedSize(true);
        mRVMission.setTouchable(true);

        // Drag-to-snap only applies to viewers, so the anchor's strip scrolls freely.
        if (mLiveForm.getAnchor().getUid() != mTokenClient.getUid()) {
            mRVMission.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (mLiveViewerMissionForms.size() > 1) {
                            if (mDistance == 0) {
                                return;
                            }
                            if (Math.abs(mDistance) > screenWidth / 3) {
                                if (mDistance > 0) {
                                    mRVMission.smoothScrollToPosition(1);
                                    currentIndex = 1;
                                } else {
                                    mRVMission.smoothScrollToPosition(0);
                                    currentIndex = 0;
                                }
                            } else {
                                if (mDistance > 0) {
                                    if (currentIndex == 0) {
                                        mRVMission.smoothScrollToPosition(0);
                                    }
                                } else {
                                    if (currentIndex == 1) {
                                        mRVMission.smoothScrollToPosition(1);
                                    }
                                }
                            }
                        }
                        mDistance = 0;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // dx is positive when content moves toward later items, so a positive sum
                    // means the user dragged toward item 1.
                    mDistance += dx;
                }
            });
        }


        //底部任务列表
        LinearLayoutManager missionManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // Horizontal strip laid out from its end, matching the scroll calls that target the last
        // or current item.
        missionManager.setStackFromEnd(true);
        missionManager.setSmoothScrollbarEnabled(true);
        mRVMission.setLayoutManager(missionManager);
        mRVMission.setAdapter(mViewerMissionAdapter);
        // Attaches a slide that starts 100 px to the right and overshoots back to 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(100, 0, 0, 0);
        translateAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        mRVMission.setAnimation(translateAnimation);

        // Called only after both adapters and the layout manager are in place, because the load
        // callbacks swap adapters and scroll the strip.
        requestMissionList();
    }

    /**
     * Stores the count back into mLiveForm so that the form and the header stay in step.
     */
    @Override
    public void showViewerNum(int viewerNum) {
        mLiveForm.setViewerNum(viewerNum);
        mTvViewerNum.setText(String.format(getString(R.string.live_viewer_num), viewerNum));
    }

    /**
     * Sends a like count of 1 for this live session. The call is skipped when no live form is set.
     */
    public void like() {
        if (mLiveForm != null) {
            mLiveThemePresenter.like(1, mTokenClient, mLiveForm.getId());
        }
    }

    /**
     * Removes the head anchor mission only when its id matches the dialog's mission id. Any other
     * id leaves the strip unchanged. After removal the adapter is asked to show the next queued
     * mission.
     */
    public void ignoreMissionFromDialog(int missionId) {
        if (mLiveAnchorMissionForms != null && mLiveAnchorMissionForms.size() > 0
                && mLiveAnchorMissionForms.get(0).getId() == missionId && mAnchorMissionAdapter != null) {
            mLiveAnchorMissionForms.remove(0);
            mAnchorMissionAdapter.notifyItemRemoved(0);
            mAnchorMissionAdapter.showNextMission();
        }
    }

    /**
     * Comment and mission lists become INVISIBLE so that they keep their layout space for
     * showContentView, while the bubbles are GONE. The flag also reaches the anchor adapter, so it
     * knows a bottom dialog is open.
     */
    public void hideContentView() {
        showMissionDialog = true;
        if (mAnchorMissionAdapter != null) {
            mAnchorMissionAdapter.setBottomDialogIsShow(showMissionDialog);
        }
        if (mRVComment != null) {
            mRVComment.setVisibility(View.INVISIBLE);
        }
        if (mRVMission != null) {
            mRVMission.setVisibility(View.INVISIBLE);
        }
        if (mBubblingView != null) {
            mBubblingView.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses hideContentView: the flag is cleared, the anchor adapter is told, and all three
     * views become visible again.
     */
    public void showContentView() {
        showMissionDialog = false;

        if (mAnchorMissionAdapter != null) {
            mAnchorMissionAdapter.setBottomDialogIsShow(showMissionDialog);
        }
        if (mRVComment != null) {
            mRVComment.setVisibility(View.VISIBLE);
        }

        if (mRVMission != null) {
            mRVMission.setVisibility(View.VISIBLE);
        }
        if (mBubblingView != null) {
            mBubblingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An avatar tap opens the info dialog with the anchor uid as both the target user and the
     * anchor. A tap on the comment list calls startDelay on the fade task with the 60 s delay.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.live_civ_head) {
            UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_anchorinfo");
            long anchorUid = mLiveForm.getAnchor().getUid();
            mAnchorInfoDialog = AnchorInfoDialog.newInstance(mLiveForm.getId(), anchorUid, anchorUid);
            mAnchorInfoDialog.show(getFragmentManager(), AnchorInfoDialog.TAG);
        } else if (id == R.id.recycler_live_theme_comment) {
            if (mAnimTask != null) {
                mAnimTask.startDelay(LIVE_COMMENT_DELAY);
            }
        }
    }

    /**
     * Appends a comment, or replaces the last one: if the last entry has the same action and that
     * action is 2, or the action is 11 and both share an id, the last entry is swapped for the new
     * one. Example: last entry action 2, incoming action 2 → size is unchanged and the list
     * scrolls to the last position. Every path calls startDelay on the fade task again.
     */
    @Override
    public void showComment(LiveCommentForm liveCommentForm) {
        // Brings back a list that was GONE, but never overrides a list hidden by hideContentView,
        // which uses INVISIBLE and sets the flag.
        if (!showMissionDialog && mRVComment.getVisibility() == View.GONE) {
            mRVComment.setVisibility(View.VISIBLE);
        }
        int size = mCommentAdapter.getItemCount();
        if (size >= 1) {
            // Reads the last entry through the adapter's count, which works because the adapter
            // renders this very list.
            LiveCommentForm commentForm = mLiveCommentForms.get(mCommentAdapter.getItemCount() - 1);
            if (commentForm.getAction() == liveCommentForm.getAction()) {
                if (commentForm.getAction() == 2) {
                    // Remove-then-insert at the same index keeps the count stable and lets the
                    // item animator play the fade-out and rise-in on that row.
                    mLiveCommentForms.remove(size - 1);
                    mCommentAdapter.notifyItemRemoved(size - 1);
                    mLiveCommentForms.add(liveCommentForm);
                    mCommentAdapter.notifyItemInserted(size - 1);
                    mRVComment.smoothScrollToPosition(size - 1);
                    mAnimTask.startDelay(LIVE_COMMENT_DELAY);
                    return;
                } else if (commentForm.getAction() == 11 && commentForm.getId() == liveCommentForm.getId()) {
                    mLiveCommentForms.remove(size - 1);
                    mCommentAdapter.notifyItemRemoved(size - 1);
                    mLiveCommentForms.add(liveCommentForm);
                    mCommentAdapter.notifyItemInserted(size - 1);
                    mRVComment.smoothScrollToPosition(size - 1);
                    mAnimTask.startDelay(LIVE_COMMENT_DELAY);
                    return;
                }
            }
        }
        // A true append grows the list, so removeExtraData runs here before scrolling, and the
        // scroll target is computed after any trimming.
        mLiveCommentForms.add(liveCommentForm);
        mCommentAdapter.notifyItemInserted(mCommentAdapter.getItemCount() - 1);
        removeExtraData();
        mRVComment.smoothScrollToPosition(mCommentAdapter.getItemCount() - 1);
        mAnimTask.startDelay(LIVE_COMMENT_DELAY);
    }

    /**
     * Routes a pushed mission. The anchor path takes only state-0 missions in the anchor's own
     * live session. The viewer path takes missions where the viewer's own mission is in state 0,
     * or someone else's is in state 1. Any other combination is ignored apart from re-enabling
     * touch on the strip.
     */
    @Override
    public void showMission(LiveMissionForm liveMissionForm) {
        LiveAppGlobalSetting globalSetting = new LiveAppGlobalSetting(getActivity());
        mRVMission.setTouchable(true);
        if (mLiveForm != null && liveMissionForm != null) {
            if (mLiveForm.getAnchor().getUid() == mTokenClient.getUid() && liveMissionForm.getState() == 0) {
                // A viewer load may have left the viewer adapter attached, so it is swapped before
                // the anchor list is edited.
                if (mRVMission.getAdapter() instanceof LiveViewerMissionAdapter) {
                    mRVMission.setAdapter(mAnchorMissionAdapter);
                }
                // The listener always hears about a new anchor mission, even when the strip
                // already shows one and the new mission is not queued here.
                if (newMissionListener != null) {
                    newMissionListener.hasNewMission(liveMissionForm);
                }
                // Only an empty anchor strip takes the mission. It is then hidden, filled, slid in
                // over 600 ms, and the refresh timer is started with the new head's id.
                if (mLiveAnchorMissionForms.size() == 0) {
                    mRVMission.setVisibility(View.INVISIBLE);
                    mLiveAnchorMissionForms.add(liveMissionForm);
                    mAnchorMissionAdapter.notifyDataSetChanged();
                    boolean viewIsShow = false;
                    if (showMissionDialog) {
                        viewIsShow = false;
                    } else {
                        viewIsShow = true;
                    }
                    // The bottom is captured on the first slide-in and reused, so a strip moved by
                    // an earlier animation still returns to its original bottom.
                    int bottom = RVMissionBottom == 0 ? mRVMission.getBottom() : RVMissionBottom;
                    RVMissionBottom = bottom;
                    AnimationUtil.horizontalMoveAnimation(getContext(), mRVMission, 600L, mRVMission.getWidth(), bottom, viewIsShow, null);
                    mRVMission.setBottom(RVMissionBottom);

                    mRefreshTimer.startTimer(mLiveAnchorMissionForms.get(0).getId());
                }
                // Guide type 0 appears once: the global setting defaults to true, and it is saved
                // as false right after the dialog is shown. It is skipped while a bottom dialog is
                // open.
                if (globalSetting.getBooleanGlobalItem("com.duanqu.qiupai.live.first_accept", true) && !showMissionDialog) {
                    showGuideDialog(0);
                    globalSetting.saveGlobalConfigItem("com.duanqu.qiupai.live.first_accept", false);
                }

            } else if (mLiveForm.getAnchor().getUid() != mTokenClient.getUid() && ((liveMissionForm.getUid() == mTokenClient.getUid()
                    && liveMissionForm.getState() == 0) || (liveMissionForm.getUid() != mTokenClient.getUid() && liveMissionForm.getState() == 1))) {
                if (mRVMission.getAdapter() instanceof LiveAnchorMissionAdapter) {
                    mRVMission.setAdapter(mViewerMissionAdapter);
                }

                // Viewer missions are appended, whether they are the viewer's own state-0 mission
                // or another user's state-1 mission.
                mLiveViewerMissionForms.add(liveMissionForm);

                if(liveMissionForm.getUid() == mTokenClient.getUid()){
                }
                // Finds the first state-1 mission and turns its index into a 1-based count.
                // Example: states [0, 1, 0] → size 2, and five seconds later the handler scrolls
                // to position 1 if the adapter then holds more than 2 items.
                boolean isDoing = false;
                int size = mLiveViewerMissionForms.size();
                for (int i = 0; i < size; i++) {
                    if (mLiveViewerMissionForms.get(i).getState() == 1) {
                        isDoing = true;
                        size = i + 1;
                        break;
                    }
                }
                mViewerMissionAdapter.hidStarPage();
                mViewerMissionAdapter.notifyDataSetChanged();
                // The strip first jumps to the newest item. The delayed message may later pull it
                // back to the in-progress one.
                mRVMission.smoothScrollToPosition(mViewerMissionAdapter.getItemCount() - 1);
                if (isDoing) {
                    handler.sendEmptyMessageDelayed(size, 5000);
                }
                // Guide type 3 is shown once, and only when the pushed mission belongs to this
                // viewer.
                if (liveMissionForm.getUid() == mTokenClient.getUid() && globalSetting.getBooleanGlobalItem("com.duanqu.qiupai.live.first_rise", true) && !showMissionDialog) {
                    showGuideDialog(3);
                    globalSetting.saveGlobalConfigItem("com.duanqu.qiupai.live.first_rise", false);
                }
            }
        }
    }

    @Override
    public void showNextMission(final LiveMissionForm liveMissionForm, final long missionId) {
        if (liveMissionForm != null) {
            if (mLiveAnchorMissionForms.size() >= 1) {
                mLiveAnchorMissionForms.remove(0);
            }
            AnimationUtil.translateAndAlphaAnimation(mRVMission, 500, new AnimationUtil.LiveAnimationListener() {
                @Override
                public void animationEnd() {
                    // The strip is hidden and its alpha and touch are restored after the exit
                    // animation, so the next slide-in starts from a clean state.
                    mRVMission.setVisibility(View.GONE);
                    mRVMission.setAlpha(1f);
                    mRVMission.setTouchable(true);
                    if (mLiveForm != null && mLiveForm.getAnchor().getUid() == mTokenClient.getUid()) {
                        if (mRVMission.getAdapter() instanceof LiveViewerMissionAdapter) {
                            mRVMission.setAdapter(mAnchorMissionAdapter);
                        }
                        //为0时需要刷新timer 不为0时直接显示
                        if (mLiveAnchorMissionForms.size() == 0) {
                            mLiveAnchorMissionForms.add(liveMissionForm);
                            mAnchorMissionAdapter.notifyDataSetChanged();
                            boolean viewIsShow = true;
                            if (showMissionDialog) {
                                viewIsShow = false;
                            }
                            AnimationUtil.horizontalMoveAnimation(getContext(), mRVMission, 600L, mRVMission.getWidth(), mRVMission.getY(), viewIsShow, null);

                            if (liveMissionForm.getState() == 0) {
                                mRefreshTimer.startTimer(mLiveAnchorMissionForms.get(0).getId());
                            }
                        }
                    }
                }
            });
        } else if (missionId == 0) {
            // With no next mission and id 0, the head is dropped and the strip fades out, then the
            // adapter is refreshed with what remains.
            if (mLiveAnchorMissionForms.size() >= 1) {
                mLiveAnchorMissionForms.remove(0);
            }
            AnimationUtil.translateAndAlphaAnimation(mRVMission, 500, new AnimationUtil.LiveAnimationListener() {
                @Override
                public void animationEnd() {
                    mRVMission.setAlpha(1f);
                    mAnchorMissionAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // A non-zero id with no returned mission keeps the current head and restarts the timer
            // on it.
            mRefreshTimer.startTimer(mLiveAnchorMissionForms.get(0).getId());
        }
    }

    @Override
    public void updateMissionState(LiveMissionForm liveMissionForm, int state) {
        if (mLiveForm != null && liveMissionForm != null) {
            if (mLiveForm.getAnchor().getUid() == mTokenClient.getUid()) {
                // 主播端
                if (mLiveAnchorMissionForms != null) {
                    if (state == 1) {
                        if (mLiveAnchorMissionForms.size() > 0) {
                            if (mLiveAnchorMissionForms.get(0).getId() == liveMissionForm.getId()) {
                                mLiveAnchorMissionForms.get(0).setState(state);
                                mAnchorMissionAdapter.notifyItemChanged(0);
                            } else {
                                // A state-1 mission that is not the head replaces the head in
                                // place, keeping the one-item-at-the-front layout.
                                mLiveAnchorMissionForms.remove(0);
                                mAnchorMissionAdapter.notifyItemRemoved(0);
                                mLiveAnchorMissionForms.add(0, liveMissionForm);
                                mAnchorMissionAdapter.notifyItemInserted(0);
                            }
                        } else {
                            mLiveAnchorMissionForms.add(0, liveMissionForm);
                            mAnchorMissionAdapter.notifyItemInserted(0);
                        }
                        // Once a mission reaches state 1, the anchor no longer waits on the timer
                        // for a next mission.
                        mRefreshTimer.stopTimer();
                    } else if (state == 2 || state == 4) {
                        mAnchorMissionAdapter.updateMissionState(liveMissionForm, mRVMission);
                    } else if (state == 3) {
                        // 打赏成功
                        if (mLiveAnchorMissionForms.size() > 0 && mLiveAnchorMissionForms.get(0).getId() == liveMissionForm.getId()) {
                            mLiveAnchorMissionForms.get(0).setQubi(liveMissionForm.getQubi());
                            mLiveAnchorMissionForms.get(0).setRaiseNum(liveMissionForm.getRaiseNum());
                            mAnchorMissionAdapter.notifyItemChanged(0);
                        }
                    }
                }
            } else {
                // 观众端
                if (mLiveViewerMissionForms != null) {
                    int size = mLiveViewerMissionForms.size();
                    for (int i = 0; i < size; i++) {
                        if (mLiveViewerMissionForms.get(i).getId() == liveMissionForm.getId()) {
                            // For the viewer's own mission, the adapter handles state 2 itself.
                            // Other users' missions are removed from the strip outright.
                            if (state == 2) {
                                mLiveViewerMissionForms.get(i).setState(state);
                                if (mTokenClient.getUid() == liveMissionForm.getUid()) {
                                    mViewerMissionAdapter.updateMissionState(liveMissionForm, mRVMission);
                                } else {
                                    mLiveViewerMissionForms.remove(i);
                                    mViewerMissionAdapter.notifyDataSetChanged();
                                }
                                if (guideDialog != null && guideDialog.isAdded()) {
                                    guideDialog.dismiss();
                                }
                            } else if (state == 1) {
                                mLiveViewerMissionForms.get(i).setState(state);
                                mViewerMissionAdapter.notifyItemChanged(i);
                                // Hides the price display once a mission enters state 1, then
                                // shows guide type 5 once if no bottom dialog is open.
                                mViewerMissionAdapter.hintPrice();
                                if (guideDialog != null && guideDialog.isAdded()) {
                                    guideDialog.dismiss();
                                }
                                LiveAppGlobalSetting globalSetting = new LiveAppGlobalSetting(getActivity());
                                if (globalSetting.getBooleanGlobalItem("com.duanqu.qiupai.live.first_grade", true) && !showMissionDialog) {
                                    showGuideDialog(5);
                                    globalSetting.saveGlobalConfigItem("com.duanqu.qiupai.live.first_grade", false);
                                }
                            } else if (state == 3) {
                                mLiveViewerMissionForms.get(i).setQubi(liveMissionForm.getQubi());
                                mLiveViewerMissionForms.get(i).setRaiseNum(liveMissionForm.getRaiseNum());
                                mViewerMissionAdapter.notifyItemChanged(i);
                            } else if (state == 4) {
                                mLiveViewerMissionForms.remove(i);
                                mViewerMissionAdapter.notifyDataSetChanged();
                                mViewerMissionAdapter.hintPrice();
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showActionComment(LiveMissionForm liveMissionForm, int action) {
        String comment;
        String nickName = liveMissionForm.getNickName();
        int nameColor = R.color.white;
        int color;
        switch (action) {
            case 2:
                color = R.color.live_hint_color;
                comment = getString(R.string.live_join_theme_channel);
                break;
            case 10:
                color = R.color.live_hint_color;
                comment = getString(R.string.live_choose_theme_gift);
                break;
            case 11:
                if (liveMissionForm.getPublisher() == liveMissionForm.getUid()) {
                    color = R.color.live_home_desc_color;
                    comment = String.format(getString(R.string.mission_comment_publish), liveMissionForm.getQubi(), liveMissionForm.getDescription());
                } else {
                    // Rewriting the action to 0 keeps this accepted-mission comment out of
                    // showComment's action-11 merge, so it is always appended.
                    action = 0;
                    color = R.color.live_home_desc_color;
                    comment = String.format(getString(R.string.mission_comment_accept), liveMissionForm.getQubi(), liveMissionForm.getDescription());
                }
                break;
            case 8:
                color = R.color.live_home_desc_color;
                // For action 8, the formatted nickname line carries the notice and the description
                // becomes the body.
                nickName = String.format(getString(R.string.live_forbid_comment), liveMissionForm.getNickName());
                comment = liveMissionForm.getDescription();
                break;
            case 19:
                // For action 19, viewers do not see system messages of type 0 or 1. The anchor
                // sees all of them.
                if(mLiveForm.getAnchor().getUid() != mTokenClient.getUid() && (liveMissionForm.getSysMessageType() == 0 || liveMissionForm.getSysMessageType() == 1)){
                    // 观众端不显示类型为0或1的系统消息
                    return;
                }
                color = R.color.black;
                comment = liveMissionForm.getDescription();
                break;
            default:
                return;
        }

        LiveCommentForm liveCommentForm = new LiveCommentForm();
        liveCommentForm.setVisibility(View.VISIBLE);
        liveCommentForm.setInitAlpha(1.0f);
        liveCommentForm.setComment(comment);
        liveCommentForm.setNickname(nickName);
        liveCommentForm.setDuration(6000L);
        liveCommentForm.setAvatar(liveMissionForm.getAvatar());
        liveCommentForm.setSenderId(liveMissionForm.getUid());
        liveCommentForm.setTextColor(color);
        liveCommentForm.setNameColor(nameColor);
        liveCommentForm.setAction(action);
        liveCommentForm.setId(liveMissionForm.getId());

        showComment(liveCommentForm);
    }

    /**
     * Keeps the new dialog in guideDialog so that later state changes and the delayed handler can
     * dismiss it.
     */
    private void showGuideDialog(int missionState) {
        guideDialog = MissionGuideDialog.newInstance(missionState);
        guideDialog.show(getFragmentManager(), "MissionGuideDialog");
    }

    @Override
    public void showLikeAnimation(long senderUid) {
        int index = (int) (Math.random() * mImages.length());
        mBubblingView.addBubblingItem(mImages.getResourceId(index, 0));
    }

    @Override
    public void showAudienceList(List<LiveViewerForm> dataList) {
        mViewerHorizontalAdapter.setViewerList(dataList);
        mViewerHorizontalAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAnchorInfo(SubscriberForm anchorInfo) {
        ImageLoader.getInstance().displayImage(anchorInfo.getAvatar(), new CircularImageViewAware(mCIVAvatar), mOptionsUserIcon);
        mTvAnchorName.setText(anchorInfo.getNickName());
        setAnchorLevel(anchorInfo);
    }

    /**
     * The refresh timer is stopped so that no next-mission request fires while stopped. onStart
     * only resumes the presenter, and the timer starts again only from the mission callbacks.
     */
    @Override
    public void onStop() {
        super.onStop();
        mLiveThemePresenter.onStop();

        if(mRefreshTimer != null){
            mRefreshTimer.stopTimer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mLiveThemePresenter.onStart();
    }

    @Override
    public void showLikeNum(final int likeNum) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLikeNum = likeNum;
                    mTvLikeNum.setText("" + likeNum);
                }
            });
        }

    }

    @Override
    public void notifyViewerJoin() {
        if (mViewerHorizontalAdapter != null) {
            mViewerHorizontalAdapter.notifyItemInserted(0);
        }
    }

    @Override
    public void notifyViewerRemove(int position) {
        if (mViewerHorizontalAdapter != null) {
            mViewerHorizontalAdapter.notifyItemRemoved(position);
            mViewerHorizontalAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        UmengTrackingAgent.getInstance(getActivity()).sendEvent("live_viewerinfo");
        LiveViewerForm liveViewerForm = mViewerHorizontalAdapter.getItem(position);
        long anchorUid = mLiveForm.getAnchor().getUid();
        mAnchorInfoDialog = AnchorInfoDialog.newInstance(mLiveForm.getId(), liveViewerForm.getUid(), anchorUid);
        mAnchorInfoDialog.show(getFragmentManager(), AnchorInfoDialog.TAG);
    }

    @Override
    public void onItemLongClick(View itemView, int position) {

    }

    /**
     * Creates the fragment and passes the theme id and live form through setArgs. onCreate reads
     * mLiveForm, so the form must be supplied this way before the fragment is added.
     */
    public static LiveThemeContentFragment newInstance(int themeId, NewLiveForm newLiveForm) {
        LiveThemeContentFragment fragment = new LiveThemeContentFragment();
        fragment.setArgs(themeId, newLiveForm);
        return fragment;
    }


    public int getLikeNum() {
        return mLikeNum;
    }



    /**
     * Sets the level badge: the number, an icon loaded from the title URL or a default drawable,
     * and a background with 3 dp rounded corners. A non-zero title colour is forced opaque, so
     * 0x80FF0000 becomes 0xFFFF0000. A colour of 0 means the default resource colour is used.
     */
    private void setAnchorLevel(SubscriberForm anchorInfo) {
        int anchorLevel = anchorInfo.getAnchorLevel();
        mTvLiveLevel.setText(String.valueOf(anchorLevel));
        if (!TextUtils.isEmpty(anchorInfo.getTitle())) {
            ImageLoader.getInstance().displayImage(anchorInfo.getTitle(), mIvLiveLevel);
        } else {
            mIvLiveLevel.setImageResource(R.drawable.ic_live_level);
        }
        int cornerRad = CommonDefine.dip2px(getActivity(), 3.0);
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(cornerRad);
        if (anchorInfo.getTitleColor() != 0) {
            int bgColorWithAlpha = Color.argb(255, Color.red(anchorInfo.getTitleColor()), Color.green(anchorInfo.getTitleColor()), Color.blue(anchorInfo.getTitleColor()));
            gd.setColor(bgColorWithAlpha);
        } else {
            gd.setColor(getResources().getColor(R.color.live_level_anchor_color));
        }
        mLevelLayout.setBackgroundDrawable(gd);

    }

    /**
     * Only inside LivePlayActivity, a long press opens the comment editor pre-filled with the
     * formatted mention of the comment's nickname. Other hosts ignore it.
     */
    private void onCommentItemLongClick(LiveCommentAdapter.LiveCommentViewHolder holder, int position) {
        LiveCommentForm lcf = mCommentAdapter.getItem(position);
        Activity activity = getActivity();
        if (activity instanceof LivePlayActivity) {
            ((LivePlayActivity) activity).showCommentEdit(String.format(getString(R.string.live_add_at_text), lcf.getNickname()));
        }
    }

    /**
     * Entry point for loading missions, deferred until the token manager exists.
     */
    public void requestMissionList() {
        if (mTokenClient.getTokenManager() == null) {
            ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    requestLiveMissionList();
                }
            });
        } else {
            requestLiveMissionList();
        }
    }

    /**
     * Viewers load the list of mission displays. The anchor instead asks for its next mission
     * starting from id 0.
     */
    private void requestLiveMissionList() {

        //如果是版主 不加载任务列表
        if (mLiveForm.getAnchor().getUid() != mTokenClient.getUid()) {
            initViewerMissionListLoader();
        } else {
            mNextMissionListener.getNextLiveMission(0);
        }

    }

    /**
     * Loaders are created lazily and reused, and each reload calls init again with a fresh
     * argument list.
     */
    private MissionDisplayViewerLoader missionDisplayViewerLoader;
    private MissionDisplayAnchorLoader missionDisplayAnchorLoader;

    private void initViewerMissionListLoader() {
        // The only request argument is the live session id.
        List<Object> args = new ArrayList<>();
        args.add(mLiveForm.getId());

        if (missionDisplayViewerLoader == null) {
            missionDisplayViewerLoader = new MissionDisplayViewerLoader(mTokenClient, LiveHttpConfig.getInstance(getActivity()));
        }
        missionDisplayViewerLoader.init(missionViewerListLoader, null, args);
        missionDisplayViewerLoader.loadData();

    }

    private void initAnchorMissionListLoader() {
        List<Object> args = new ArrayList<>();
        args.add(mLiveForm.getId());

        if (missionDisplayAnchorLoader == null) {
            missionDisplayAnchorLoader = new MissionDisplayAnchorLoader(mTokenClient, LiveHttpConfig.getInstance(getActivity()));
        }
        missionDisplayAnchorLoader.init(missionAnchorListLoader, null, args);
        missionDisplayAnchorLoader.loadData();

    }

    /**
     * Scans the viewer missions and stops at the first one in state 0 or 1.
     */
    private void hasActivateMission() {
        int size = mLiveViewerMissionForms.size();
        for (int i = 0; i < size; i++) {
            if (mLiveViewerMissionForms.get(i).getState() == 0 || mLiveViewerMissionForms.get(i).getState() == 1) {
                if (mLiveViewerMissionForms.get(i).getUid() == mTokenClient.getUid()) {

                }
                break;
            }
        }
    }

    /**
     * Rebuilds the viewer list from a successful load. It keeps every state-1 mission, plus the
     * viewer's own missions whose status is anything but 2. An empty or null response leaves the
     * current list untouched. Afterwards the strip scrolls to the first state-1 item, or to the
     * last item if there is none. Example: states [0, 1, 0] → scroll to position 1.
     */
    LoadListener missionViewerListLoader = new LoadListener() {
        @Override
        public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
            if (data != null) {
                mMissionList = ((MissionListDataForm) data).getData();
                int size = mMissionList.size();
                if (size > 0) {
                    // Clearing the shared list in place keeps the adapter bound to the same
                    // instance.
                    mLiveViewerMissionForms.clear();
                    for (int i = 0; i < size; i++) {
                        if (mMissionList.get(i).getMissionForm().getStatus() == 1 || (mMissionList.get(i).getMissionUser().getUid() == mTokenClient.getUid() && mMissionList.get(i).getMissionForm().getStatus() != 2)) {

                            MissionForm missionForm = mMissionList.get(i).getMissionForm();
                            MqttUserForm mqttUserForm = mMissionList.get(i).getMissionUser();

                            // Copies the user fields from the mission user and the mission fields
                            // from the mission form into the LiveMissionForm shape that the
                            // adapters render.
                            LiveMissionForm liveForm = new LiveMissionForm();
                            liveForm.setUid(mqttUserForm.getUid());
                            liveForm.setAvatar(mqttUserForm.getAvatar());
                            liveForm.setNickName(mqttUserForm.getNickName());
                            liveForm.setSex(mqttUserForm.getSex());

                            liveForm.setDescription(missionForm.getDescription());
                            liveForm.setQubi(missionForm.getQubi());
                            liveForm.setId(missionForm.getId());
                            liveForm.setState(missionForm.getStatus());
                            liveForm.setStar(missionForm.getStar());

                            mLiveViewerMissionForms.add(liveForm);
                            if(mMissionList.get(i).getMissionUser().getUid() == mTokenClient.getUid()){
                            }
                        }
                    }

                    if (mRVMission.getAdapter() instanceof LiveAnchorMissionAdapter) {
                        mRVMission.setAdapter(mViewerMissionAdapter);
                    }
                    mViewerMissionAdapter.notifyDataSetChanged();
                    if (mViewerMissionAdapter.getItemCount() >= 1) {
                        size = mLiveViewerMissionForms.size();
                        for (int i = 0; i < size; i++) {
                            if (mLiveViewerMissionForms.get(i).getState() == 1) {
                                size = i + 1;
                                break;
                            }
                        }
                        mRVMission.smoothScrollToPosition(size - 1);
                    }
                }
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            // Load errors are only logged, and the strip keeps its previous contents.
            Log.d(TAG, "====== onLoadError ====== " + errorCode);
        }
    };

    /**
     * Same rebuild for the anchor list, keeping missions with status 0 or 1 from any user, and
     * scrolling to the first state-1 item or the last one.
     */
    LoadListener missionAnchorListLoader = new LoadListener() {
        @Override
        public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {

            if (data != null) {
                mMissionList = ((MissionListDataForm) data).getData();
                int size = mMissionList.size();
                if (size > 0) {
                    mLiveAnchorMissionForms.clear();
                    for (int i = 0; i < size; i++) {
                        if (mMissionList.get(i).getMissionForm().getStatus() == 1 || mMissionList.get(i).getMissionForm().getStatus() == 0) {
                            MissionForm missionForm = mMissionList.get(i).getMissionForm();
                            MqttUserForm mqttUserForm = mMissionList.get(i).getMissionUser();

                            LiveMissionForm liveForm = new LiveMissionForm();
                            liveForm.setUid(mqttUserForm.getUid());
                            liveForm.setAvatar(mqttUserForm.getAvatar());
                            liveForm.setNickName(mqttUserForm.getNickName());
                            liveForm.setSex(mqttUserForm.getSex());

                            liveForm.setDescription(missionForm.getDescription());
                            liveForm.setQubi(missionForm.getQubi());
                            liveForm.setId(missionForm.getId());
                            liveForm.setState(missionForm.getStatus());
                            liveForm.setStar(missionForm.getStar());

                            mLiveAnchorMissionForms.add(liveForm);
                        }
                    }

                    if (mRVMission.getAdapter() instanceof LiveViewerMissionAdapter) {
                        mRVMission.setAdapter(mAnchorMissionAdapter);
                    }
                    mAnchorMissionAdapter.notifyDataSetChanged();
                    if (mAnchorMissionAdapter.getItemCount() >= 1) {
                        size = mLiveAnchorMissionForms.size();
                        for (int i = 0; i < size; i++) {
                            if (mLiveAnchorMissionForms.get(i).getState() == 1) {
                                size = i + 1;
                                break;
                            }
                        }
                        mRVMission.smoothScrollToPosition(size - 1);
                    }
                }
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

        }
    };


    /**
     * 限制数据量
     */
    public void removeExtraData() {
        if (mLiveCommentForms.size() >= MAX_SIZE) {
            List<LiveCommentForm> list = mLiveCommentForms.subList(0, SUB_SIZE);
            mLiveCommentForms.removeAll(list);
            mRVComment.removeAllViews();
            mCommentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The fling coordinates are compared with the strip's on-screen rectangle, so flings outside
     * the mission strip are ignored. Inside it, the anchor adapter handles the gesture.
     */
    public void ignoreMissionByGesture(float flingX, float flingY) {
        if (mAnchorMissionAdapter != null) {
            Rect outRect = new Rect();
            mRVMission.getGlobalVisibleRect(outRect);
            if (outRect != null && outRect.contains((int) flingX, (int) flingY)) {
                mAnchorMissionAdapter.ignoreByGesture();
            }
        }
    }

    /**
     * Handles the delayed scroll from showMission: msg.what holds a 1-based item count. Example:
     * what 2 with 3 items → dismiss any guide dialog, scroll to position 1 and hide the price. If
     * the count is not below the adapter's item count, nothing happens. The handler binds to the
     * looper of the thread that constructs the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int size = msg.what;
            if (mRVMission != null && size < mViewerMissionAdapter.getItemCount()) {
                if (guideDialog != null && guideDialog.isAdded()) {
                    guideDialog.dismiss();
                }
                if (size >= 1) {
                    mRVMission.smoothScrollToPosition(size - 1);
                }
                if (mViewerMissionAdapter != null) {
                    mViewerMissionAdapter.hintPrice();
                }
            }
        }
    };

    /**
     * The forbid listener is optional. forbidAnchor does nothing until it is set.
     */
    public void setForbidListener(LiveForbidListener forbidListener) {
        this.forbidListener = forbidListener;
    }

    /**
     * Receives every state-0 mission pushed to the anchor, whether or not the strip accepts it.
     */
    public void setNewMissionListener(LiveNewMissionListener newMissionListener) {
        this.newMissionListener = newMissionListener;
    }

    @Override
    public void forbidAnchor(ForbidForm forbidForm) {
        if (forbidListener != null) {
            forbidListener.forbidRecord(forbidForm);
        }
    }
}
