/*
 * Dagger Factory that supplies a TokenClient from ModelModule, keeping only the module and calling
 * it on every get().
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.support.http.token.TokenClient;

import dagger.internal.Factory;

public final class ModelModule_ProvideTokenClientFactory implements Factory<TokenClient> {
    private final ModelModule module;

    public ModelModule_ProvideTokenClientFactory(ModelModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public TokenClient get() {
        // A null TokenClient is not injected: the factory throws NullPointerException so the
        // failure points at this binding.
        TokenClient provided = module.provideTokenClient();
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<TokenClient> create(ModelModule module) {
        return new ModelModule_ProvideTokenClientFactory(module);
    }
}
