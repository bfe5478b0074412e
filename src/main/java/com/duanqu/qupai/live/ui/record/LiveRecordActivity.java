/*
 * Runs the live-broadcast recording screen. It creates a DQLiveMediaRecorder, attaches this
 * activity's error, network and status listeners to it, and injects LiveRecordPresenter and
 * MqttPresenter with Dagger. onCreate reads a NewLiveForm from saved state or the intent and shows
 * the create fragment. surfaceCreated prepares the recorder on the preview surface, and once the
 * recorder reports a session while the surface exists, the presenter's onResume is called.
 * onNewLiveCreateSuccess starts pushing to the form's RTMP URL, and showRecordView swaps in the
 * live fragments and connects MQTT. Separately, DataStatistics callbacks queue messages on a
 * HandlerThread that gathers recorder figures and sends them through LogReportLoader.
 */
package com.duanqu.qupai.live.ui.record;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.view.BubblingView;
import com.duanqu.qupai.interfaces.DirectionFlingDetectorListener;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.app.LiveStreamingSettings;
import com.duanqu.qupai.live.component.DaggerLiveRecordComponent;
import com.duanqu.qupai.live.component.DaggerMqttComponent;
import com.duanqu.qupai.live.dao.bean.LiveInterruptForm;
import com.duanqu.qupai.live.dao.bean.LiveMissionForm;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.bean.mqtt.ForbidForm;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttConnectionForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.LogReportLoader;
import com.duanqu.qupai.live.modules.LiveRecordModule;
import com.duanqu.qupai.live.modules.MqttModule;
import com.duanqu.qupai.live.presenters.LiveRecordPresenter;
import com.duanqu.qupai.live.presenters.MqttPresenter;
import com.duanqu.qupai.live.ui.create.LiveCreateFragment;
import com.duanqu.qupai.live.ui.dialog.LiveCloseDialog;
import com.duanqu.qupai.live.ui.dialog.MessageSingleDialog;
import com.duanqu.qupai.live.ui.live.LiveCheckTask;
import com.duanqu.qupai.live.ui.live.LiveDebugInfoSender;
import com.duanqu.qupai.live.ui.live.LiveInterruptFragment;
import com.duanqu.qupai.live.ui.live.LiveThemeActivity;
import com.duanqu.qupai.live.ui.live.LiveThemeContentFragment;
import com.duanqu.qupai.live.ui.live.MqttView;
import com.duanqu.qupai.live.utils.DataStatistics;
import com.duanqu.qupai.live.utils.LiveStyleKeyUtil;
import com.duanqu.qupai.sdk.qupailiverecord.live.DQLiveMediaRecorder;
import com.duanqu.qupai.sdk.qupailiverecord.live.DQLiveMediaRecorderFactory;
import com.duanqu.qupai.sdk.qupailiverecord.live.DQLiveRecordReporter;
import com.duanqu.qupai.sdk.qupailiverecord.live.OnLiveRecordErrorListener;
import com.duanqu.qupai.sdk.qupailiverecord.live.OnNetworkStatusListener;
import com.duanqu.qupai.sdk.qupailiverecord.live.OnRecordStatusListener;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.bean.UserForm;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.third.bind.SinaBindEntry;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MobileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements several listener and view interfaces so the presenters and the content, bottom and
 * close fragments can call back into this one activity, which owns the recorder, the preview
 * surface and the fragment layout.
 */
public class LiveRecordActivity extends LiveThemeActivity implements MqttView, LiveForbidListener, LiveHideViewListener, LiveNewMissionListener, LiveRecordView {

    private final static String KEY_IS_FIRST_LIVE = "is_first_live";

    /**
     * Intent extra key for the Serializable NewLiveForm. The show and startActivity helpers write
     * it, and onCreate and onNewIntent read it.
     */
    private static final String EXTRA_LIVE_FORM = "live_form";

    /**
     * Boolean intent extra read by retrieveCheckContinue and passed to the presenter's
     * onCreateWithTokenClient. It reads as false when the extras bundle is missing.
     */
    private static final String EXTRA_CHECK_LIVE_CONTINUE = "check_live_continue";

    /**
     * Boolean extra written only by the four-argument show overload.
     */
    private static final String EXTRA_WHICH_PATH_JOIN = "frome_whitch_path_join_record";

    /**
     * Saved-instance-state key for the current form. onCreate checks it before the intent extra,
     * so a restored form takes priority over the one the activity was launched with.
     */
    private static final String KEY_LIVE_FORM = "key_live_form";

    /**
     * Created in onCreate, prepared against the preview surface on each surfaceCreated and
     * onResume, reset when the surface is destroyed, and released in onDestroy.
     */
    private DQLiveMediaRecorder mMediaRecorder;//直播录制器

    private SurfaceView mSurfaceView;//预览SurfaceView

    private BubblingView mBubblingView; //点赞view

    /**
     * Touch listener used on the preview before a live is created. onNewLiveCreateSuccess replaces
     * it with focusListener.
     */
    private LiveRecordSurfaceListener mSurfaceListener;

    /**
     * Config map passed to every prepare call. updateCameraFacing overwrites "camera-facing", so
     * the next prepare, after a surface recreation or onResume, uses the new value.
     */
    private Map<String, Object> mRecordConfig;//记录配置

