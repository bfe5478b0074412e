/*
 * Holds the theme play view. Each presenter request builds a new LiveThemePlayPresenterImpl using
 * the view passed to the provider rather than the stored one.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.presenters.LiveThemePlayPresenter;
import com.duanqu.qupai.live.presenters.impl.LiveThemePlayPresenterImpl;
import com.duanqu.qupai.live.ui.live.LiveThemePlayView;

public class LiveThemePlayModule {
    private LiveThemePlayView mView;

    public LiveThemePlayModule(LiveThemePlayView view) {
        mView = view;
    }

    public LiveThemePlayView provideLiveThemePlayView() {
        return mView;
    }

    public LiveThemePlayPresenter provideLiveThemePlayPresenter(LiveThemePlayView themePlayView) {
        return new LiveThemePlayPresenterImpl(themePlayView);
    }
}
