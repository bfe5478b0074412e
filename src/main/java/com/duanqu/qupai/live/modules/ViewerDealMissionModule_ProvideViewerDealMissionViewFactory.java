/*
 * Dagger Factory supplying a LiveMissionAdapterView through
 * ViewerDealMissionModule.provideViewerDealMissionView, the same view type that
 * AnchorDealMissionModule's factory provides.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.ui.adapter.LiveMissionAdapterView;

import dagger.internal.Factory;

public final class ViewerDealMissionModule_ProvideViewerDealMissionViewFactory implements Factory<LiveMissionAdapterView> {
    private final ViewerDealMissionModule module;

    public ViewerDealMissionModule_ProvideViewerDealMissionViewFactory(ViewerDealMissionModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public LiveMissionAdapterView get() {
        // Each get() calls the module again with nothing cached; a null view is rejected with a
        // NullPointerException.
        LiveMissionAdapterView provided = module.provideViewerDealMissionView();
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<LiveMissionAdapterView> create(ViewerDealMissionModule module) {
        return new ViewerDealMissionModule_ProvideViewerDealMissionViewFactory(module);
    }
}
