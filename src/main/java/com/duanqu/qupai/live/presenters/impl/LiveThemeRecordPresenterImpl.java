/*
 * Asks the server to change a live's theme. The style type is mapped to a key through
 * LiveStyleKeyUtil, and a request is sent only when a key comes back. The loader is created on
 * first use, and both callbacks of liveStyleListener are empty, so the view hears nothing about
 * the outcome.
 */
package com.duanqu.qupai.live.presenters.impl;

import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.LiveThemeLoader;
import com.duanqu.qupai.live.presenters.LiveThemeRecordPresenter;
import com.duanqu.qupai.live.ui.record.LiveThemeRecordView;
import com.duanqu.qupai.live.utils.LiveStyleKeyUtil;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;

import java.util.ArrayList;
import java.util.List;

public class LiveThemeRecordPresenterImpl implements LiveThemeRecordPresenter{
    private LiveThemeRecordView mView;
    private LiveThemeLoader mLiveThemeLoader;

    /**
     * Both callbacks are empty, so neither success nor failure reaches the view.
     */
    LoadListener liveStyleListener = new LoadListener() {
        @Override
        public void onLoadEnd(Object obj, int type, DataLoader.LoadType loadtype) {

        }

        @Override
        public void onLoadError(int resultcode, Object obj, DataLoader.LoadType loadtype) {

        }
    };

    public LiveThemeRecordPresenterImpl(LiveThemeRecordView view){
        mView = view;
    }

    @Override
    public void changeTheme(TokenClient client, int styleType, long liveId) {
        String styleKey = LiveStyleKeyUtil.getThemeKey(styleType);
        // A style type with no key returns without creating a loader or sending anything.
        if (styleKey != null){
            // Built once from the first client's context and reused for later changes.
            if (mLiveThemeLoader == null) {
                mLiveThemeLoader = new LiveThemeLoader(client, LiveHttpConfig.getInstance(client.getContext()));
            }
            // Positional parameters: the live id first, then the style key, so their order must
            // stay as it is.
            List<Object> params = new ArrayList<>();
            params.add(liveId);
            params.add(styleKey);
            mLiveThemeLoader.init(liveStyleListener, null, params);
            mLiveThemeLoader.loadData();
        }
    }
}
