/*
 * Plays one live stream for a viewer. It reads the live form from the launching intent, gets the
 * player, the video presenter and the MQTT presenter from Dagger, and hands the surface to the
 * player. After binding it joins the live; the presenter answers through initLiveInfo, which
 * connects MQTT, starts playback and builds the theme, bottom and close fragments once. Player
 * errors schedule a stream restart one second later, and a capped number of restarts ends the
 * activity. Horizontal flings slide the overlay fragments and the like bubble view in or out, and
 * a close dialog, built once, finishes the page when tapped.
 */
package com.duanqu.qupai.live.ui.play;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.view.BubblingView;
import com.duanqu.qupai.emoji.Emojicon;
import com.duanqu.qupai.image.GaussianBitmapDisplayer;
import com.duanqu.qupai.interfaces.DirectionFlingDetectorListener;
import com.duanqu.qupai.interfaces.OnItemCountChangeListener;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.app.LiveStreamingSettings;
import com.duanqu.qupai.live.component.DaggerLivePlayComponent;
import com.duanqu.qupai.live.component.DaggerMqttComponent;
import com.duanqu.qupai.live.component.MqttComponent;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.bean.mqtt.ForbidForm;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttConnectionForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.LiveDebugInfoSyncLoader;
import com.duanqu.qupai.live.modules.LiveVideoModule;
import com.duanqu.qupai.live.modules.ModelModule;
import com.duanqu.qupai.live.modules.MqttModule;
import com.duanqu.qupai.live.presenters.LiveVideoPresenter;
import com.duanqu.qupai.live.presenters.MqttPresenter;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.camera.AspectRatioSurfaceView;
import com.duanqu.qupai.live.ui.dialog.LiveCloseDialog;
import com.duanqu.qupai.live.ui.emoji.DetailPageBottom;
import com.duanqu.qupai.live.ui.live.LiveDebugInfoSender;
import com.duanqu.qupai.live.ui.live.LiveInterruptFragment;
import com.duanqu.qupai.live.ui.live.LiveThemeActivity;
import com.duanqu.qupai.live.ui.live.LiveThemeContentFragment;
import com.duanqu.qupai.live.ui.live.LiveThemePlayBottomFragment;
import com.duanqu.qupai.live.ui.live.LiveThemePlayCloseFragment;
import com.duanqu.qupai.live.ui.live.LiveVideoView;
import com.duanqu.qupai.live.ui.live.MqttView;
import com.duanqu.qupai.live.ui.record.LiveForbidListener;
import com.duanqu.qupai.live.ui.record.LiveHideViewListener;
import com.duanqu.qupai.live.ui.record.LiveRecordActivity;
import com.duanqu.qupai.live.utils.LiveStyleKeyUtil;
import com.duanqu.qupai.live.utils.ToastUtil;
import com.duanqu.qupai.media.Errno;
import com.duanqu.qupai.mediaplayer.QuPlayer;
import com.duanqu.qupai.mediaplayer.QuPlayerExt;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.bean.UserForm;
import com.duanqu.qupai.ui.emoji.EmojiGirdFragment;
import com.duanqu.qupai.ui.emoji.EmojiconsFragment;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MobileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import javax.inject.Inject;

