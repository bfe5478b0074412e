/*
 * Dagger Factory for LiveThemePlayPresenter: get() takes a LiveThemePlayView from the injected
 * Provider and hands it to LiveThemePlayModule, which builds the presenter that is returned.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.presenters.LiveThemePlayPresenter;
import com.duanqu.qupai.live.ui.live.LiveThemePlayView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveThemePlayModule_ProvideLiveThemePlayPresenterFactory implements Factory<LiveThemePlayPresenter> {
    private final LiveThemePlayModule module;

    private final Provider<LiveThemePlayView> themePlayViewProvider;

    public LiveThemePlayModule_ProvideLiveThemePlayPresenterFactory(LiveThemePlayModule module, Provider<LiveThemePlayView> themePlayViewProvider) {
        // Checked only with assertions enabled; without them a null module or Provider fails
        // later, inside get().
        assert module != null;
        this.module = module;
        assert themePlayViewProvider != null;
        this.themePlayViewProvider = themePlayViewProvider;
    }

    @Override
    public LiveThemePlayPresenter get() {
        // The view is fetched before the module is called, once per get(), so sharing of views
        // follows that Provider's scope; a null presenter raises NullPointerException.
        LiveThemePlayPresenter provided = module.provideLiveThemePlayPresenter(themePlayViewProvider.get());
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<LiveThemePlayPresenter> create(LiveThemePlayModule module, Provider<LiveThemePlayView> themePlayViewProvider) {
        return new LiveThemePlayModule_ProvideLiveThemePlayPresenterFactory(module, themePlayViewProvider);
    }
}
