/*
 * Dagger Factory that returns the QuPlayerExt player given by LiveVideoModule, asking the module
 * on each get().
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.mediaplayer.QuPlayerExt;

import dagger.internal.Factory;

public final class LiveVideoModule_ProvideQuPlayerExtFactory implements Factory<QuPlayerExt> {
    private final LiveVideoModule module;

    public LiveVideoModule_ProvideQuPlayerExtFactory(LiveVideoModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public QuPlayerExt get() {
        // Any reuse of players is the module's choice, since this factory keeps none; a null
        // player raises NullPointerException.
        QuPlayerExt provided = module.provideQuPlayerExt();
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<QuPlayerExt> create(LiveVideoModule module) {
        return new LiveVideoModule_ProvideQuPlayerExtFactory(module);
    }
}
