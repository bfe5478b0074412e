/*
 * Holds the theme record view. Each presenter request builds a new LiveThemeRecordPresenterImpl
 * from the view argument rather than the stored field.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.presenters.LiveThemeRecordPresenter;
import com.duanqu.qupai.live.presenters.impl.LiveThemeRecordPresenterImpl;
import com.duanqu.qupai.live.ui.record.LiveThemeRecordView;

public class LiveThemeRecordModule {
    private LiveThemeRecordView mView;
    public LiveThemeRecordModule(LiveThemeRecordView view) {
        mView = view;
    }

    public LiveThemeRecordView provideLiveThemeRecordView() {
        return mView;
    }

    public LiveThemeRecordPresenter provideLiveThemeRecordPresenter(LiveThemeRecordView view) {
        return new LiveThemeRecordPresenterImpl(view);
    }
}