    private SinaBindEntry sinaBind;

    private LiveCreateFragment mCreateLiveInfoFragment;

    private LiveThemeContentFragment mContentFragment;

    /**
     * Started at the end of onCreate and stopped in onDestroy. Each report it fires goes to
     * mReportListener, which posts work to the InfoReportThread.
     */
    private DataStatistics mDataStatistics = new DataStatistics(10000);

    protected LiveRecordPresenter mRecordPresenter;

    MqttPresenter mqttPresenter;

    /**
     * True between surfaceCreated and surfaceDestroyed. onSessionAttach checks it before resuming
     * the presenter.
     */
    private boolean isSurfaceCreate;

    /**
     * Set when the recorder reports a session attach. This class never sets it back to false.
     */
    private boolean isSessionAttach;

    private LiveThemeRecordBottomFragment mBottomFragment;

    private LiveThemeRecordCloseFragment mCloseFragment;

    private LiveCheckTask mLiveCheckTask;

    /**
     * The worker handler processes every message the same way, so this value is only a label on
     * the posted message.
     */
    private static final int MSG_INFO_REPORT = 0x20; //信息上报

    private DQLiveRecordReporter mRecordReporter; // 直播sdk信息上报

    /**
     * Created in onCreate, quit and nulled in onStop, and recreated in onResume when null.
     */
    private HandlerThread handlerThread;

    /**
     * Bound to handlerThread's looper and replaced whenever initHandlerThread runs, so it always
     * points at the newest thread.
     */
    private Handler threadHandler; //handlerthread中的handler

