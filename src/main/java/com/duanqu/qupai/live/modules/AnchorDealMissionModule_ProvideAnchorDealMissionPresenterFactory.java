/*
 * Supplies an AnchorDealMissionPresenter on each get() by fetching a LiveMissionAdapterView from
 * its provider and passing it to the module's provide method. The module and view provider are
 * fixed at construction, and the static create method builds the factory.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.presenters.AnchorDealMissionPresenter;
import com.duanqu.qupai.live.ui.adapter.LiveMissionAdapterView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnchorDealMissionModule_ProvideAnchorDealMissionPresenterFactory implements Factory<AnchorDealMissionPresenter> {
    private final AnchorDealMissionModule module;

    private final Provider<LiveMissionAdapterView> viewProvider;

    public AnchorDealMissionModule_ProvideAnchorDealMissionPresenterFactory(AnchorDealMissionModule module, Provider<LiveMissionAdapterView> viewProvider) {
        // These asserts run only when assertions are enabled; otherwise a null argument passes and
        // fails later in get().
        assert module != null;
        this.module = module;
        assert viewProvider != null;
        this.viewProvider = viewProvider;
    }

    @Override
    public AnchorDealMissionPresenter get() {
        // The view is requested on every call, so whether it is shared depends on the scope of
        // viewProvider.
        AnchorDealMissionPresenter provided = module.provideAnchorDealMissionPresenter(viewProvider.get());
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<AnchorDealMissionPresenter> create(AnchorDealMissionModule module, Provider<LiveMissionAdapterView> viewProvider) {
        return new AnchorDealMissionModule_ProvideAnchorDealMissionPresenterFactory(module, viewProvider);
    }
}
