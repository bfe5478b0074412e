/*
 * Dagger Factory that returns the LiveThemePlayView made by LiveThemePlayModule; it holds only the
 * module and builds nothing itself.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.ui.live.LiveThemePlayView;

import dagger.internal.Factory;

public final class LiveThemePlayModule_ProvideLiveThemePlayViewFactory implements Factory<LiveThemePlayView> {
    private final LiveThemePlayModule module;

    public LiveThemePlayModule_ProvideLiveThemePlayViewFactory(LiveThemePlayModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public LiveThemePlayView get() {
        // The module is asked on every call; a null view is turned into a NullPointerException
        // rather than injected.
        LiveThemePlayView provided = module.provideLiveThemePlayView();
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<LiveThemePlayView> create(LiveThemePlayModule module) {
        return new LiveThemePlayModule_ProvideLiveThemePlayViewFactory(module);
    }
}