    /**
     * Request code that onRequestPermissionsResult matches. Results carrying other codes are
     * ignored there.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    public LiveRecordPresenter getRecordPresenter() {
        return mRecordPresenter;
    }

    /**
     * Recorder network callbacks. Only connection status changes are acted on, and
     * onNetworkReconnect always returns true to the recorder.
     */
    private OnNetworkStatusListener mOnNetworkStatusListener = new OnNetworkStatusListener() {
        @Override
        public void onNetworkFree() {
        }

        @Override
        public void onNetworkBusy() {
        }

        @Override
        public boolean onNetworkReconnect() {
            return true;
        }

        @Override
        public void onConnectionStatusChange(int status) {
            // Status 1 is only forwarded to the debug info. Status 2 is forwarded and also removes
            // the interrupt fragment. Any other status is ignored.
            switch (status) {
                case 1:
                    LiveDebugInfoSender.sendRtmpStatus(LiveRecordActivity.this, 1, mDebugInfoManager);
                    break;
                case 2:
                    hideRecordInterruptView();
                    LiveDebugInfoSender.sendRtmpStatus(LiveRecordActivity.this, 2, mDebugInfoManager);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Recorder error callback. The listed negative codes are grouped together: each one shows the
     * interrupt fragment and sends RTMP status 3 to the debug info. All other codes are ignored.
     */
    OnLiveRecordErrorListener mErrorListener = new OnLiveRecordErrorListener() {

        @Override
        public void onError(int errorCode) {
            switch (errorCode) {
                case -110:
                case -104:
                case -101:
                case -32:
                case -22:
                case -12:
                case -5:
                    showRecordInterruptView();
                    LiveDebugInfoSender.sendRtmpStatus(LiveRecordActivity.this, 3, mDebugInfoManager);
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * Recorder lifecycle callbacks. Device attach results drive the camera flag and the create
     * fragment, and session attach drives the presenter's resume.
     */
    OnRecordStatusListener mRecordStatusListener = new OnRecordStatusListener() {

        @Override
        public void onDeviceAttach() {
            Log.e("RecordListener", "camera open success!");
            // Read back through cameraOpenStatus, so other code can ask whether the camera opened.
            cameraOpenFlag = true;

            if (mCreateLiveInfoFragment != null) {
                mCreateLiveInfoFragment.setBackgroundColor();
            }
        }

        @Override
        public void onSessionAttach() {
            Log.e("Backspace", "===onSessionAttach=== startRecord");
            isSessionAttach = true;
            // The presenter resumes here only when the surface already exists at the moment the
            // session attaches.
            if (isSessionAttach && isSurfaceCreate) {
                // The presenter needs the token manager. If it is not ready yet, the resume is
                // deferred until registerOnTokenManagerAvailable fires.
                if (getTokenClient().getTokenManager() != null) {
                    mRecordPresenter.onResume();
                } else {
                    registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                        @Override
                        public void onTokenManagerAvailable() {
                            mRecordPresenter.onResume();
                        }
                    });
                }
            }

        }

        @Override
        public void onSessionDetach() {
        }

        @Override
        public void onDeviceDetach() {

        }

        @Override
        public void onDeviceAttachFailed(int cameraFacing) {
            Log.e("RecordListener", "cameraFacing = " + cameraFacing);
            // Clearing the flag makes cameraOpenStatus report false, and the create fragment
            // switches to its camera-permission view.
            cameraOpenFlag = false;

            if (mCreateLiveInfoFragment != null) {
                mCreateLiveInfoFragment.showCameraAuthorityView();
            }
        }

        @Override
        public void onIllegalOutputResolution() {

        }
    };


    public boolean cameraOpenStatus() {
        return cameraOpenFlag;
    }

    /**
     * Called when a live is created or refreshed. It always stores the new form and theme. Only
     * when isCreate is true does it select the view, start pushing to the form's RTMP URL, remove
     * recorder flag 2 and show the like bubbles.
     */
    public void onNewLiveCreateSuccess(NewLiveForm newLiveForm, boolean isCreate) {
        //刷新liveForm
        mRecordPresenter.updateLiveForm(newLiveForm);
        setThemeId(LiveStyleKeyUtil.getThemeId(newLiveForm.getStyleKey()));

        if (isCreate) {

            mRecordPresenter.selectView();

            //创建直播成功，开始推流
            mMediaRecorder.startRecord(newLiveForm.getPushUrlRtmp());

            // Recorder flag 2 is removed once pushing has started.
            mMediaRecorder.removeFlag(2);

            //显示点赞view
            mBubblingView.setVisibility(View.VISIBLE);

        }

        // The continue-check task has served its purpose once a live exists, so it is stopped in
        // both cases.
        if(mLiveCheckTask != null) {
            mLiveCheckTask.stop();
        }

        mDebugInfoManager.getUpdateAction().updateLiveId(newLiveForm.getId());
        // From here on, a tap on the preview requests camera focus through focusListener instead
        // of going to mSurfaceListener.
        mSurfaceView.setOnTouchListener(focusListener);  //创建成功后设置对焦监听

    }

    /**
     * Because the launch helpers set FLAG_ACTIVITY_SINGLE_TOP, relaunching while this activity is
     * on top arrives here. The presenter's form is replaced only when the new intent carries one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NewLiveForm newLiveForm = retrieveLiveForm(EXTRA_LIVE_FORM, intent.getExtras());
        if (newLiveForm != null) {
            mRecordPresenter.updateLiveForm(newLiveForm);
        }
    }

    private LiveInterruptFragment mInterruptFragment; //直播中断页面

    @Override
    public void showRecordInterruptView() {
        // Suppressed while finishing or once the close dialog exists. The tag lookup keeps
        // repeated errors from stacking more than one interrupt fragment.
        if (!isFinishing() && mLiveCloseDialog == null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(LiveInterruptFragment.TAG);
            if (fragment == null) {
                mInterruptFragment = LiveInterruptFragment.newInstance(getString(R.string.anim_open_error_tip));
                // Recorder errors can arrive after state is saved, so a state-loss-tolerant commit
                // is used.
                getSupportFragmentManager().beginTransaction().add(R.id.layout_container, mInterruptFragment, LiveInterruptFragment.TAG).commitAllowingStateLoss();
            }
        }
    }


    /**
     * permissions and grantResults are parallel arrays. Each denied entry shows a toast, and only
     * camera and audio have messages; a toastTip of 0 means no toast. Grants need no action here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:

                for (int i = 0 ; i < permissions.length ; i++) {

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                        int toastTip = 0;
                        if ("android.permission.CAMERA".equals(permissions[i])) {

                            toastTip = R.string.live_camera_deny;

                        } else if ("android.permission.RECORD_AUDIO".equals(permissions[i])) {

                            toastTip = R.string.live_audio_deny;
                        }

                        if (toastTip != 0) {

                            Toast.makeText(this, toastTip, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Uses the same tag lookup as showRecordInterruptView and does nothing when no interrupt
     * fragment is attached.
     */
    @Override
    public void hideRecordInterruptView() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LiveInterruptFragment.TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * RESULT_OK goes back to a caller that launched through startActivity, which uses request code
     * 100.
     */
    @Override
    public void finishActivityByHerald() {
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public void updateLiveId(long liveId) {
        if (mContentFragment != null) {
            mContentFragment.updateLiveId(liveId);
        }
    }

    /**
     * Notifies registered observers, currently the bottom fragment once showRecordView registers
     * it, of each beauty on or off change.
     */
    private BeautyStatusObservable mBeautyStatusObservable = new BeautyStatusObservable();

    /**
     * Starts as true. Every prepare adds recorder flag 1 when this is true and removes it when
     * false, so the setting survives surface recreation.
     */
    private boolean beautyFlag = true;

    /**
     * Pushes the status to the observers and records it in beautyFlag for the next prepare.
     */
    @Override
    public void updateBeautyView(boolean status) {
        if (mBeautyStatusObservable != null) {

            mBeautyStatusObservable.setBeautyOn(status);
            beautyFlag = status;
        }
    }

    @Override
    public void updateCameraFacing(int cameraFacing) {
        mRecordConfig.put("camera-facing", cameraFacing);
    }

    /**
     * The tag check prevents adding a second create fragment. Its instance and the bind entry are
     * created once and reused, and the add goes on the back stack.
     */
    @Override
    public void showCreateView() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fg = manager.findFragmentByTag("LiveCreateFragment");
        if (fg == null) {
            if (mCreateLiveInfoFragment == null) {
                mCreateLiveInfoFragment = LiveCreateFragment.newInstance();
                sinaBind = new SinaBindEntry();
                mCreateLiveInfoFragment.setSinaBindEntry(sinaBind);
            }
            manager.beginTransaction()
                    .addToBackStack(null)
                    .add(R.id.live_create_fragment_container, mCreateLiveInfoFragment, "LiveCreateFragment")
                    .commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only stored when the presenter has a form, so onCreate falls back to the intent extra
        // after a restore without one.
        if (mRecordPresenter.getCurrLiveForm() != null) {
            outState.putSerializable(KEY_LIVE_FORM, mRecordPresenter.getCurrLiveForm());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has already read the same key, so it reapplies the restored form to
        // the presenter when both exist.
        super.onRestoreInstanceState(savedInstanceState);
        NewLiveForm newLiveForm = retrieveLiveForm(KEY_LIVE_FORM, savedInstanceState);
        if (mRecordPresenter != null && newLiveForm != null) {
            mRecordPresenter.updateLiveForm(newLiveForm);
        }
    }

    public void cancelLiveContinueTask() {
        if (mLiveCheckTask != null) {
            mLiveCheckTask.stop();
        }
    }

    /**
     * The current like count is copied from the content fragment into the form before pausing, so
     * a later save or resume sees it. MQTT, debug syncing and the presenter are then paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        NewLiveForm newLiveForm = mRecordPresenter.getCurrLiveForm();
        if (newLiveForm != null && mContentFragment != null) {
            newLiveForm.setLikeNum(mContentFragment.getLikeNum());
            mRecordPresenter.updateLiveForm(newLiveForm);
        }

        cancelLiveContinueTask();

        if (getIntent().getExtras().getBoolean(EXTRA_WHICH_PATH_JOIN, false)) {

        }

        mqttPresenter.mqttDisconnect();

        mDebugInfoManager.stopSyncInfo();

        mRecordPresenter.onPause();

    }

    @Override
    protected void onDestroy() {
        Log.e("Backspace", "===onDestroy=== release");
        super.onDestroy();
        // The recorder is released only here. surfaceDestroyed merely resets it, so it stays
        // usable across surface recreation.
        mMediaRecorder.release();
        if (mDataStatistics != null) {
            mDataStatistics.stop();
        }
    }

    /**
     * Returns null when the bundle is null, the key is absent, or the stored value is not a
     * NewLiveForm.
     */
    private NewLiveForm retrieveLiveForm(String key, Bundle bundle) {
        NewLiveForm newLiveForm = null;
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable(key);
            if (serializable != null && serializable instanceof NewLiveForm) {
                newLiveForm = (NewLiveForm) serializable;
            }
        }
        return newLiveForm;
    }

    /**
     * Defaults to false when the intent has no extras or lacks the key.
     */
    private boolean retrieveCheckContinue() {
        boolean checkContinue = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            checkContinue = bundle.getBoolean(EXTRA_CHECK_LIVE_CONTINUE);
        }
        return checkContinue;
    }

    /**
     * Both permissions are requested together in one dialog flow by permissionCheck.
     */
    private static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    protected void onCreate(Bundle paramBundle) {
        // Window features must be requested before content is set, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(paramBundle);

        // Runtime permission checks apply only from Android M onward. Earlier versions grant
        // manifest permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck();
        }

        // Saved state is tried first, so after recreation the last saved form takes priority over
        // the original launch extra.
        NewLiveForm newLiveForm = retrieveLiveForm(KEY_LIVE_FORM, paramBundle);

        if (newLiveForm == null) {
            newLiveForm = retrieveLiveForm(EXTRA_LIVE_FORM, getIntent().getExtras());
        }

        // Gives the debug info the live id early when a form already exists, for example when
        // continuing a live.
        if (newLiveForm != null) {
            // 把liveId通过更新接口给到DebugInfoManager
            mDebugInfoManager.getUpdateAction().updateLiveId(newLiveForm.getId());
        }

        setContentView(FontUtil.applyFontByInflate(this, R.layout.activity_live_record, null, false));

        //UI
        mSurfaceView = (SurfaceView) findViewById(R.id.recorder_preview);
        mBubblingView = (BubblingView) findViewById(R.id.logo_bubbing);

        //record
        mMediaRecorder = DQLiveMediaRecorderFactory.createMediaRecorder();
        // The report listener needs threadHandler, which initHandlerThread sets up later in this
        // method before statistics start.
        mDataStatistics.setReportListener(mReportListener);
        mMediaRecorder.setOnRecordErrorListener(mErrorListener);
        mMediaRecorder.setOnNetworkStatusListener(mOnNetworkStatusListener);
        mMediaRecorder.setOnRecordStatusListener(mRecordStatusListener);

        mRecordConfig = new HashMap<>();
        // Initial values for the recorder config. updateCameraFacing later overwrites
        // "camera-facing".
        mRecordConfig.put("output-resolution", 1);

        mRecordConfig.put("camera-facing", 1);

        //mqtt 初始化, presenter init
        DaggerLiveRecordComponent.builder().mqttComponent(DaggerMqttComponent.builder().mqttModule(new MqttModule(this)).build()).liveRecordModule(new LiveRecordModule(mMediaRecorder, this)).build().inject(this);
        // mRecordPresenter and mqttPresenter are null until the Dagger inject call above has run,
        // so this must follow it.
        mRecordPresenter.onCreate(newLiveForm);

        // The check task and presenter setup need the token client's manager. When it is missing
        // they are deferred to a callback; otherwise they run immediately with the same three
        // steps.
        if (getTokenClient().getTokenManager() == null) {
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    mLiveCheckTask = LiveCheckTask.newInstance(LiveRecordActivity.this, getTokenClient(), true);
                    mRecordPresenter.onCreateWithTokenClient(getTokenClient(), mLiveCheckTask, retrieveCheckContinue());
                    mDebugInfoManager.getUpdateAction().updateUid(getTokenClient().getUid());

                }
            });
        } else {
            mLiveCheckTask = LiveCheckTask.newInstance(this, getTokenClient(), true);
            mRecordPresenter.onCreateWithTokenClient(getTokenClient(), mLiveCheckTask, retrieveCheckContinue());
            mDebugInfoManager.getUpdateAction().updateUid(getTokenClient().getUid());

        }

        // The create fragment is shown on every onCreate. showCreateView skips the add if a
        // fragment with its tag is already attached.
        showCreateView();

        // mSurfaceListener handles preview touches until a live is created. The holder callback
        // drives prepare and reset.
        mSurfaceListener = new LiveRecordSurfaceListener(mSurfaceView, mRecordPresenter);
        mSurfaceView.getHolder().addCallback(mSurfaceCallback);
        mSurfaceView.setOnTouchListener(mSurfaceListener);//创建成功前设置surfaceview监听


        //init recorder
        mMediaRecorder.init(this);
        // Fetched after init so the periodic report has a reporter to read. ProcessInfoReport
        // skips reporting while this is null.
        mRecordReporter = mMediaRecorder.getRecordReporter();


        // 信息上报
        initHandlerThread();

        // Started last, once threadHandler exists, because each report callback posts a message to
        // it.
        mDataStatistics.start();

        //手势函数监听
        mGestureDetector = new GestureDetector(this, new GestureDetectorListener());

    }

