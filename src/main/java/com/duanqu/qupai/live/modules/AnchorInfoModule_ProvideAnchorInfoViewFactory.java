/*
 * Dagger Factory that returns the AnchorInfoView made by AnchorInfoModule, asking the stored
 * module once per get() call.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.ui.dialog.AnchorInfoView;

import dagger.internal.Factory;

public final class AnchorInfoModule_ProvideAnchorInfoViewFactory implements Factory<AnchorInfoView> {
    private final AnchorInfoModule module;

    public AnchorInfoModule_ProvideAnchorInfoViewFactory(AnchorInfoModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public AnchorInfoView get() {
        // A null from the module is not passed on: it raises a NullPointerException, so injection
        // fails where the view is requested.
        AnchorInfoView provided = module.provideAnchorInfoView();
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<AnchorInfoView> create(AnchorInfoModule module) {
        return new AnchorInfoModule_ProvideAnchorInfoViewFactory(module);
    }
}
