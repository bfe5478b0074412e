/*
 * Builds a LiveThemeContentPresenter by fetching the view from its provider and passing it to
 * LiveThemeContentModule, which adds its stored NewLiveForm. get() repeats this on every request,
 * so each call yields a new presenter. create() builds the factory from a module and a view
 * provider.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.presenters.LiveThemeContentPresenter;
import com.duanqu.qupai.live.ui.live.LiveThemeContentView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveThemeContentModule_ProvideLiveThemeContentPresenterFactory
        implements Factory<LiveThemeContentPresenter> {
    private final LiveThemeContentModule module;

    private final Provider<LiveThemeContentView> liveThemeViewProvider;

    public LiveThemeContentModule_ProvideLiveThemeContentPresenterFactory(
            LiveThemeContentModule module,
            Provider<LiveThemeContentView> liveThemeViewProvider) {
        // Checked only when assertions are enabled; otherwise a null fails later inside get().
        assert module != null;
        this.module = module;
        assert liveThemeViewProvider != null;
        this.liveThemeViewProvider = liveThemeViewProvider;
    }

    @Override
    public LiveThemeContentPresenter get() {
        LiveThemeContentPresenter provided =
                module.provideLiveThemeContentPresenter(liveThemeViewProvider.get());
        // A null from the module is turned into a NullPointerException instead of being returned.
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<LiveThemeContentPresenter> create(
            LiveThemeContentModule module, Provider<LiveThemeContentView> liveThemeViewProvider) {
        return new LiveThemeContentModule_ProvideLiveThemeContentPresenterFactory(
                module, liveThemeViewProvider);
    }
}
