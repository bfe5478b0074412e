/*
 * Drives an anchor's mission actions (accept, complete and ignore). Each action sends one loader
 * request, and the results flow back into the mission adapter and the row views. The boolean tag
 * marks a mission as in progress. A successful accept or a row shown in state 1 sets it, and a
 * successful complete clears it. While it is set, any new accept is refused with an error dialog.
 * Accept and complete requests, and ignore requests once confirmed, first wait for the
 * TokenClient's token manager by registering a callback on the hosting BaseActivity. One QPTimer
 * counts down the completion window of the row in state 1, and onStop cancels the pending loaders
 * and that timer.
 */
package com.duanqu.qupai.live.presenters.impl;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.LiveMissionForm;
import com.duanqu.qupai.live.dao.bean.MissionDataForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.AnchorAcceptMissionLoader;
import com.duanqu.qupai.live.dao.http.loader.AnchorCompleteMissionLoader;
import com.duanqu.qupai.live.dao.http.loader.AnchorIgnoreMissionLoader;
import com.duanqu.qupai.live.presenters.AnchorDealMissionPresenter;
import com.duanqu.qupai.live.ui.adapter.LiveAnchorMissionAdapter;
import com.duanqu.qupai.live.ui.adapter.LiveMissionAdapterView;
import com.duanqu.qupai.live.ui.adapter.MissionAnchorListIntermediary;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.dialog.MessageDialog;
import com.duanqu.qupai.live.ui.dialog.MessageSingleDialog;
import com.duanqu.qupai.live.ui.dialog.MissionGuideDialog;
import com.duanqu.qupai.live.utils.LiveAppGlobalSetting;
import com.duanqu.qupai.live.utils.QPTimer;
import com.duanqu.qupai.live.widget.CustomTextView;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.widget.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class AnchorDealMissionPresenterImpl implements AnchorDealMissionPresenter {
    private static final String TAG = AnchorDealMissionPresenterImpl.class.getSimpleName();
    /**
     * Milliseconds per second: the timer tick, and the divisor that turns millisecond countdowns
     * into whole seconds for display.
     */
    private static final long ONE_SECOND = 1000;

    /**
     * Each request builds a new loader into these fields, replacing the previous one, so that
     * onStop can cancel the latest request in flight.
     */
    private AnchorAcceptMissionLoader acceptMissionLoader ;
    private AnchorCompleteMissionLoader completeMissionLoader ;
    private AnchorIgnoreMissionLoader ignoreMissionLoader ;

    private LiveMissionAdapterView mAdapter;

    private Context mContext;


    /**
     * Only one countdown runs at a time. showStates stops any running timer before creating a new
     * one, and the timer stops and clears this field itself when it reaches zero.
     */
    private QPTimer stateTimer;

    /**
     * True while the anchor has an accepted mission that is not yet completed; acceptMission
     * refuses new accepts while it holds.
     */
    private boolean tag = false;

    /**
     * The mission last passed to ignoreMission; on success, ignoreListener hands it to the list
     * adapter.
     */
    private LiveMissionForm missionForm;

    private MessageDialog mIgnoreDialog;

    private MessageSingleDialog mErrorDialog;

    /**
     * Passed to adapter.updateMission after a successful accept. For the MissionDataForm overload
     * it is a fresh form that carries only the mission id.
     */
    private LiveMissionForm acceptForm;

    /**
     * The list row whose status an accept set to 1; a failed accept puts it back to 0.
     */
    private MissionDataForm acceptDataForm;

    /**
     * Set by completeMission and passed to the list adapter when the complete request succeeds.
     */
    private LiveMissionForm completeForm;


    /**
     * The context is later cast to BaseActivity for token callbacks and fragment dialogs, so it
     * must be one.
     */
    public AnchorDealMissionPresenterImpl(LiveMissionAdapterView adapter, Context context) {
        mAdapter = adapter;
        mContext = context;
    }


    @Override
    public void onStop() {

        if(acceptMissionLoader != null){
            acceptMissionLoader.cancel(true);
        }

        if(completeMissionLoader != null){
            completeMissionLoader.cancel(true);
        }

        if(ignoreMissionLoader != null){
            ignoreMissionLoader.cancel();
        }

        // Stopping the timer ends the per-second callbacks that keep writing into the row view.
        if(stateTimer != null){
            stateTimer.stopTimer();
        }
    }

    @Override
    public void acceptMission(TokenClient tokenClient, LiveMissionForm missionForm ,View view) {
        // Only one mission can be in progress. While one is accepted and not completed, no request
        // is sent and the anchor sees an error dialog instead.
        if(tag){
            showErrorDialog(R.string.toast_please_complete_mission);
        }else{
            // State is set to 1 before the request is sent; a failed accept sets it back to 0.
            missionForm.setState(1);
            acceptForm = missionForm;
            initAcceptMissionLoader(tokenClient,missionForm.getId());
        }
    }

    @Override
    public void acceptMission(TokenClient tokenClient, MissionDataForm missionForm, View view) {
        if(tag){
            showErrorDialog(R.string.toast_please_complete_mission);
        }else{
            // The adapter update takes a LiveMissionForm, so one is built here carrying only this
            // mission's id.
            LiveMissionForm tempForm = new LiveMissionForm();
            tempForm.setId(missionForm.getMissionForm().getId());
            acceptForm = tempForm;
            // Status becomes 1 before the request is sent; onLoadError sets it back to 0.
            missionForm.getMissionForm().setStatus(1);
            acceptDataForm = missionForm;
            initAcceptMissionLoader(tokenClient, missionForm.getMissionForm().getId());
        }
    }


    /**
     * If the token manager is still null, the activity calls back once it becomes available and
     * the request goes out then. Otherwise the request is sent at once.
     */
    public void initAcceptMissionLoader(final TokenClient tokenClient,final int id){
        if (tokenClient.getTokenManager() == null) {
            ((BaseActivity) mContext).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {

                    initAcceptLiveMissionLoader(tokenClient, id);
                }
            });
        } else {
            initAcceptLiveMissionLoader(tokenClient,id);
        }
    }

    /**
     * The mission id is the loader's only request parameter. The new loader is stored so that
     * onStop can cancel it.
     */
    public void initAcceptLiveMissionLoader(TokenClient tokenClient,int id) {

        List<Object> list = new ArrayList<>();
        list.add( id );

        acceptMissionLoader = new AnchorAcceptMissionLoader(tokenClient, LiveHttpConfig.getInstance(tokenClient.getContext()));
        acceptMissionLoader.init(acceptListener,null,list );
        acceptMissionLoader.loadData();
    }

        /**
         * A success marks a mission as in progress. Only a MissionAnchorListIntermediary adapter
         * gets the accepted row refreshed; other adapters see no UI change here.
         */
        LoadListener acceptListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
            Log.d(TAG, "====== \u63a5\u53d7\u4efb\u52a1\u6210\u529f ======");

            tag = true;
            if(mAdapter instanceof MissionAnchorListIntermediary){
                mAdapter.updateMission(acceptForm);
            }
        }

        @Override
        public void onLoadError(int errorCode, Object errorData, DataLoader.LoadType operation) {
            Log.d(TAG, "====== \u63a5\u53d7\u4efb\u52a1\u5931\u8d25 ======"+errorCode);
            // The mission was not accepted, so it can be accepted again.
            if (acceptDataForm != null) {
                acceptDataForm.getMissionForm().setStatus(0);
            } else {
                acceptForm.setState(0);
            }
        }
    };

        /**
         * Lets the caller override the in-progress flag that gates acceptMission.
         */
        @Override
    public void setTag(boolean tag) {
        this.tag = tag;
    }

    /**
     * Renders one list row from the mission's status. Status 0 shows the remaining wait time and
     * the accept label. Statuses 2 and 6 hide the time and show a fixed label. Status 1 starts a
     * per-second countdown to completion. Any other status leaves the row unchanged.
     */
    @Override
    public void showStates(final TokenClient tokenClient, final MissionDataForm missionForm, final View view,final long time) {

        EmojiconTextView mTime = (EmojiconTextView)view.findViewById(R.id.missionTime);
        CustomTextView mAccept = (CustomTextView)view.findViewById(R.id.acceptMission);

        // 可接受
        int state = missionForm.getMissionForm().getStatus();
        if(state == 0){
            // expireTime is in milliseconds and is shown in whole seconds by integer division. For
            // example, 90000 displays as "90" and 1500 as "1".
            mTime.setText(String.format(mContext.getResources().
                            getString(R.string.mission_wait),
                    String.valueOf(missionForm.getMissionForm().getExpireTime() / ONE_SECOND)));
            mAccept.setTextComment(R.string.accept_mission);
            mTime.setVisibility(View.VISIBLE);
        }
        // 直播中
        else if(state == 2){
            mTime.setVisibility(View.GONE);
            mAccept.setTextComment(R.string.live_mission_living);
        }
        // 已过期
        else if(state == 6){
            mTime.setVisibility(View.GONE);
            mAccept.setTextComment(R.string.live_mission_state_expire);
        }
        // 可完成
        else if(state == 1){
            mTime.setVisibility(View.GONE);
            // A row found in state 1 means a mission is already accepted, so further accepts are
            // blocked from here on.
            tag = true;
            if (stateTimer != null) {
                stateTimer.stopTimer();
            }

            // time is in milliseconds: 45000 shows 45 seconds left, while zero or less shows the
            // expired label at once.
            if(time > 0){
                mAccept.setTextComment(R.string.complete_mission , String.valueOf(time / ONE_SECOND));
            }else{
                mAccept.setTextComment(R.string.live_mission_state_expire);
            }

            // The listener keeps its own copy of the remaining time, starting from the time
            // argument, and updates it on each tick.
            stateTimer = new QPTimer(ONE_SECOND, true, new QPTimer.QPTimerListener() {
                long mTime = time;
                @Override
                public void onTimer(QPTimer timer) {

                    // Each tick takes one second off and writes the remainder back into the form,
                    // so the stored expire time stays in step with what is displayed.
                    mTime -= ONE_SECOND;
                    missionForm.getMissionForm().setExpireTime(mTime);

                    if(mTime <= 0){
                        // The view may since have been bound to another mission, so it is only
                        // written while its tag still holds this mission's id. The tag must be an
                        // Integer, or the unboxing cast fails.
                        if((int)(view.getTag()) == missionForm.getMissionForm().getId()){
                            mAccept.setTextComment(R.string.live_mission_state_expire);
                        }
                        // When time runs out, the mission becomes state 6 whether or not the view
                        // still shows it. The timer then stops and clears itself.
                        missionForm.getMissionForm().setStatus(6);
                        stateTimer.stopTimer();
                        stateTimer = null;
                    }else{
                        if((int)(view.getTag()) == missionForm.getMissionForm().getId()){
                            mAccept.setTextComment(R.string.complete_mission,String.valueOf(mTime / ONE_SECOND));
                        }
                    }
                }
            });
            stateTimer.startTimer();
        }
    }

    /**
     * Single-view variant in which the passed view is itself the CustomTextView button. Its tag is
     * set to the mission id so that the countdown can check it still shows this mission. States 0,
     * 6 and 1 are handled, and state 1 runs the same countdown, storing the remainder as
     * completeWaitTime.
     */
    @Override
    public void showStates(final TokenClient tokenClient, final LiveMissionForm missionForm, final View view, final long time) {
        view.setTag(missionForm.getId());

        if(missionForm.getState() == 0){
         ((CustomTextView)view).setTextValue(R.string.accept_mission);
        }else if(missionForm.getState() == 6){
            ((CustomTextView)view).setTextValue(R.string.live_mission_state_expire);
        }else if(missionForm.getState() == 1){
            tag = true;
            if (stateTimer != null) {
                stateTimer.stopTimer();
            }

            if(time > 0){
                ((CustomTextView)view).setTextValue(R.string.complete_mission , String.valueOf(time / ONE_SECOND));
            }else{
                ((CustomTextView)view).setTextValue(R.string.live_mission_state_expire);
            }

            stateTimer = new QPTimer(ONE_SECOND, true, new QPTimer.QPTimerListener() {
                long mTime = time;
                @Override
                public void onTimer(QPTimer timer) {

                    mTime -= ONE_SECOND;
                    missionForm.setCompleteWaitTime(mTime);

                    if(mTime <= 0){
                        if((int)(view.getTag()) == missionForm.getId()){
                            ((CustomTextView)view).setTextValue(R.string.live_mission_state_expire);
                        }
                        missionForm.setState(6);
                        stateTimer.stopTimer();
                        stateTimer = null;

                        // On expiry, the state-6 guide dialog appears only while the saved global
                        // flag is still true, which is the default. It is skipped while the
                        // adapter's bottom dialog is open. Once shown, the flag is saved as false
                        // so it does not appear again.
                        boolean isDialogShow = false;
                        if(mAdapter != null){
                            if(mAdapter instanceof LiveAnchorMissionAdapter){
                               isDialogShow =  ((LiveAnchorMissionAdapter)mAdapter).isBottomDialogShow();
                            }
                        }
                        LiveAppGlobalSetting setting = new LiveAppGlobalSetting(mContext);
                        if(setting.getBooleanGlobalItem("com.duanqu.qiupai.live.first_finish",true)&& !isDialogShow){
                            showGuideDialog(6);
                            setting.saveGlobalConfigItem("com.duanqu.qiupai.live.first_finish",false);
                        }

                    }else{
                        if((int)(view.getTag()) == missionForm.getId()){
                            ((CustomTextView)view).setTextValue(R.string.complete_mission,String.valueOf(mTime / ONE_SECOND));
                        }
                    }
                }
            });
            stateTimer.startTimer();
        }
    }


    /**
     * Records the mission for the success callback, then sends the complete request, waiting for
     * the token manager first if it is not yet available. No in-progress check is made here.
     */
    @Override
    public void completeMission(final TokenClient tokenClient, final LiveMissionForm mission) {

        completeForm = mission;
        if (tokenClient.getTokenManager() == null) {
            ((BaseActivity) mContext).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {

                    completeLiveMission(tokenClient, mission);
                }
            });
        } else {
            completeLiveMission(tokenClient,mission);
        }

    }


    /**
     * As with accept, the mission id is the only request parameter, and the loader is kept for
     * onStop.
     */
    public void completeLiveMission(TokenClient tokenClient, LiveMissionForm mission) {

        List<Object> list = new ArrayList<>();
        list.add(mission.getId() );

        completeMissionLoader = new AnchorCompleteMissionLoader(tokenClient, LiveHttpConfig.getInstance(tokenClient.getContext()));
        completeMissionLoader.init(completeListener, null, list);
        completeMissionLoader.loadData();

    }

        /**
         * A success clears the in-progress flag, which allows a new accept, and refreshes the row
         * for the list adapter. A failure only logs, so the flag stays set.
         */
        LoadListener completeListener = new LoadListener() {
            @Override
            public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
                Log.d(TAG, "====== \u4efb\u52a1\u5b8c\u6210 ======");

                tag = false;
                if(mAdapter instanceof MissionAnchorListIntermediary){
                    mAdapter.updateMission(completeForm);
                }
            }

            @Override
            public void onLoadError(int errorCode, Object errorData, DataLoader.LoadType operation) {
                Log.d(TAG, "====== \u4efb\u52a1\u5931\u8d25 ======"+errorCode);
            }
        };


        /**
         * Only missions in state 0 can be ignored; any other state returns without a request. With
         * needDialog, the request waits for the anchor to confirm.
         */
        @Override
        public void ignoreMission(final TokenClient tokenClient, final LiveMissionForm mission ,boolean needDialog) {
            missionForm = mission;

            if(missionForm.getState() == 0){
                if(needDialog){
                    showIgnoreDialog(tokenClient,mission);
                }else{
                    initIgnoreMissionLoader(tokenClient,mission);
                }
            }
        }


    public void initIgnoreMissionLoader(final TokenClient tokenClient,final LiveMissionForm mission){

        if (tokenClient.getTokenManager() == null) {
            ((BaseActivity) mContext).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {

                    initIgnoreLiveMissionLoader(tokenClient, mission);
                }
            });
        } else {
            initIgnoreLiveMissionLoader(tokenClient,mission);
        }

    }

    public void initIgnoreLiveMissionLoader(TokenClient tokenClient,LiveMissionForm mission) {

        List<Object> list = new ArrayList<>();
        list.add(mission.getId() );

        // Unlike the accept and complete loaders, this config is taken from the presenter's own
        // context rather than from the token client's.
        ignoreMissionLoader = new AnchorIgnoreMissionLoader(tokenClient,LiveHttpConfig.getInstance(mContext));
        ignoreMissionLoader.init(ignoreListener, null, list);
        ignoreMissionLoader.loadData();
    }

        /**
         * On success, the list adapter refreshes the ignored row, while a LiveAnchorMissionAdapter
         * moves on to its next mission. A failure only logs.
         */
        LoadListener ignoreListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
            Log.d(TAG, "====== \u5ffd\u7565\u6210\u529f ======");

            if(mAdapter instanceof MissionAnchorListIntermediary){
                mAdapter.updateMission(missionForm);
            }else if(mAdapter instanceof LiveAnchorMissionAdapter){
                ((LiveAnchorMissionAdapter)mAdapter).showNextMission();
            }

        }

        @Override
        public void onLoadError(int errorCode, Object errorData, DataLoader.LoadType operation) {
            Log.d(TAG, "====== \u5ffd\u7565\u5931\u8d25 ======"+errorCode);
        }
    };

        /**
         * The positive button sends the ignore request (deferred through the token check) and
         * dismisses the dialog. The negative button only dismisses it. The isAdded check keeps an
         * already attached fragment from being shown twice.
         */
        private void showIgnoreDialog(final TokenClient tokenClient,final LiveMissionForm mission) {

        mIgnoreDialog = new MessageDialog.Builder()
                .setMessage(mContext.getString(R.string.ignore_mission_dialog_text))
                .setNegativeText(mContext.getString(R.string.cancel))
                .setPositiveText(mContext.getString(R.string.ensure))
                .setPositiveButtonListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, int id) {
                        initIgnoreMissionLoader(tokenClient,mission);
                        mIgnoreDialog.dismiss();
                    }
                })
                .setNegativeButtonListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, int id) {
                        mIgnoreDialog.dismiss();
                    }
                })
                .build();
        if (!mIgnoreDialog.isAdded()) {
            mIgnoreDialog.show(((BaseActivity) mContext).getSupportFragmentManager(), "showPriceRaiseDialog");
        }
    }

    /**
     * Shows the guide dialog for the given mission state through the activity's support fragment
     * manager.
     */
    private void showGuideDialog(int state){

        MissionGuideDialog dialog = MissionGuideDialog.newInstance(state);
        dialog.show(((BaseActivity) mContext).getSupportFragmentManager(), "MissionGuideDialog");


    }


    /**
     * One-button message dialog showing the given string resource. Its button only dismisses it.
     */
    private void showErrorDialog(int resId) {
        mErrorDialog = new MessageSingleDialog.Builder()
                .setMessage(mContext.getString(resId))
                .setPositiveText(mContext.getString(R.string.ensure))
                .setPositiveButtonListener(new MessageSingleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v, int id) {
                        mErrorDialog.dismiss();
                    }
                })
                .build();

        if (!mErrorDialog.isAdded()) {
            mErrorDialog.show(((BaseActivity)mContext).getSupportFragmentManager(), "showErrorDialog");
        }
    }

}
