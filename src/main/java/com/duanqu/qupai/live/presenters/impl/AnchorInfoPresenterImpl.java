/*
 * Loads an anchor's profile header, follows or unfollows the anchor, and reports a live room. Each
 * request goes through a loader that is created on first use, reused afterwards, and
 * re-initialised with the id passed in. The report request also carries a cover file. Results
 * become toasts and follow-button states on the AnchorInfoView. onStop cancels the profile, follow
 * and report loaders.
 */
package com.duanqu.qupai.live.presenters.impl;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.ProfileHeaderForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.FollowCancelLoader;
import com.duanqu.qupai.live.dao.http.loader.FollowLoader;
import com.duanqu.qupai.live.dao.http.loader.ProfileHeaderInfoLoader;
import com.duanqu.qupai.live.dao.http.loader.ReportLiveLoader;
import com.duanqu.qupai.live.presenters.AnchorInfoPresenter;
import com.duanqu.qupai.live.ui.dialog.AnchorInfoView;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnchorInfoPresenterImpl implements AnchorInfoPresenter {

    private ReportLiveLoader mReportLoader;

    private FollowCancelLoader mCancelLoader;

    private FollowLoader mFollowLoader;

    private ProfileHeaderInfoLoader mProfileHeaderInfoLoader;

    /**
     * Receives every result of these requests; it is only null-checked when a profile arrives.
     */
    private AnchorInfoView mView;

    public AnchorInfoPresenterImpl(AnchorInfoView view){
        mView = view;
    }


    @Override
    public void loadAnchorInfo(TokenClient tokenClient,long anchorId) {
        // The loader is reused, but init runs on every call so that the request carries the
        // current anchorId.
        if (mProfileHeaderInfoLoader == null) {
            mProfileHeaderInfoLoader = new ProfileHeaderInfoLoader(tokenClient, LiveHttpConfig.getInstance(tokenClient.getContext()));
        }

        List<Object> list = new ArrayList<Object>();
        list.add(anchorId);

        mProfileHeaderInfoLoader.init(mUserLoadListener, null, list);
        mProfileHeaderInfoLoader.loadData();
    }

    @Override
    public void follow(TokenClient tokenClient,long mid) {
        // The loader is built only on the first call and re-initialised on every call, so each
        // request carries the current mid.
        if(mFollowLoader == null){
            mFollowLoader = new FollowLoader(tokenClient, LiveHttpConfig.getInstance(tokenClient.getContext()));
        }

        List<Object> list = new ArrayList<Object>();
        list.add(mid);

        mFollowLoader.init(mFollowListener, null,list);
        mFollowLoader.loadData();
    }

    @Override
    public void followCancel(TokenClient tokenClient,long mid) {
        // Same pattern as follow: each request carries the current mid.
        if(mCancelLoader == null){
            mCancelLoader = new FollowCancelLoader(tokenClient, LiveHttpConfig.getInstance(tokenClient.getContext()));
        }
        List<Object> list = new ArrayList<Object>();
        list.add(mid);
        mCancelLoader.init(cancelListener,null,list);
        mCancelLoader.loadData();
    }

    @Override
    public void report(TokenClient tokenClient,long roomId,File cover){
        // The room id is the request parameter, and the cover file is passed alongside it through
        // initRequest.
        if(mReportLoader == null){
            mReportLoader = new ReportLiveLoader(tokenClient, LiveHttpConfig.getInstance(tokenClient.getContext()));
        }

        List<Object> list = new ArrayList<Object>();
        list.add(roomId);

        mReportLoader.initRequest(mReportListener,null,list,cover);
        mReportLoader.loadData();
    }

    @Override
    public void onStop() {

        if (mFollowLoader != null) {
            mFollowLoader.cancel(true);
        }

        if (mReportLoader != null) {
            mReportLoader.cancel(true);
        }


        if(mProfileHeaderInfoLoader != null){
            mProfileHeaderInfoLoader.cancel(true);
        }
    }

    /**
     * A 200 state code means the follow succeeded and the button switches to followed. A 20505
     * code, whether as a state or an error code, shows the is_own message. Any other result counts
     * as a failure, and each outcome other than 200 resets the button to not followed.
     */
    LoadListener mFollowListener=new LoadListener(){

        @Override
        public void onLoadEnd(Object data, int statecode,DataLoader.LoadType operation) {
            if(statecode == 200){
                mView.showToastInfo(R.string.follow_live_success);
                mView.changeFollowButtonStyle(true);
            }else if(statecode == 20505){
                mView.showToastInfo(R.string.is_own);
                mView.changeFollowButtonStyle(false);
            }else{
                mView.showToastInfo(R.string.follow_live_fail);
                mView.changeFollowButtonStyle(false);
            }
        }

        @Override
        public void onLoadError(int errorCode, Object errorData,DataLoader.LoadType operation) {
            if(errorCode == 20505){
                mView.showToastInfo(R.string.is_own);
                mView.changeFollowButtonStyle(false);
            }else{
                mView.showToastInfo(R.string.follow_live_fail);
                mView.changeFollowButtonStyle(false);
            }
        }
    };


    /**
     * Only a 200 result updates the UI on success. On error, the button goes back to followed,
     * because the unfollow did not take effect.
     */
    private LoadListener cancelListener=new LoadListener(){

        @Override
        public void onLoadEnd(Object data, int stateCode,DataLoader.LoadType operation) {
            if(stateCode == 200){
                mView.showToastInfo(R.string.follow_live_cancel);
                mView.changeFollowButtonStyle(false);
            }

        }

        @Override
        public void onLoadError(int errorCode, Object errorData,DataLoader.LoadType operation) {
            mView.showToastInfo(R.string.follow_live_fail);
            mView.changeFollowButtonStyle(true);
        }
    };

    /**
     * The outcome is shown only as a toast, and the state code is not checked.
     */
    LoadListener mReportListener=new LoadListener(){

        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            mView.showToastInfo(R.string.live_report_success);

        }

        @Override
        public void onLoadError(int errorCode, Object errorData, DataLoader.LoadType operation) {
            mView.showToastInfo(R.string.live_report_fail);
        }
    };


    /**
     * Casts the data to ProfileHeaderForm and hands it to the view. Null data or a null view is
     * ignored, and errors change nothing on screen.
     */
    LoadListener mUserLoadListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object data, int operationCode, DataLoader.LoadType type) {

            // 获取成功
            if (mView != null) {

                if(data != null){
                    ProfileHeaderForm headerForm = (ProfileHeaderForm)data;
                    mView.showAnchorInfo(headerForm);
                }
            }
        }

        @Override
        public void onLoadError(int errorCode, Object errorData, DataLoader.LoadType type) {


        }
    };


}