    /**
     * Checks each permission. If any is missing, both are requested together.
     */
    private void permissionCheck() {
        boolean hasPermission = true;
        for (String s : permissionManifest) {

            if (PermissionChecker.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {

                hasPermission = false;
            }
        }

        if (!hasPermission) {
            ActivityCompat.requestPermissions(this, permissionManifest, PERMISSION_REQUEST_CODE);
        }

    }


    /**
     * Launches or reuses the activity through FLAG_ACTIVITY_SINGLE_TOP. The form is attached only
     * when non-null, and checkContinue is always written.
     */
    public static void show(Context context, NewLiveForm newLiveForm, boolean checkContinue) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.setClass(context, LiveRecordActivity.class);
        Bundle bundle = new Bundle();
        if (newLiveForm != null) {
            bundle.putSerializable(EXTRA_LIVE_FORM, newLiveForm);
        }
        bundle.putBoolean(EXTRA_CHECK_LIVE_CONTINUE, checkContinue);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same as the three-argument show, plus the EXTRA_WHICH_PATH_JOIN flag.
     */
    public static void show(Context context, NewLiveForm newLiveForm, boolean checkContinue, boolean isInterruptJoin) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.setClass(context, LiveRecordActivity.class);
        Bundle bundle = new Bundle();
        if (newLiveForm != null) {
            bundle.putSerializable(EXTRA_LIVE_FORM, newLiveForm);
        }
        bundle.putBoolean(EXTRA_CHECK_LIVE_CONTINUE, checkContinue);

        bundle.putBoolean(EXTRA_WHICH_PATH_JOIN, isInterruptJoin);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Launches for a result with request code 100, so the caller can receive the RESULT_OK set by
     * finishActivityByHerald.
     */
    public static void startActivity(FragmentActivity activity, NewLiveForm newLiveForm, boolean checkContinue) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.setClass(activity, LiveRecordActivity.class);
        Bundle bundle = new Bundle();
        if (newLiveForm != null) {
            bundle.putSerializable(EXTRA_LIVE_FORM, newLiveForm);
        }
        bundle.putBoolean(EXTRA_CHECK_LIVE_CONTINUE, checkContinue);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 100);
    }


    /**
     * Clicking the dialog's button finishes this activity.
     */
    public LiveCloseDialog createLiveCloseDialog(int likeNum, int commentNum, int viewerNum, long liveTimeLong) {
        LiveCloseDialog liveCloseDialog = LiveCloseDialog.newInstance(viewerNum, likeNum, commentNum, liveTimeLong, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return liveCloseDialog;
    }

    /**
     * Does nothing without a user form. The client id joins uid and live id, so uid 42 and live 7
     * give "42:7". The uid string and token serve as credentials with a clean session. newLiveForm
     * must be non-null.
     */
    private void connectMqtt(UserForm userForm, NewLiveForm newLiveForm, Context context) {
        if (userForm != null) {
            String clientId = userForm.getUid() + ":" + newLiveForm.getId();

            MqttConnectionForm form = new MqttConnectionForm(newLiveForm.getIp(), newLiveForm.getPort(), clientId, "" + userForm.getUid(), userForm.getToken());
            form.setCleanSession(true);
            mqttPresenter.mqttConnect(context, form);
            LiveDebugInfoSender.sendMqttStatus(this, 1, mDebugInfoManager);
        }
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public BubblingView getBubblingView() {
        return mBubblingView;
    }

    @Override
    public long getFlowSize() {
        return 0;
    }

    @Override
    public long getFrameCount() {
        return 0;
    }

    @Override
    protected void reconnect() {

    }

    public long getNativeDelay() {
        return 0;
    }

    /**
     * Returns the display's rotation constant as reported by the window manager.
     */
    @Override
    public int getScreenRotation() {
        Display display = getWindowManager().getDefaultDisplay();
        return display.getRotation();
    }


    /**
     * Returns null until the check task has been created after the token manager became available.
     */
    public LiveInterruptForm getContinueForm() {
        return mLiveCheckTask != null ? mLiveCheckTask.getContinueForm() : null;
    }

    @Override
    public void showLiveCloseTip(int likeNum, int commentNum, int viewerNum, long liveTimeLong) {
        liveClose(likeNum, commentNum, viewerNum, liveTimeLong);
    }

    private MessageSingleDialog mWarningDialog;

    /**
     * The dialog is built once and reused, and its button only dismisses it.
     */
    @Override
    public void showLiveWarning() {
        if (mWarningDialog == null) {
            mWarningDialog = new MessageSingleDialog.Builder()
                    .setPositiveText(getString(com.duanqu.qupai.R.string.confirm))
                    .setMessage(getString(R.string.live_warning_message))
                    .setPositiveButtonListener(new MessageSingleDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(View v, int which) {
                            mWarningDialog.dismiss();
                        }
                    }).build();
        }
        mWarningDialog.show(getSupportFragmentManager(), "MessageSingleDialog");
    }

    /**
     * Replaces every fragment with the themed content, bottom and close fragments for this form.
     * The bottom fragment is subscribed to beauty changes. MQTT connects now if the token client
     * is bound, otherwise after the token manager becomes available.
     */
    @Override
    public void showRecordView(final NewLiveForm newLiveForm) {
        setThemeId(LiveStyleKeyUtil.getThemeId(newLiveForm.getStyleKey()));
        removeAllFragments();
        FragmentManager manager = getSupportFragmentManager();
        ft = manager.beginTransaction();
        mContentFragment = LiveThemeContentFragment.newInstance(getThemeId(), newLiveForm);
        mContentFragment.setForbidListener(this);
        mContentFragment.setNewMissionListener(this);
        mBottomFragment = LiveThemeRecordBottomFragment.newInstance(getThemeId(), newLiveForm);
        mBottomFragment.setHideViewListener(this);
        registerBeautyStatusObserver(mBottomFragment);
        mCloseFragment = LiveThemeRecordCloseFragment.newInstance(getThemeId(), newLiveForm);
        ft.add(R.id.live_create_fragment_container, mContentFragment, LiveThemeContentFragment.TAG)
                .add(R.id.bottom_fragment, mBottomFragment, LiveThemeRecordBottomFragment.TAG)
                .add(R.id.live_close_fragment, mCloseFragment, LiveThemeRecordCloseFragment.TAG).commit();

        if (getTokenClient().isBindCompleted()) {
            connectMqtt(getTokenClient().getUserForm(), newLiveForm, this);
        } else {
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    connectMqtt(getTokenClient().getUserForm(), newLiveForm, LiveRecordActivity.this);
                }
            });
        }
    }

    /**
     * Shared by removeAllFragments and showRecordView. Each of them starts a fresh transaction
     * before using it.
     */
    private FragmentTransaction ft;

    private void removeAllFragments() {
        // The support FragmentManager's list can contain null slots, so nulls are skipped before
        // removal.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        ft = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                ft.remove(fragment);
            }
        }
        ft.commit();
    }


    /**
     * The dialog is created on the first call only. isShow prevents a second show, and the
     * presenter is stopped on every call. Once the dialog exists, showRecordInterruptView no
     * longer adds the interrupt fragment.
     */
    @Override
    public void liveClose(int likeNum, int commentNum, int viewerNum, long liveTimeLong) {
        if (mLiveCloseDialog == null) {
            mLiveCloseDialog = createLiveCloseDialog(likeNum, commentNum, viewerNum, liveTimeLong);
        }
        if (!mLiveCloseDialog.isShow()) {
            mLiveCloseDialog.show(getSupportFragmentManager(), LiveCloseDialog.TAG);
        }
        mRecordPresenter.onStop();
    }


    @Override
    public void onBackPressed() {
        // When the close fragment exists, it decides how closing proceeds; without it, back
        // finishes directly.
        if (mCloseFragment != null) {
            mCloseFragment.onClose();
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the bind entry's SSO handler first so its authorization can
        // complete.
        if (sinaBind != null && sinaBind.mSsoHandler != null) {
            sinaBind.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Quits the report thread and detaches the bottom fragment from beauty updates, which
     * showRecordView registered.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mBottomFragment != null) {
            unRegisterBeautyStatusObserver(mBottomFragment);
        }
        if (handlerThread != null) {
            // After quitting, reports posted to threadHandler are no longer handled. The thread is
            // created again in onResume.
            handlerThread.quit();
            handlerThread = null;
        }

        if (mRecordPresenter != null) {
            mRecordPresenter.onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreates the report thread that onStop quit.
        if (handlerThread == null) {
            initHandlerThread();
        }
        // mPreviewSurface is non-null only while the surface exists, so prepare runs here only
        // when the surface survived the stop. Otherwise surfaceCreated does it.
        if (mPreviewSurface != null) {
            mMediaRecorder.prepare(mRecordConfig, mPreviewSurface);

            if (beautyFlag) {
                mMediaRecorder.addFlag(1);
            } else {
                mMediaRecorder.removeFlag(1);
            }
            updateBeautyView(beautyFlag);
        }
        mRecordPresenter.selectView();


        LiveStreamingSettings settings = new LiveStreamingSettings(this);
        // Debug info syncing starts only when the streaming settings enable it, while onPause
        // stops it unconditionally.
        if (settings.getShowDebugInfo()) {
            mDebugInfoManager.startSyncInfo();
        }
    }

    @Override
    public void onConnectCreated() {
        LiveDebugInfoSender.sendMqttStatus(this, 2, mDebugInfoManager);
        // Unsubscribing the current live's topic before subscribing again leaves a single
        // subscription after a reconnect. It needs a current form.
        mqttPresenter.mqttUnSubscribe(mRecordPresenter.getCurrLiveForm().getTopic());
        mqttPresenter.mqttSubscribe(mRecordPresenter.getCurrLiveForm().getTopic(), 0);
    }

    @Override
    public void onConnectFailed() {
        LiveDebugInfoSender.sendMqttStatus(this, 3, mDebugInfoManager);
    }

    /**
     * Every touch passes through the gesture detector before normal dispatch. The detector's
     * return value is ignored, so children still receive all events.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void onDismiss() {
    }

    public void registerBeautyStatusObserver(Observer observer) {
        mBeautyStatusObservable.addObserver(observer);
    }

    public void unRegisterBeautyStatusObserver(Observer observer) {
        mBeautyStatusObservable.deleteObserver(observer);
    }

    /**
     * java.util.Observable delivers nothing unless setChanged is called first, so setBeautyOn
     * calls it before notifyObservers. Observers receive the new value as a Boolean.
     */
    class BeautyStatusObservable extends Observable {

        boolean mBeautyOn = false;

        public void setBeautyOn(boolean beautyOn) {
            mBeautyOn = beautyOn;
            setChanged();
            notifyObservers(mBeautyOn);

        }
    }

    @Override
    public void forbidRecord(ForbidForm forbidForm) {
        // The duration passed on is end time minus begin time; for example, begin 1000 and end
        // 4600 give 3600.
        liveClose(forbidForm.getLikeNum(), forbidForm.getCommentNum(), forbidForm.getViewerNum(), forbidForm.getEndTime() - forbidForm.getBeginTime());
    }

    /**
     * The mission form is not read. Only the bottom fragment's animation is triggered.
     */
    @Override
    public void hasNewMission(LiveMissionForm liveMissionForm) {
        if (mBottomFragment != null) {
            mBottomFragment.newMissionAnimation();
        }
    }

    @Override
    public void ignoreMission(int id) {
        if (mBottomFragment != null) {
            mContentFragment.ignoreMissionFromDialog(id);
        }
    }

    @Override
    public void hideLiveView() {
        if (mContentFragment != null) {
            mContentFragment.hideContentView();
        }
    }

    @Override
    public void showLiveView() {
        if (mContentFragment != null) {
            mContentFragment.showContentView();
        }
    }

    /**
     * Set in surfaceCreated and nulled in surfaceDestroyed. onResume checks it to decide whether
     * to prepare again.
     */
    private Surface mPreviewSurface;

    /**
     * Set by the recorder's device attach callbacks and read through cameraOpenStatus.
     */
    private boolean cameraOpenFlag;

    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e("Backspace", "===surfaceCreated=== prepare");
            isSurfaceCreate = true;
            mPreviewSurface = holder.getSurface();
            // Each new surface needs a fresh prepare with the current config, followed by
            // reapplying the beauty flag and notifying observers.
            mMediaRecorder.prepare(mRecordConfig, mPreviewSurface);

            if (beautyFlag) {
                mMediaRecorder.addFlag(1);
            } else {
                mMediaRecorder.removeFlag(1);
            }
            updateBeautyView(beautyFlag);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int i, int w, int h) {
            // Passes the surface's new width and height to the recorder as its preview size.
            mMediaRecorder.setPreviewSize(w, h);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e("Backspace", "===surfaceDestroyed=== reset");
            // The recorder is reset and the surface reference dropped so onResume does not prepare
            // against a destroyed surface.
            isSurfaceCreate = false;
            mMediaRecorder.reset();
            mPreviewSurface = null;
        }
    };


    /***********************************************   以下是 日志上报相关   *********************************************************/

    DataStatistics.ReportListener mReportListener = new DataStatistics.ReportListener() {
        // Moves the report work off the calling thread. The message goes to InfoReportThread,
        // where ProcessInfoReport runs.
        @Override
        public void onInfoReport() {
            Message msg = threadHandler.obtainMessage();
            msg.what = MSG_INFO_REPORT;
            threadHandler.sendMessage(msg);
        }
    };

    /**
     * Starts a fresh worker thread and binds a handler to its looper. Every message it receives
     * runs ProcessInfoReport.
     */
    private void initHandlerThread() {
        handlerThread = new HandlerThread("InfoReportThread");
        handlerThread.start();
        threadHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ProcessInfoReport();
            }
        };
    }

    /**
     * Platform value placed in each report's argument list.
     */
    private final static String ANDROID = "android"; //接入方
    private LogReportLoader logReportLoader; //日志上报loader

    /**
     * Builds a positional argument list for the log report. It holds 17 recorder values, then the
     * live id, the platform, network type, operator code, device model and system model, 23
     * entries in all, so their order must stay fixed.
     */
    private void ProcessInfoReport() {

        if (mRecordReporter != null) {

            List args = new ArrayList();
            // 直播sdk统计数据
            args.add(mRecordReporter.getInt(1));
            args.add(mRecordReporter.getInt(2));
            args.add(mRecordReporter.getInt(3));
            // Reporter value 4 is multiplied by 8 before sending.
            args.add(mRecordReporter.getLong(4) * 8);
            args.add(mRecordReporter.getLong(5));
            args.add(mRecordReporter.getInt(6));
            args.add(mRecordReporter.getInt(7));
            args.add(mRecordReporter.getLong(10));
            args.add(mRecordReporter.getLong(11));
            args.add(mRecordReporter.getInt(12));
            args.add(mRecordReporter.getInt(13));
            args.add(mRecordReporter.getLong(14));
            args.add(mRecordReporter.getLong(15));
            args.add(mRecordReporter.getInt(16));
            args.add(mRecordReporter.getInt(17));
            args.add(mRecordReporter.getLong(18));
            args.add(mRecordReporter.getLong(19));
            NewLiveForm newLiveForm = mRecordPresenter.getCurrLiveForm(); //直播id
            // When there is no current live form, 0 stands in for the id so positions stay
            // aligned.
            if (newLiveForm != null) {
                args.add(newLiveForm.getId());
            } else {
                args.add(0);
            }
            args.add(ANDROID); // 平台
            args.add(MobileUtil.getNetworkType(getBaseContext())); //网络类型
            args.add(MobileUtil.getNetworkOperatorCode(getBaseContext())); //运营商code
            args.add(MobileUtil.getDeviceModel());//设备型号
            args.add(MobileUtil.getSystemModel());//rom版本
            logReportLoader(args);

        }

    }

    /**
     * Report results are only logged, and a failed report is not retried.
     */
    private LoadListener logReportListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object item, int to, DataLoader.LoadType type) {
            Log.d("LiveRecordActivity", "====== logReport onLoadEnd ======");
        }

        @Override
        public void onLoadError(int error, Object item, DataLoader.LoadType type) {
            Log.d("LiveRecordActivity", "====== logReport onLoadError ====== " + error);
        }
    };

    /**
     * Sending needs the token client's manager. If it is not ready, the send waits for the
     * availability callback, capturing the argument list.
     */
    private void logReportLoader(final List args) {
        if (getTokenClient().getTokenManager() == null) {
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    initLogReprotLoader(getTokenClient(), args); //加载信息上报
                }
            });
        } else {
            initLogReprotLoader(getTokenClient(), args); //加载信息上报
        }

    }

    /**
     * A new loader is built for each report and replaces the previous one in logReportLoader.
     */
    public void initLogReprotLoader(TokenClient client, List args) {
        logReportLoader = new LogReportLoader(client, LiveHttpConfig.getInstance(client.getContext()));
        logReportLoader.init(logReportListener, null, args);
        logReportLoader.loadData();
    }


    /*******************************************  以下是对焦相关   ****************************************************************/

    private View.OnTouchListener focusListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN triggers focus. The touch point is divided by the display size into
            // fractions, for example x 540 on a 1080-wide display gives 0.5. Returning false
            // leaves the event unconsumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN && mMediaRecorder != null) {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight();
                float x = event.getX();
                float y = event.getY();
                float width_percent = x / width;
                float height_percent = y / height;
                mMediaRecorder.focusing(width_percent, height_percent);
            }
            return false;
        }
    };

    /**
     * Start point of the most recent fling. onUpFling passes it to the content fragment.
     */
    private float mFlingX;
    private float mFlingY;

    private GestureDetector mGestureDetector;

    /**
     * Directional fling handler fed by dispatchTouchEvent. Only an upward fling has an effect.
     */
    public class GestureDetectorListener extends DirectionFlingDetectorListener {
        @Override
        public void onLeftFling() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The start event's coordinates are stored before the superclass handles the fling.
            mFlingX = e1.getX();
            mFlingY = e1.getY();
            return super.onFling(e1, e2, velocityX, velocityY);

        }

        @Override
        public void onUpFling() {
            // An upward fling asks the content fragment to ignore a mission at the fling's start
            // point.
            if (mContentFragment != null) {
                mContentFragment.ignoreMissionByGesture(mFlingX, mFlingY);
            }
        }

        @Override
        public void onRightFling() {
        }

        @Override
        public void onDownFling() {
        }
    }

}
