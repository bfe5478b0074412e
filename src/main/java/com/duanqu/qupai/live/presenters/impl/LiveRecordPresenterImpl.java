/*
 * Runs a live-recording screen in two stages chosen by whether a live form is held: with no form
 * it shows the create view, and with a form it shows the record view and listens for close
 * messages on the form's topic. On resume in the record stage, the form's status picks between
 * asking the server for a new live, continuing the existing one, or doing nothing. Both requests
 * report to mJoinLiveListener, which stores the returned form and either closes the view with
 * stats or starts pushing to the form's RTMP url. Every HTTP loader is created lazily on first use
 * and reused afterwards.
 */
package com.duanqu.qupai.live.presenters.impl;

import android.graphics.Point;
import android.util.Log;

import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttCloseLiveForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.LiveContinueLoader;
import com.duanqu.qupai.live.dao.http.loader.LiveDaemonLoader;
import com.duanqu.qupai.live.dao.http.loader.LiveNeedWarningLoader;
import com.duanqu.qupai.live.dao.http.loader.NewLiveLoader;
import com.duanqu.qupai.live.dao.mqtt.MqttMessageAction;
import com.duanqu.qupai.live.dao.mqtt.MqttMsgHandler;
import com.duanqu.qupai.live.presenters.LiveRecordPresenter;
import com.duanqu.qupai.live.ui.live.LiveCheckTask;
import com.duanqu.qupai.live.ui.record.LiveRecordView;
import com.duanqu.qupai.sdk.qupailiverecord.live.DQLiveMediaRecorder;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class LiveRecordPresenterImpl implements LiveRecordPresenter,LiveCheckTask.OnRequestStartLiveListener{

    public static final int STAGE_RECORD = 0;
    public static final int STAGE_PREVIEW = 1;

    /**
     * Starts in preview and changes only through determineCurrStage, which every updateLiveForm
     * call runs.
     */
    private int mCurrRecordStage = STAGE_PREVIEW;

    private DQLiveMediaRecorder mMediaRecorder;

    private LiveCheckTask mLiveCheckTask;

    private LiveDaemonLoader mLiveDaemonLoader;

    private NewLiveForm mLiveForm;

    private TokenClient mTokenClient;

    private NewLiveLoader mNewLiveLoader;

    private LiveContinueLoader mContinueLoader;
    private LiveNeedWarningLoader mLiveNeedWarningLoader;

    private LiveRecordView mView;

    /**
     * Tracks whether flag 1 is set on the recorder; switchBeauty toggles it and switchCamera can
     * force it back on.
     */
    private boolean mBeautyOn = true;

    public LiveRecordPresenterImpl(DQLiveMediaRecorder mediaRecorder, LiveRecordView view) {
        mView = view;
        mMediaRecorder = mediaRecorder;
    }

    @Override
    public void onCreateWithTokenClient(TokenClient instance, LiveCheckTask check, boolean startfirst) {
        // The warning check below runs only in the preview stage, so calling onCreate with a
        // non-null form first skips it.
        mLiveCheckTask = check;
        mTokenClient = instance;
        // Registering this presenter as the start listener and starting the task happen only when
        // startfirst is true.
        if (startfirst) {        // 首次进入会同时创建LiveCheckTask对象，首次进入时需要对其进行设置
            mLiveCheckTask.setOnRequestStartListener(this);
            mLiveCheckTask.start();
        }
        if(mCurrRecordStage == STAGE_PREVIEW) {   //首次进入调试界面进行检查
            checkWarning(instance);
        }
    }

    @Override
    public void onCreate(NewLiveForm newLiveForm) {
        updateLiveForm(newLiveForm);
    }

    @Override
    public void prepareRecord(){
    }

    @Override
    public void continueLive(TokenClient instance,long liveId) {
        // The loader is built once, from the token client of the first call; later calls only
        // reuse it.
        if (mContinueLoader == null) {
            mContinueLoader = new LiveContinueLoader(
                    instance,LiveHttpConfig.getInstance(instance.getContext()));
        }

        List<Object> params = new ArrayList<>();
        // The request takes a single positional parameter, the live id.
        params.add(liveId);
        mContinueLoader.init(mJoinLiveListener,null, params);
        mContinueLoader.loadData();
    }

    @Override
    public void checkWarning(TokenClient instance) {
        // The loader and its listener are bound once; later checks just reload it.
        if (mLiveNeedWarningLoader == null) {
            mLiveNeedWarningLoader = new LiveNeedWarningLoader(
                    instance,LiveHttpConfig.getInstance(instance.getContext()));
            mLiveNeedWarningLoader.init(mLiveWarningListener,null,null);

        }
        mLiveNeedWarningLoader.loadData();
    }

    @Override
    public boolean switchBeauty() {
        // Returns true only when beauty is switched on; for example, when it is on, flag 1 is
        // removed, the state becomes false and false is returned.
        boolean changed = false;
        if (mBeautyOn) {
            mMediaRecorder.removeFlag(1);
            setBeautyOn(false);
        } else {
            mMediaRecorder.addFlag(1);
            setBeautyOn(true);
            changed = true;
        }
        return changed;
    }

    private void setBeautyOn(boolean beautyOn){
        mBeautyOn = beautyOn;
        mView.updateBeautyView(mBeautyOn);
    }

    @Override
    public void switchCamera() {
        int facing = mMediaRecorder.switchCamera();
        // A facing of 1 forces flag 1 and the beauty state on whatever they were before; any other
        // facing leaves them unchanged.
        if (facing == 1){
            mMediaRecorder.addFlag(1);
            setBeautyOn(true);
        }
        mView.updateCameraFacing(facing);

    }

    @Override
    public void updateLiveForm(NewLiveForm form) {
        // Storing the form also resets the stage, so passing null drops the presenter back to
        // preview.
        mLiveForm = form;
        determineCurrStage(form);
    }

    @Override
    public NewLiveForm getCurrLiveForm() {
        return mLiveForm;
    }

    @Override
    public void onResume() {
        // The record stage implies a non-null form, so reading its status here cannot hit a
        // missing form.
        if(mCurrRecordStage == STAGE_RECORD){
            //确认直播类型，开始视频配置准备
            int status = mLiveForm.getStatus();
            // Statuses other than 0 to 4 fall through with no request.
            switch (status){
                case 0://创建直播之后，进入调试界面
                    trailerLiveStart();
                    break;
                case 1:    //上次直播继续开播
                case 3:
                case 4:
                    continueLive(mTokenClient,mLiveForm.getId());
                    break;
                case 2:    //上次直播正常挂断
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        // Drops action 18, which selectView registers each time it shows the record view.
        MqttMsgHandler.getInstance().unregisterMsgAction(18);
    }

    @Override
    public void selectView() {
        if(mCurrRecordStage == STAGE_PREVIEW){
            mView.showCreateView();
        }else{
            mView.showRecordView(mLiveForm);  //显示预览页
            prepareRecord();
            //实例化相关请求监听
            MqttMessageAction<MqttCloseLiveForm> hungUpAction = new MqttMessageAction<MqttCloseLiveForm>(mLiveForm.getTopic(),MqttCloseLiveForm.class){
                @Override
                public boolean onReceiveMqttMessage(MqttCloseLiveForm data, long arriveTime, String topic) {
                    Log.d("TAG", "====== liveRecord mqttHungAction ====== ");
                    if (data!= null) {
                        long time = data.getEndTime() - data.getBeginTime();
                        mView.liveClose(data.getLikeNum(),data.getCommentNum(),data.getViewerNum(),time);
                    }else {
                        mView.liveClose(0,0,0,0);
                    }
                    return true;
                }
            };
            // Registered under the same id 18 that onPause unregisters.
            MqttMsgHandler.getInstance().registerMsgAction(18,hungUpAction);
        }
    }

    @Override
    public void cameraFocus(Point point, Point layoutSize) {
        // Without a layout size no focus is requested.
        if (layoutSize != null){
            // Converts the tap into fractions of the layout; a tap at (270, 480) in a 1080 by 1920
            // layout becomes (0.25, 0.25).
            mMediaRecorder.focusing(point.x * 1.0f/layoutSize.x, point.y * 1.0f/layoutSize.y);
        }

    }

    @Override
    public void onStop() {
        //preview_stop
        Log.e("Backspace", "===onStop=== stopRecord reset");
        // Pending continue, warning and new-live requests are cancelled before the recorder is
        // stopped and reset.
        if (mContinueLoader != null) {
            mContinueLoader.cancel();
        }
        if (mLiveNeedWarningLoader != null) {
            mLiveNeedWarningLoader.cancel();
        }
        if (mNewLiveLoader != null) {
            mNewLiveLoader.cancel();
        }
        mMediaRecorder.stopRecord();
        mMediaRecorder.reset();
    }

    private void determineCurrStage(NewLiveForm form) {
        if (form == null) {
            mCurrRecordStage = STAGE_PREVIEW;
        } else {
            mCurrRecordStage = STAGE_RECORD;
        }
    }

    @Override
    public void onRequestStartLive(NewLiveForm form) {
        // The form passed by the check task is not read; the view is told to finish its activity.
        mView.finishActivityByHerald();
    }

    @Override
    public void liveDaemon(boolean isLive) {
        if(mLiveForm == null) { // 如果没有成功创建直播，则不触发
            return;
        }
        // Without a token client no loader can be built, and the check below returns without a
        // request.
        if (mLiveDaemonLoader == null && mTokenClient != null && mLiveForm != null) {
            mLiveDaemonLoader = new LiveDaemonLoader
                    (mTokenClient, LiveHttpConfig.getInstance(mTokenClient.getContext()));
        }
        if (mLiveDaemonLoader == null) {
            return;
        }
        // Positional parameters: the live id first, then the live flag.
        List<Object> params = new ArrayList<>();
        params.add(mLiveForm.getId());
        params.add(isLive);
        // A fresh listener with empty callbacks, so results and errors of this request are
        // ignored.
        mLiveDaemonLoader.init(new LoadListener() {
            @Override
            public void onLoadEnd(Object obj, int type, DataLoader.LoadType loadtype) {

            }

            @Override
            public void onLoadError(int resultCode, Object extras, DataLoader.LoadType loadtype) {

            }
        },null,params);
        mLiveDaemonLoader.loadData();
    }

    private void trailerLiveStart(){
        if (mNewLiveLoader == null){
            // Built once from the stored token client, so onCreateWithTokenClient must have run
            // before the record stage resumes.
            mNewLiveLoader = new NewLiveLoader(mTokenClient, LiveHttpConfig.getInstance(mTokenClient.getContext()));
        }
        List<NameValuePair> type = new ArrayList<NameValuePair>();
        // Sends the single form field type with value "1".
        type.add(new BasicNameValuePair("type", String.valueOf("1")));
        try {
            mNewLiveLoader.initRequest(mJoinLiveListener,null,type,null);
            mNewLiveLoader.loadData();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    LoadListener mLiveWarningListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType loadtype) {
            // The warning appears only when the response equals the string "true"; null or any
            // other value does nothing.
            if ("true".equals(data)) {
                mView.showLiveWarning();
            }
        }

        @Override
        public void onLoadError(int resultcode, Object obj, DataLoader.LoadType loadtype) {
        }
    };

    /**
     * 加入直播/继续直播的监听
     */
    LoadListener mJoinLiveListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object obj, int type, DataLoader.LoadType loadtype) {

            // A null or wrong-typed response closes the view with all stats at zero.
            if (obj == null || !(obj instanceof NewLiveForm)){
                mView.liveClose(0,0,0,0);
                return ;
            }
            NewLiveForm form = (NewLiveForm) obj;
            // Storing the form first makes getCurrLiveForm return this same form, so the status 5
            // branch reads the same stats as the status 2 branch.
            updateLiveForm(form);
            mView.updateLiveId(form.getId());
            if (form.getStatus() == 2){
                mView.liveClose(form.getLikeNum(), form.getCommentNum(), form.getViewerNum(), form.getEndTime() - form.getBeginTime());
            } else if(form.getStatus() == 5){
                mView.liveClose(getCurrLiveForm().getLikeNum(), getCurrLiveForm().getCommentNum(),
                        getCurrLiveForm().getViewerNum(), getCurrLiveForm().getEndTime() - getCurrLiveForm().getBeginTime());
            } else {
                // Every status other than 2 and 5 starts pushing to the RTMP url of the newly
                // stored form.
                mMediaRecorder.startRecord(mLiveForm.getPushUrlRtmp());
            }

        }

        @Override
        public void onLoadError(int resultcode, Object obj, DataLoader.LoadType loadtype) {
            // Failures are only logged; the view is left as it is and recording does not start.
            Log.d("LiveJoin","Join live failed");
        }
    };

}
