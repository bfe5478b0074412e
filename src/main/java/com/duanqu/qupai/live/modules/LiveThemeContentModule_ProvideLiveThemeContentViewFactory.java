/*
 * Dagger Factory giving out the LiveThemeContentView produced by LiveThemeContentModule; create()
 * is a static shorthand for the constructor.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.ui.live.LiveThemeContentView;

import dagger.internal.Factory;

public final class LiveThemeContentModule_ProvideLiveThemeContentViewFactory implements Factory<LiveThemeContentView> {
    private final LiveThemeContentModule module;

    public LiveThemeContentModule_ProvideLiveThemeContentViewFactory(LiveThemeContentModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public LiveThemeContentView get() {
        // Each get() calls the module afresh and caches nothing; a null view throws
        // NullPointerException, so the failure shows at injection time.
        LiveThemeContentView provided = module.provideLiveThemeContentView();
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<LiveThemeContentView> create(LiveThemeContentModule module) {
        return new LiveThemeContentModule_ProvideLiveThemeContentViewFactory(module);
    }
}
