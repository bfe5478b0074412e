/*
 * Dagger Factory for AnchorInfoPresenter: each get() first pulls an AnchorInfoView from the
 * injected Provider, then passes it to AnchorInfoModule's provider method and returns the
 * presenter, refusing null.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.presenters.AnchorInfoPresenter;
import com.duanqu.qupai.live.ui.dialog.AnchorInfoView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnchorInfoModule_ProvideAnchorInfoPresenterFactory implements Factory<AnchorInfoPresenter> {
    private final AnchorInfoModule module;

    private final Provider<AnchorInfoView> anchorInfoViewProvider;

    public AnchorInfoModule_ProvideAnchorInfoPresenterFactory(AnchorInfoModule module, Provider<AnchorInfoView> anchorInfoViewProvider) {
        // These asserts run only when assertions are enabled; otherwise a null module or Provider
        // shows up later as a NullPointerException inside get().
        assert module != null;
        this.module = module;
        assert anchorInfoViewProvider != null;
        this.anchorInfoViewProvider = anchorInfoViewProvider;
    }

    @Override
    public AnchorInfoPresenter get() {
        // The view Provider is asked on every call, so whether presenters share one view depends
        // on that Provider's scope.
        AnchorInfoPresenter provided = module.provideAnchorInfoPresenter(anchorInfoViewProvider.get());
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<AnchorInfoPresenter> create(AnchorInfoModule module, Provider<AnchorInfoView> anchorInfoViewProvider) {
        return new AnchorInfoModule_ProvideAnchorInfoPresenterFactory(module, anchorInfoViewProvider);
    }
}
