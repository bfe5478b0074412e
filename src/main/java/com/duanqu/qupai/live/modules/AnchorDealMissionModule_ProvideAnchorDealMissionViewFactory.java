/*
 * Dagger Factory that hands out the LiveMissionAdapterView built by AnchorDealMissionModule;
 * create() and the constructor only store the module, and each get() asks the module for a view.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.ui.adapter.LiveMissionAdapterView;

import dagger.internal.Factory;

public final class AnchorDealMissionModule_ProvideAnchorDealMissionViewFactory implements Factory<LiveMissionAdapterView> {
    private final AnchorDealMissionModule module;

    public AnchorDealMissionModule_ProvideAnchorDealMissionViewFactory(AnchorDealMissionModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public LiveMissionAdapterView get() {
        // The module is called on every get() and nothing is cached here; a null result becomes a
        // NullPointerException.
        LiveMissionAdapterView provided = module.provideAnchorDealMissionView();
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<LiveMissionAdapterView> create(AnchorDealMissionModule module) {
        return new AnchorDealMissionModule_ProvideAnchorDealMissionViewFactory(module);
    }
}
