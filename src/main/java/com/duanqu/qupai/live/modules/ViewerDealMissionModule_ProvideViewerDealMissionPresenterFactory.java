/*
 * Dagger Factory for ViewerDealMissionPresenter: get() takes a LiveMissionAdapterView from
 * viewProvider and passes it to ViewerDealMissionModule, returning the presenter the module
 * builds.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.presenters.ViewerDealMissionPresenter;
import com.duanqu.qupai.live.ui.adapter.LiveMissionAdapterView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ViewerDealMissionModule_ProvideViewerDealMissionPresenterFactory implements Factory<ViewerDealMissionPresenter> {
    private final ViewerDealMissionModule module;

    private final Provider<LiveMissionAdapterView> viewProvider;

    public ViewerDealMissionModule_ProvideViewerDealMissionPresenterFactory(ViewerDealMissionModule module, Provider<LiveMissionAdapterView> viewProvider) {
        // Both checks act only with assertions enabled; otherwise a null module or Provider fails
        // later, inside get().
        assert module != null;
        this.module = module;
        assert viewProvider != null;
        this.viewProvider = viewProvider;
    }

    @Override
    public ViewerDealMissionPresenter get() {
        // The view is fetched on every call before the module runs, so view sharing follows the
        // Provider's scope; a null presenter throws NullPointerException.
        ViewerDealMissionPresenter provided = module.provideViewerDealMissionPresenter(viewProvider.get());
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<ViewerDealMissionPresenter> create(ViewerDealMissionModule module, Provider<LiveMissionAdapterView> viewProvider) {
        return new ViewerDealMissionModule_ProvideViewerDealMissionPresenterFactory(module, viewProvider);
    }
}
