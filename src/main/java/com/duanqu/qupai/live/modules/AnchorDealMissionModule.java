/*
 * Holds the mission adapter view and the Context it is built with and returns the view unchanged.
 * Each presenter request creates a new AnchorDealMissionPresenterImpl that pairs the view passed
 * in with the stored context.
 */
package com.duanqu.qupai.live.modules;

import android.content.Context;

import com.duanqu.qupai.live.presenters.AnchorDealMissionPresenter;
import com.duanqu.qupai.live.presenters.impl.AnchorDealMissionPresenterImpl;
import com.duanqu.qupai.live.ui.adapter.LiveMissionAdapterView;

public class AnchorDealMissionModule {
    private LiveMissionAdapterView mAdapter;
    private Context mContext;

    public AnchorDealMissionModule(LiveMissionAdapterView helper, Context context) {
        mAdapter = helper;
        mContext = context;
    }

    public LiveMissionAdapterView provideAnchorDealMissionView() {
        return mAdapter;
    }

    public AnchorDealMissionPresenter provideAnchorDealMissionPresenter(LiveMissionAdapterView view) {
        return new AnchorDealMissionPresenterImpl(view, mContext);
    }
}
