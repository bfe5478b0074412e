/*
 * Dagger Factory supplying LiveThemeRecordView from LiveThemeRecordModule, with create() as a
 * static way to build it from a module.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.ui.record.LiveThemeRecordView;

import dagger.internal.Factory;

public final class LiveThemeRecordModule_ProvideLiveThemeRecordViewFactory implements Factory<LiveThemeRecordView> {
    private final LiveThemeRecordModule module;

    public LiveThemeRecordModule_ProvideLiveThemeRecordViewFactory(LiveThemeRecordModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public LiveThemeRecordView get() {
        // Nothing is cached: each get() calls the module again, and a null result throws
        // NullPointerException so a missing view fails at injection.
        LiveThemeRecordView provided = module.provideLiveThemeRecordView();
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<LiveThemeRecordView> create(LiveThemeRecordModule module) {
        return new LiveThemeRecordModule_ProvideLiveThemeRecordViewFactory(module);
    }
}
