/*
 * Viewer-side counterpart of AnchorDealMissionModule: stores the adapter view and Context and
 * returns the view unchanged. Each request creates a new ViewerDealMissionPresenterImpl from the
 * view passed in and the stored context.
 */
package com.duanqu.qupai.live.modules;

import android.content.Context;

import com.duanqu.qupai.live.presenters.ViewerDealMissionPresenter;
import com.duanqu.qupai.live.presenters.impl.ViewerDealMissionPresenterImpl;
import com.duanqu.qupai.live.ui.adapter.LiveMissionAdapterView;

public class ViewerDealMissionModule {
    private LiveMissionAdapterView mAdapter;
    private Context mContext;

    public ViewerDealMissionModule(LiveMissionAdapterView helper, Context context) {
        mAdapter = helper;
        mContext = context;
    }

    public LiveMissionAdapterView provideViewerDealMissionView() {
        return mAdapter;
    }

    public ViewerDealMissionPresenter provideViewerDealMissionPresenter(LiveMissionAdapterView view) {
        return new ViewerDealMissionPresenterImpl(view, mContext);
    }
}
