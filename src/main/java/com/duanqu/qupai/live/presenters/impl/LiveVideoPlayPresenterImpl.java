/*
 * Drives the viewer side of a live broadcast: it joins the live over HTTP, picks a stream by the
 * live's status, reacts to MQTT events and shows or hides an interrupt view while playback stalls.
 * The NewLiveForm held in mLiveForm is shared by every path; joinLive, the join result and onStart
 * each replace it, and getLiveStatus reads it. onStart registers MQTT actions under ids 3, 6 and
 * 18, and under id 14 when the status is 3, all bound to the form's topic. playBufferChange
 * schedules a delayed main-thread message that shows the interrupt view and reports a pause, and
 * hideInterrupt cancels it. onStop removes the pending message, cancels the join request and
 * unregisters all four MQTT ids.
 */
package com.duanqu.qupai.live.presenters.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttCloseLiveForm;
import com.duanqu.qupai.live.dao.bean.mqtt.MqttLiveDaemonForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.JoinLiveLoader;
import com.duanqu.qupai.live.dao.http.loader.LivePlayPauseLoader;
import com.duanqu.qupai.live.dao.mqtt.MqttMessageAction;
import com.duanqu.qupai.live.dao.mqtt.MqttMsgHandler;
import com.duanqu.qupai.live.models.LivePlayPauseModel;
import com.duanqu.qupai.live.presenters.LiveVideoPresenter;
import com.duanqu.qupai.live.ui.live.LiveVideoView;
import com.duanqu.qupai.live.utils.DataUtils;
import com.duanqu.qupai.live.utils.SystemCalculateUtil;
import com.duanqu.qupai.mediaplayer.DataSpec;
import com.duanqu.qupai.mediaplayer.QuPlayerExt;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoPlayPresenterImpl implements LiveVideoPresenter
{
    /**
     * Read by getLiveStatus, generatePlayPauseBean and every MQTT action. When it is null,
     * getLiveStatus returns 2.
     */
    private NewLiveForm mLiveForm;

    private LiveVideoView mView;
    private QuPlayerExt mQuPlayerExt;
    private Context mContext;
    private JoinLiveLoader mJoinLiveLoader;
    protected LivePlayPauseModel mLivePlayPauseModel;

    /**
     * Set true by hideInterrupt and onStop, and false by a zero buffer flag. While true, a pending
     * show message does nothing.
     */
    private boolean stopInterruptProcess = false;
    /**
     * Set true once the interrupt view is shown and a pause is reported. This blocks a second
     * report until hideInterrupt clears it.
     */
    private boolean isInterrupting = false;

    public LiveVideoPlayPresenterImpl(LiveVideoView videoView, QuPlayerExt quPlayerExt, Context context,LivePlayPauseModel
            livePlayPauseModel){
        mView = videoView;
        mQuPlayerExt = quPlayerExt;
        mContext = context;
        mLivePlayPauseModel = livePlayPauseModel;
    }

    /**
     * Returns null when no live form is set, so livePlayPause then receives null. Otherwise the
     * bean is stamped with the live id, the carrier, the network type, the current time and the
     * IP.
     */
    private LivePlayPauseLoader.LivePlayPauseBean generatePlayPauseBean(){
        LivePlayPauseLoader.LivePlayPauseBean livePlayPauseBean = null;
        if(mLiveForm != null){
            livePlayPauseBean = new LivePlayPauseLoader.LivePlayPauseBean();
            livePlayPauseBean.setLiveId(mLiveForm.getId());
            livePlayPauseBean.setCarrier(DataUtils.parseNetOperator(mContext, SystemCalculateUtil.getPhoneOperator(mContext)));
            livePlayPauseBean.setNetworkType(DataUtils.parseNetworkType(mContext, SystemCalculateUtil.getNetworkType(mContext)));
            livePlayPauseBean.setPlatform("Android");
            livePlayPauseBean.setTime(System.currentTimeMillis());
            livePlayPauseBean.setIp(SystemCalculateUtil.getIp());
        }
        return livePlayPauseBean;
    }

    @Override
    public void joinLive(TokenClient tokenClient, NewLiveForm liveForm) {
        mLiveForm = liveForm;
        if(mJoinLiveLoader == null){
            mJoinLiveLoader = new JoinLiveLoader(tokenClient, LiveHttpConfig.getInstance(tokenClient.getContext()));
        }
        List<Object> param = new ArrayList<>();
        param.add(mLiveForm.getId());
        mJoinLiveLoader.init(joinLiveListener,null,param);
        mJoinLiveLoader.loadData();
    }

    /**
     * A NewLiveForm result replaces mLiveForm. Status 5 closes the live with its totals and its
     * duration as end minus begin, for example begin 1000 and end 61000 give 60000. Any other
     * status shows the live info. Any other result, or null, closes the live with zeros.
     */
    LoadListener joinLiveListener = new LoadListener(){
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            if(data != null && data instanceof NewLiveForm) {
                mLiveForm = (NewLiveForm) data;
                //如果直播结束
                if (mLiveForm.getStatus() == 5) {
                    mView.liveClose(mLiveForm.getLikeNum(), mLiveForm.getCommentNum(), mLiveForm.getViewerNum(), mLiveForm.getEndTime() - mLiveForm.getBeginTime());
                } else if(mLiveForm.getStatus() == 2){
                    mView.initLiveInfo(mLiveForm);
                }else{
                    mView.initLiveInfo(mLiveForm);
                }
            } else {//可能直播结束
                mView.liveClose(0 , 0, 0, 0);
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            Log.d("LiveVideo","======== join live error ===========");
            // On error a cached form with status 2 is still shown. Otherwise the view gets null.
            if(mLiveForm != null && mLiveForm.getStatus() == 2){
                mView.initLiveInfo(mLiveForm);
            }else{
                mView.initLiveInfo(null);
            }
        }
    };

    @Override
    public void onStart(NewLiveForm newLiveForm) {
        // The actions below capture this form's topic when they are created, so they stay bound to
        // it until onStop.
        mLiveForm = newLiveForm;

        //mqtt handler
        //直播结束
        MqttMessageAction<MqttCloseLiveForm> mqttCloseAction = new MqttMessageAction<MqttCloseLiveForm>(mLiveForm.getTopic(), MqttCloseLiveForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttCloseLiveForm msg, long msgid, String topic) {
                if(msg != null){
                    long liveTime = msg.getEndTime() - msg.getBeginTime();
                    mView.liveClose(msg.getLikeNum(), msg.getCommentNum(), msg.getViewerNum(), liveTime);
                }else{
                    mView.liveClose(0 , 0, 0, 0);
                }
                // hideInterrupt runs before the player stops. It removes any pending show message
                // and sets stopInterruptProcess, so the view cannot reappear over the closed live.
                hideInterrupt();
                mQuPlayerExt.stop();
                return true;
            }
        };

        //直播挂起
        MqttMessageAction<MqttCloseLiveForm> mqttHungAction = new MqttMessageAction<MqttCloseLiveForm>(mLiveForm.getTopic(), MqttCloseLiveForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttCloseLiveForm msg, long msgid, String topic) {
                Log.d("TAG", "====== livePlay mqttHungAction ======");
                if (msg != null) {
                    long liveTime = msg.getEndTime() - msg.getBeginTime();
                    mView.liveClose(msg.getLikeNum(), msg.getCommentNum(), msg.getViewerNum(), liveTime);
                } else {
                    mView.liveClose(0, 0, 0, 0);
                }
                hideInterrupt();
                mQuPlayerExt.stop();
                return true;
            }
        };


        //主播状态监听
        MqttMessageAction<MqttLiveDaemonForm> mqttLiveDaemonAction = new MqttMessageAction<MqttLiveDaemonForm>(mLiveForm.getTopic(), MqttLiveDaemonForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttLiveDaemonForm msg, long msgid, String topic) {
                mView.updateAnchorStatus(msg.isActive());
                return true;
            }
        };

        //主播重连之后
        MqttMessageAction<MqttLiveDaemonForm> mqttLiveReconnectAction = new MqttMessageAction<MqttLiveDaemonForm>(mLiveForm.getTopic(), MqttLiveDaemonForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttLiveDaemonForm msg, long msgid, String topic) {
                // Unregisters its own id 14 so it handles a single reconnect. It then always plays
                // the RTMP stream (status 1), whatever status the form holds.
                MqttMsgHandler.getInstance().unregisterMsgAction(14);
                mView.hideInterruptView();
                startPlayLive(1);
                return true;
            }
        };

        // onStop unregisters these three ids and id 14. Id 14 is registered only for
        // status 3.
        MqttMsgHandler.getInstance().registerMsgAction(3, mqttCloseAction);
        MqttMsgHandler.getInstance().registerMsgAction(6, mqttLiveDaemonAction);
        MqttMsgHandler.getInstance().registerMsgAction(18, mqttHungAction);

        // Status 1 or 2 plays at once. Status 5 shows a toast. Status 3 waits for the reconnect
        // event behind the interrupt view. Any other status closes the live with the form's
        // totals.
        int status = mLiveForm.getStatus();
        if(status == 1 || status == 2) {
            startPlayLive(status);
        } else {
            if (status == 5){
            //直播结束
                mView.showToastInfo(R.string.live_status_ended);
            }else if(status == 3){
            //重连超时
                MqttMsgHandler.getInstance().registerMsgAction(14, mqttLiveReconnectAction);
                mView.showInterruptView();
            }else{
            //普通的直播结束，没有重连中
                mView.liveClose(mLiveForm.getLikeNum(), mLiveForm.getCommentNum(), mLiveForm.getViewerNum(), mLiveForm.getEndTime() -
                        mLiveForm.getBeginTime());
            }
        }
    }

    /**
     * Status 1 selects the RTMP URL with DataSpec flag 1, and every other status selects the play
     * video URL. The source is set before prepare, and prepare runs before start.
     */
    private void startPlayLive(int status){
        String url;
        DataSpec dataSpec;
        if(status == 1){
            dataSpec = new DataSpec(mLiveForm.getPlayUrlRtmp(), 1);
        }else{
            url = mLiveForm.getPlayVideoUrl();
            dataSpec = new DataSpec(url);
        }
        mQuPlayerExt.setDataSource(dataSpec);
        mQuPlayerExt.prepare();
        mQuPlayerExt.start();
    }

    //播放中断处理
    private static final int MESSAGE_SHOW_INTERRUPT = 1;
    /**
     * Bound to the main looper, so the view calls inside run on the UI thread. It shows the
     * interrupt only while not stopped, only for status 1 and only if not already showing.
     */
    private Handler mInterruptHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case MESSAGE_SHOW_INTERRUPT:
                    if(!stopInterruptProcess && getLiveStatus() == 1 && !isInterrupting){
                        mView.showInterruptView();
                        mLivePlayPauseModel.livePlayPause(generatePlayPauseBean(), null);
                        isInterrupting = true;
                    }
                    break;
            }
        }
    };

    @Override
    public boolean isAllowIgnorePlay() {
        // Always false here.
        return false;
    }

    @Override
    public void playBufferChange(int playBufferFlag) {
        //为零时延迟显示中断提示，否则隐藏中断提示
        if(playBufferFlag == 0){
            stopInterruptProcess = false;
            if(!mInterruptHandler.hasMessages(MESSAGE_SHOW_INTERRUPT)){
                mInterruptHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_INTERRUPT,3000);
            }
        }else{
            hideInterrupt();
        }
    }

    /**
     * Clears both flags' effects: further show messages are ignored until a zero buffer flag
     * resets stopInterruptProcess.
     */
    private void hideInterrupt(){
        stopInterruptProcess = true;
        if(mInterruptHandler != null){
            mInterruptHandler.removeMessages(MESSAGE_SHOW_INTERRUPT);
        }
        mView.hideInterruptView();
        isInterrupting = false;
    }

    @Override
    public int getLiveStatus() {
        // A missing form reads as status 2, which the interrupt handler treats as not live.
        return mLiveForm == null ? 2 : mLiveForm.getStatus();
    }

    @Override
    public void onStop() {
        if(mInterruptHandler != null){
            mInterruptHandler.removeMessages(MESSAGE_SHOW_INTERRUPT);
            stopInterruptProcess = true;
            isInterrupting = false;
        }
        if(mJoinLiveLoader != null){
            mJoinLiveLoader.cancel();
        }
        MqttMsgHandler.getInstance().unregisterMsgAction(3);
        MqttMsgHandler.getInstance().unregisterMsgAction(6);
        MqttMsgHandler.getInstance().unregisterMsgAction(18);
        MqttMsgHandler.getInstance().unregisterMsgAction(14);
    }
}
