/*
 * Dagger Factory for LiveThemeRecordPresenter: each get() pulls a LiveThemeRecordView from
 * viewProvider and passes it to LiveThemeRecordModule, returning the presenter it builds.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.presenters.LiveThemeRecordPresenter;
import com.duanqu.qupai.live.ui.record.LiveThemeRecordView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveThemeRecordModule_ProvideLiveThemeRecordPresenterFactory implements Factory<LiveThemeRecordPresenter> {
    private final LiveThemeRecordModule module;

    private final Provider<LiveThemeRecordView> viewProvider;

    public LiveThemeRecordModule_ProvideLiveThemeRecordPresenterFactory(LiveThemeRecordModule module, Provider<LiveThemeRecordView> viewProvider) {
        // These asserts act only when assertions are enabled, so otherwise a null argument
        // surfaces as a NullPointerException on the first get().
        assert module != null;
        this.module = module;
        assert viewProvider != null;
        this.viewProvider = viewProvider;
    }

    @Override
    public LiveThemeRecordPresenter get() {
        // viewProvider.get() runs on every call, so how views are shared follows that Provider's
        // scope; a null presenter throws NullPointerException.
        LiveThemeRecordPresenter provided = module.provideLiveThemeRecordPresenter(viewProvider.get());
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<LiveThemeRecordPresenter> create(LiveThemeRecordModule module, Provider<LiveThemeRecordView> viewProvider) {
        return new LiveThemeRecordModule_ProvideLiveThemeRecordPresenterFactory(module, viewProvider);
    }
}
