/*
 * Holds the theme content view and a NewLiveForm. Each presenter request builds a new
 * LiveThemeContentPresenterImpl from the view passed in and the stored form.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.presenters.LiveThemeContentPresenter;
import com.duanqu.qupai.live.presenters.impl.LiveThemeContentPresenterImpl;
import com.duanqu.qupai.live.ui.live.LiveThemeContentView;

public class LiveThemeContentModule {
    private LiveThemeContentView mView;
    /**
     * Handed to every presenter this module creates.
     */
    private NewLiveForm mLiveForm;
    public LiveThemeContentModule(LiveThemeContentView view, NewLiveForm liveForm) {
        mView = view;
        mLiveForm = liveForm;
    }

    public LiveThemeContentView provideLiveThemeContentView() {
        return mView;
    }

    public LiveThemeContentPresenter provideLiveThemeContentPresenter(LiveThemeContentView view) {
        return new LiveThemeContentPresenterImpl(view, mLiveForm);
    }
}
