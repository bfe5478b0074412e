/*
 * Dagger Factory supplying LiveRecordView from LiveRecordModule; the module is fixed at
 * construction and queried on each get().
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.ui.record.LiveRecordView;

import dagger.internal.Factory;

public final class LiveRecordModule_ProvideLiveRecordViewFactory implements Factory<LiveRecordView> {
    private final LiveRecordModule module;

    public LiveRecordModule_ProvideLiveRecordViewFactory(LiveRecordModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public LiveRecordView get() {
        // No instance is kept here, so each call yields whatever the module returns; a null result
        // throws NullPointerException instead.
        LiveRecordView provided = module.provideLiveRecordView();
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<LiveRecordView> create(LiveRecordModule module) {
        return new LiveRecordModule_ProvideLiveRecordViewFactory(module);
    }
}