public class LivePlayActivity extends LiveThemeActivity
        implements SurfaceHolder.Callback, View.OnClickListener, OnItemCountChangeListener, LiveVideoView, MqttView, LiveForbidListener, LiveHideViewListener, EmojiGirdFragment.OnEmojiconClickedListener {
    private static final String TAG = LivePlayActivity.class.getSimpleName();
    private static final int COMMENT_COUNT_LIMIT_MAX = 15;//评论的条数到达上限
    /**
     * onItemCountChange lifts the comment limit once the comment adapter holds this many items or
     * fewer; for example, a count of 5 re-enables comments but 6 does not.
     */
    private static final int COMMENT_COUNT_LIMIT_MIN = 5;//评论的条数处于合法状态
    public static final String EXTRA_LIVE_FORM = "extra_live_form";
    public static final String EXTRA_LIVE_ID = "extra_live_id";
    private LiveThemeContentFragment mThemeFragment;
    private LiveThemePlayBottomFragment mBottomFragment;
    private LiveThemePlayCloseFragment mCloseFragment;
    private LiveInterruptFragment mInterruptFragment;
    private AspectRatioSurfaceView mSurfaceView;
    private ImageView mIvLoading;
    private LinearLayout mCommentLayout;
    private NewLiveForm mLiveForm;
    /**
     * Bound to the looper of the thread running onCreate, which is the main thread, so restarts
     * posted here run on the UI thread; onStop removes any pending restart.
     */
    private Handler _Handler;
    /**
     * Incremented only by mRestartStream and never reset, so it counts restarts over the
     * activity's whole life; the error listener finishes the page once it reaches 20.
     */
    private int playRestartCount;
    /**
     * Set back to true only by onItemCountChange in this class.
     */
    public boolean isAllowComment = true;
    private BubblingView mBubblingView;
    private View mLikeClickView;
    private GestureDetector mGestureDetector;
    /**
     * True until the first non-null initLiveInfo builds the fragments, so later live-info
     * callbacks reuse them instead of adding a second set.
     */
    private boolean isCreate = true;

    @Inject
    QuPlayerExt mQuPlayerExt;

    @Inject
    LiveVideoPresenter mLiveVideoPresenter;

    @Inject
    MqttPresenter mqttPresenter;

    /**
     * Shared by changeTheme and initFragment, and each of them begins a fresh transaction before
     * using it.
     */
    FragmentTransaction ft;

    //聊天输入框
    public DetailPageBottom mBottomBar;

    //使软键盘消失的时候调用
    private InputMethodManager manager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content view is set, so this comes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(FontUtil.applyFontByInflate(this, R.layout.activity_live_play, null, false));
        mSurfaceView = (AspectRatioSurfaceView) findViewById(R.id.surface_view);
        // The form has to exist before setThemeId and the debug live id below read it.
        mLiveForm = retrieveLiveForm();
        mBubblingView = (BubblingView) findViewById(R.id.bubblingView);
        mLikeClickView = findViewById(R.id.links);
        mCommentLayout = (LinearLayout) findViewById(R.id.comment_input);
        mCommentLayout.setVisibility(View.GONE);
        // Registering here makes surfaceCreated pass the new Surface to the player.
        mSurfaceView.getHolder().addCallback(this);
        // Injection must run before mQuPlayerExt, the presenters and the bottom bar wiring below
        // are used.
        initComponent();
        mBottomBar = new DetailPageBottom(this, mCommentLayout, null);
        setThemeId(LiveStyleKeyUtil.getThemeId(mLiveForm.getStyleKey()));
        mGestureDetector = new GestureDetector(this, new GestureDetectorListener());
        // The comment adapter comes from the base activity; its item count changes feed
        // onItemCountChange.
        mCommentAdapter.setOnItemCountChangeListener(this);
        mIvLoading = (ImageView) findViewById(R.id.pre_display);
        mBubblingView.setOnClickListener(this);
        // A like is sent on ACTION_DOWN only, so each touch counts once, and returning false
        // leaves the rest of the gesture to the view's own handling.
        mLikeClickView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN: {
                        UmengTrackingAgent.getInstance(LivePlayActivity.this).sendEvent("live_like");
                        if (mThemeFragment != null) {
                            mThemeFragment.like();
                        }
                        return false;
                    }
                }
                return false;
            }
        });
        // The debug info manager is inherited; it is tagged with the live id now and with the user
        // id later in bindComplete.
        mDebugInfoManager.getUpdateAction().updateLiveId(mLiveForm.getId());
        mQuPlayerExt.setErrorListener(mErrorListener);
        mQuPlayerExt.setInfoListener(mInfoListener);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        _Handler = new Handler(Looper.myLooper());
    }

    /**
     * This overload only forwards the back action to the close dialog, and only when liveClose has
     * already created it.
     */
    @Override
    public void onBackPressed(View view) {
        if (mLiveCloseDialog != null) {
            mLiveCloseDialog.backClick();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every touch before it is dispatched, so flings are caught even
        // when child views consume the events; its result is ignored.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The serialized form is preferred. Without it, a form is built from the bare id extra
     * (default 0) with status 1; for example, launching with only EXTRA_LIVE_ID=42 gives id 42 and
     * no thumbnail, so onStart shows no loading image.
     */
    private NewLiveForm retrieveLiveForm() {
        Intent intent = getIntent();
        NewLiveForm liveForm = (NewLiveForm) intent.getSerializableExtra(EXTRA_LIVE_FORM);
        if (liveForm == null) {
            liveForm = new NewLiveForm();
            liveForm.setId(intent.getLongExtra(EXTRA_LIVE_ID, 0));
            liveForm.setStatus(1);
        }
        return liveForm;
    }

    /**
     * The MQTT component is built first because the play component takes it as a dependency, and
     * both views passed in are this activity.
     */
    private void initComponent() {
        MqttComponent mqttComponent = DaggerMqttComponent.builder().mqttModule(new MqttModule(this)).build();
        DaggerLivePlayComponent.builder()
                .mqttComponent(mqttComponent)
                .liveVideoModule(new LiveVideoModule(this, this))
                .modelModule(new ModelModule(getTokenClient()))
                .build()
                .inject(this);
    }

    /**
     * Swaps all three theme fragments for new instances of the new theme in one transaction and
     * rewires the bottom bar to the new bottom fragment, so comment actions don't reach a removed
     * fragment. Plain commit is used here, which throws if it runs after the activity state is
     * saved.
     */
    @Override
    public void changeTheme(int themeId, String styleKey) {
        super.changeTheme(themeId, styleKey);
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        ft.remove(mThemeFragment);
        ft.remove(mBottomFragment);
        ft.remove(mCloseFragment);
        mThemeFragment = LiveThemeContentFragment.newInstance(themeId, mLiveForm);
        mThemeFragment.setForbidListener(LivePlayActivity.this);
        mBottomFragment = LiveThemePlayBottomFragment.newInstance(themeId, mLiveForm);
        mBottomFragment.setHideViewListener(LivePlayActivity.this);
        mBottomBar.setOnActionListener(mBottomFragment);
        mCloseFragment = LiveThemePlayCloseFragment.newInstance(themeId, mLiveForm);

        ft.add(R.id.theme_layout, mThemeFragment, LiveThemeContentFragment.TAG);
        ft.add(R.id.frame_live_play_bottom, mBottomFragment, LiveThemePlayBottomFragment.TAG);
        ft.add(R.id.frame_live_play_close, mCloseFragment, LiveThemePlayCloseFragment.TAG);
        ft.commit();
        // The style key is stored after the swap so the form matches the theme now shown.
        mLiveForm.setStyleKey(styleKey);
    }

    /**
     * Options for the loading thumbnail: it is decoded at a power-of-two sample size, drawn
     * through GaussianBitmapDisplayer, and cached in memory and on disk.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .displayer(new GaussianBitmapDisplayer())
            .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * 创建关播Dialog，点击后关闭页面
     */
    public LiveCloseDialog createLiveCloseDialog(int likeNum, int commentNum, int viewerNum, long liveTime) {
        // The dialog factory takes the viewer count first, so the arguments are reordered from
        // this method's own order; its click listener finishes the activity.
        LiveCloseDialog dialog = LiveCloseDialog.
                newInstance(viewerNum, likeNum, commentNum, liveTime, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LivePlayActivity.this.finish();
                    }
                });
        return dialog;
    }

    /**
     * The comment input is always hidden first. If the emoji panel is open, back only closes it;
     * otherwise the close fragment decides what happens. super is never called, so back never
     * finishes the page directly.
     */
    @Override
    public void onBackPressed() {
        hideCommentLayout();
        if (mBottomBar != null && mBottomBar.isShowFace()) {
            mBottomBar.hideFace();
        } else if (mCloseFragment != null) {
            mCloseFragment.onClose();
        }
    }

    @Override
    public void close() {
        this.finish();
    }

    @Override
    public BubblingView getBubblingView() {
        return mBubblingView;
    }


    @Override
    public long getFlowSize() {
        // The viewer page sends no stream, so it reports zero flow and zero frames.
        return 0;
    }

    @Override
    public long getFrameCount() {
        return 0;
    }

    /**
     * Builds the first set of theme fragments without removing anything. commitAllowingStateLoss
     * lets it run from a presenter callback even after state has been saved. The bottom bar
     * listener is set after the fragments are created so it points at the live bottom fragment.
     */
    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        mThemeFragment = LiveThemeContentFragment.newInstance(getThemeId(), mLiveForm);
        mThemeFragment.setForbidListener(LivePlayActivity.this);
        mBottomFragment = LiveThemePlayBottomFragment.newInstance(getThemeId(), mLiveForm);
        mBottomFragment.setHideViewListener(LivePlayActivity.this);
        mCloseFragment = LiveThemePlayCloseFragment.newInstance(getThemeId(), mLiveForm);

        ft.add(R.id.frame_live_play_close, mCloseFragment, LiveThemePlayCloseFragment.TAG);
        ft.add(R.id.theme_layout, mThemeFragment, LiveThemeContentFragment.TAG);
        ft.add(R.id.frame_live_play_bottom, mBottomFragment, LiveThemePlayBottomFragment.TAG);
        ft.commitAllowingStateLoss();

        mBottomBar.setOnActionListener(mBottomFragment);
    }

    /**
     * After the base binding, joins the live through the presenter, whose answer arrives at
     * initLiveInfo. It also gives the debug manager a sync loader whose results are ignored, and
     * records the user id.
     */
    @Override
    public void bindComplete() {
        super.bindComplete();
        mLiveVideoPresenter.joinLive(getTokenClient(), mLiveForm);
        mDebugInfoManager.setSyncLoader(new LiveDebugInfoSyncLoader(getTokenClient(), LiveHttpConfig.getInstance(this)), new LoadListener() {
            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {


            }

            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

            }
        });
        mDebugInfoManager.getUpdateAction().updateUid(getTokenClient().getUid());
    }


    @Override
    protected void onStart() {
        // The blurred thumbnail is shown only when the form has a URL, and the first onProgress
        // from the player hides it.
        if (!TextUtils.isEmpty(mLiveForm.getThumbnailUrl())) {
            showLoading();
        }
        LiveStreamingSettings settings = new LiveStreamingSettings(this);
        // Debug syncing starts only when the setting is on, and onStop stops it again.
        if (settings.getShowDebugInfo()) {
            mDebugInfoManager.startSyncInfo();
        }
        super.onStart();
    }

    /**
     * The client id joins the user id and the live id with a colon, so uid 7 watching live 42
     * gives "7:42". The uid is passed again as a string along with the user's token. Nothing
     * happens when no user form is available. Debug MQTT status 1 is sent here, 2 on connect and 3
     * on failure.
     */
    private void connectMqtt(long liveId) {
        UserForm userForm = getTokenClient().getUserForm();
        if (userForm != null) {
            String clientID = userForm.getUid() + ":" + liveId;
            MqttConnectionForm mqttConnectionForm = new MqttConnectionForm(mLiveForm.getIp(), mLiveForm.getPort(), clientID, "" + userForm.getUid(), userForm.getToken());
            mqttConnectionForm.setCleanSession(true);
            mqttPresenter.mqttConnect(this, mqttConnectionForm);
            LiveDebugInfoSender.sendMqttStatus(LivePlayActivity.this, 1, mDebugInfoManager);
        }
    }


    /**
     * Puts the form into the intent under EXTRA_LIVE_FORM, which retrieveLiveForm reads first.
     */
    public static void show(Context context, NewLiveForm liveForm) {
        Intent intent = new Intent(context, LivePlayActivity.class);
        intent.putExtra(EXTRA_LIVE_FORM, liveForm);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBottomBar.onResume();
        if (mThemeFragment != null) {
            // The mission list is requested again on every resume once the theme fragment exists.
            mThemeFragment.requestMissionList();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, " ============ LivePlayActivity onPause ========");
        super.onPause();
        mBottomBar.onPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, " ============ LivePlayActivity onStop ========");
        super.onStop();
        mLiveVideoPresenter.onStop();
        // The pending restart is removed before the player stops so a queued restart cannot start
        // the stream again after stop.
        _Handler.removeCallbacks(mRestartStream);
        // Uses the same lock as mRestartStream, so stop never interleaves with a stop/start
        // restart cycle.
        synchronized (mQuPlayerExt) {
            mQuPlayerExt.stop();
        }
        if (null != mqttPresenter) {
            mqttPresenter.mqttDisconnect();
        }
        mDebugInfoManager.stopSyncInfo();
    }

    /**
     * Does nothing here, so the reconnect call in the error listener has no effect on this page.
     */
    @Override
    protected void reconnect() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player was stopped in onStop and is released here for good.
        mQuPlayerExt.dispose();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Ids are compared in an if chain rather than a switch; the bubble view tap sends the same
        // like as the touch listener in onCreate.
        if (i == R.id.fake_video_camera) {
            Intent intent = new Intent(this, LiveRecordActivity.class);
            startActivity(intent);

        } else if (i == R.id.bubblingView) {
            UmengTrackingAgent.getInstance(this).sendEvent("live_like");
            if (mThemeFragment != null) {
                mThemeFragment.like();
            }


        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface goes to the player as soon as it exists; surfaceChanged and surfaceDestroyed
        // leave the player alone.
        mQuPlayerExt.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "======== LivePlayActivity surfaceDetstroyed ========");
    }

    @Override
    public void changeVideoViewSize(int width, int height) {
        // Called with the stream's size from onVideoStreamInfo, so the surface keeps the video's
        // aspect ratio.
        if (mSurfaceView != null) {
            mSurfaceView.setAspectRatio(width, height);
        }
    }

    @Override
    public void showInterruptView() {
        // The loading overlay is skipped while finishing or once a close dialog exists, so an
        // ended live is not covered by it.
        if (!isFinishing() && mLiveCloseDialog == null) {
            mInterruptFragment = LiveInterruptFragment.newInstance(getString(R.string.txt_live_loading));
            getSupportFragmentManager().
                    beginTransaction().
                    add(R.id.frame_interrupt, mInterruptFragment, LiveInterruptFragment.TAG).commitAllowingStateLoss();
        }
    }

    @Override
    public void hideInterruptView() {
        // The fragment is found by tag rather than through mInterruptFragment, so whatever is
        // registered under that tag is removed.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LiveInterruptFragment.TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void liveClose(int likeNum, int commentNum, int viewerNum, long liveTime) {
        // The dialog is built once with the first stats passed in; later calls show that same
        // dialog, with those first numbers, and only when it is not already showing.
        if (mLiveCloseDialog == null) {
            mLiveCloseDialog = createLiveCloseDialog(likeNum, commentNum, viewerNum, liveTime);
        }
        if(!mLiveCloseDialog.isShow()){
            mLiveCloseDialog.show(getSupportFragmentManager(), LiveCloseDialog.TAG);
        }

    }

    @Override
    public void updateViewWhenStar(NewLiveForm liveForm) {
        // The new form replaces the old one. Fragments are rebuilt only when its style key maps to
        // a theme id different from the current one.
        mLiveForm = liveForm;

        String styleKey = liveForm.getStyleKey();
        int themeId = LiveStyleKeyUtil.getThemeId(styleKey);
        if (themeId != getThemeId()) {
            changeTheme(themeId, styleKey);
        }
    }

    @Override
    public void showLoading() {
        ImageLoader.getInstance().displayImage(mLiveForm.getThumbnailUrl(), mIvLoading, mOptions);
        mIvLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mIvLoading.setVisibility(View.GONE);
    }

    @Override
    public void initLiveInfo(NewLiveForm liveForm) {

        // A null form means the live is gone: a toast is shown and the page finishes.
        if (liveForm == null) {
            ToastUtil.showToast(this, getString(R.string.toast_stop_live), Gravity.CENTER);
            finish();
        } else {
            mLiveForm = liveForm;
            // Each non-null form reconnects MQTT and restarts the presenter; only the first one
            // builds fragments.
            connectMqtt(mLiveForm.getId());
            mLiveVideoPresenter.onStart(mLiveForm);
            if (isCreate) {
                initFragment();
                isCreate = false;
            }
        }
    }

    @Override
    public void updateAnchorStatus(boolean isActive) {
        // Anchor status is reported as 2 when active and 1 when not.
        LiveDebugInfoSender.sendAnchorStatus(this, isActive ? 2 : 1, mDebugInfoManager);
    }


    public void showCommentEdit(String text) {
        mCommentLayout.setVisibility(View.VISIBLE);
        mBottomBar.setSwitchToEmoji(false);
        mBottomBar.showCommentView("");
        mBottomBar.comment_text.setText(text);
        mBottomBar.comment_text.setSelection(mBottomBar.comment_text.getText().length());
    }

    @Override
    public void onConnectCreated() {
        LiveDebugInfoSender.sendMqttStatus(LivePlayActivity.this, 2, mDebugInfoManager);
        // Unsubscribing first means a repeated connect callback still ends with a single
        // subscription to the live topic.
        mqttPresenter.mqttUnSubscribe(mLiveForm.getTopic());
        mqttPresenter.mqttSubscribe(mLiveForm.getTopic(), 0);
    }

    @Override
    public void onConnectFailed() {
        LiveDebugInfoSender.sendMqttStatus(LivePlayActivity.this, 3, mDebugInfoManager);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Only the first code point is checked: 126976 deletes a character, 126977 does nothing,
        // and any other emoji is inserted into the comment field.
        int first = Character.codePointAt(emojicon.getEmoji(), 0);
        if (first == 126976) {
            EmojiconsFragment.backspace(mBottomBar.comment_text);
        } else if (first == 126977) {

        } else {
            EmojiconsFragment.input(mBottomBar.comment_text, emojicon);
        }
    }

    public void hideCommentLayout() {
        mCommentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemCountChange(int currCount) {
        // Only the lower bound is checked, so counts above 5 leave the current comment state
        // unchanged.
        if (currCount <= COMMENT_COUNT_LIMIT_MIN) {
            if (mBottomFragment != null) {
                mBottomFragment.cancelCommentLimit();
            }
            isAllowComment = true;
        }

    }

    /**
     * Errno.UNKNOWN is only logged. Any other error reports RTMP status 2 and the code, calls
     * reconnect when the presenter's live status is 1 and the network is up, and then schedules a
     * restart one second later. Since the count only grows when a restart runs, twenty restarts
     * are allowed, and an error that finds the count at 20 shows a toast and finishes the page.
     */
    QuPlayer.OnErrorListener mErrorListener = new QuPlayer.OnErrorListener() {

        @Override
        public void onError(int errorCode) {

            Log.e("onError", "errorCode = " + errorCode);
            if (errorCode == Errno.UNKNOWN) {
                Log.e("onError", "XAMediaPlayer failed and ignoring");
            } else {

                LiveDebugInfoSender.sendRtmpStatus(LivePlayActivity.this, 2, mDebugInfoManager);
                LiveDebugInfoSender.sendStatusCode(LivePlayActivity.this, errorCode, mDebugInfoManager);
                if (mLiveVideoPresenter.getLiveStatus() == 1 && MobileUtil.isNetWorkEnable(LivePlayActivity.this)) {
                    reconnect();
                }

                if (playRestartCount >= 20) {
                    _Handler.removeCallbacks(mRestartStream);
                    ToastUtil.showToast(LivePlayActivity.this, getString(R.string.live_stream_retry_failed), Gravity.CENTER);
                    LivePlayActivity.this.finish();
                    return;
                }
                _Handler.postDelayed(mRestartStream, 1000);
            }
        }
    };

    /**
     * Stops and starts the stream under the player lock and counts the attempt.
     */
    private Runnable mRestartStream = new Runnable() {
        @Override
        public void run() {
            synchronized (mQuPlayerExt) {

                Log.e("onError", "stop stream");
                mQuPlayerExt.stopStream();
                Log.e("onError", "start stream");
                mQuPlayerExt.startStream();
                playRestartCount++;
            }

        }
    };

    QuPlayer.OnInfoListener mInfoListener = new QuPlayer.OnInfoListener() {

        @Override
        public void onStart() {
            // A successful start reports the same RTMP status value, 2, that the error path
            // reports.
            LiveDebugInfoSender.sendRtmpStatus(LivePlayActivity.this, 2, mDebugInfoManager);
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onVideoStreamInfo(int width, int height) {
            // The resolution goes to the debug info, and the surface is resized to match.
            mDebugInfoManager.getUpdateAction().updatePlayResolution(width, height);
            changeVideoViewSize(width, height);
        }

        @Override
        public void onAndroidBufferQueueCount(int count) {
            mLiveVideoPresenter.playBufferChange(count);
            // The buffer size is the queue count times 188 times 8; for example, 10 buffers report
            // 15040.
            mDebugInfoManager.getUpdateAction().updateBufferSize(count * 188 * 8);
        }

        @Override
        public void onProgress(long progress) {
            // Called on every progress tick; hiding an already hidden view has no further effect.
            hideLoading();
        }
    };


    @Override
    public void forbidRecord(ForbidForm forbidForm) {
        // The live time passed on is the end time minus the begin time; for example, begin 1000
        // and end 4600 give 3600.
        liveClose(forbidForm.getLikeNum(), forbidForm.getCommentNum(), forbidForm.getViewerNum(), forbidForm.getEndTime() - forbidForm.getBeginTime());
    }

    @Override
    public void ignoreMission(int MissionId) {

    }

    @Override
    public void showLiveView() {
        // Both show and hide do nothing until initFragment or changeTheme has created the theme
        // fragment.
        if (mThemeFragment != null)
            mThemeFragment.showContentView();
    }

    @Override
    public void hideLiveView() {
        if (mThemeFragment != null)
            mThemeFragment.hideContentView();
    }


    /**
     * Hides or shows the bottom and theme fragments in one animated transaction, then moves the
     * bubble view sideways by the screen width minus its measured width. For example, on a 1080 px
     * screen with a 120 px view it moves 960 px right when sliding out and 960 px left when
     * sliding in. It slides in only when the view is invisible and out only when it is visible, so
     * repeated flings don't shift it twice.
     */
    private void fragmentSlide(boolean in, ViewPropertyAnimatorListener containerListener) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.slide_push_right_to_left, R.anim.slide_push_left_to_right);
        if (mBottomFragment != null) {
            if (!in) {
                ft.hide(mBottomFragment);
            } else {
                ft.show(mBottomFragment);
            }
        }
        if (mThemeFragment != null) {
            if (!in) {
                ft.hide(mThemeFragment);
            } else {
                ft.show(mThemeFragment);
            }
        }
        ft.commit();

        if (in) {
            if (mBubblingView != null && mBubblingView.getVisibility() == View.INVISIBLE) {
                Display display = getWindowManager().getDefaultDisplay();
                Point outSize = new Point();
                display.getSize(outSize);
                ViewCompat.animate(mBubblingView).translationXBy(-(outSize.x - mBubblingView.getMeasuredWidth())).setListener(containerListener).setDuration(300).start();

            }
        } else if (!in && mBubblingView.getVisibility() == View.VISIBLE) {
            Display display = getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            ViewCompat.animate(mBubblingView).translationXBy(outSize.x - mBubblingView.getMeasuredWidth()).setListener(containerListener).setDuration(300).start();
        }
    }


    /**
     * A left fling slides the overlay in and a right fling slides it out; vertical flings are
     * ignored.
     */
    public class GestureDetectorListener extends DirectionFlingDetectorListener {

        @Override
        public void onLeftFling() {
            ViewPropertyAnimatorListener animInListener = new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    // The view becomes visible as soon as the slide-in starts, so the move is
                    // seen.
                    mBubblingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(View view) {

                }

                @Override
                public void onAnimationCancel(View view) {

                }
            };
            fragmentSlide(true, animInListener);

        }

        @Override
        public void onRightFling() {
            ViewPropertyAnimatorListener animOutListener = new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {

                }

                @Override
                public void onAnimationEnd(View view) {
                    // The view becomes invisible only after the slide-out ends, which is the state
                    // the next slide-in checks for.
                    mBubblingView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(View view) {

                }
            };
            fragmentSlide(false, animOutListener);
        }

        @Override
        public void onUpFling() {

        }

        @Override
        public void onDownFling() {

        }
    }


    /**
     * 点空白处收起键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives only touches no view consumed, so a press on empty space hides the
        // soft keyboard from whatever view has focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 隐藏软键盘
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {

                manager.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
