/*
 * Builds a LivePlayPauseModel by fetching a TokenClient from its provider and passing it to
 * ModelModule on every get(), so each call yields a new model. Null module results are rejected
 * with a NullPointerException, and create() is a static alternative to the constructor.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.models.LivePlayPauseModel;
import com.duanqu.qupai.support.http.token.TokenClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ModelModule_ProvideLivePlayPauseModelFactory
        implements Factory<LivePlayPauseModel> {
    private final ModelModule module;

    private final Provider<TokenClient> tokenClientProvider;

    public ModelModule_ProvideLivePlayPauseModelFactory(
            ModelModule module, Provider<TokenClient> tokenClientProvider) {
        // Enforced only with assertions enabled; otherwise a null fails on the first get().
        assert module != null;
        this.module = module;
        assert tokenClientProvider != null;
        this.tokenClientProvider = tokenClientProvider;
    }

    @Override
    public LivePlayPauseModel get() {
        LivePlayPauseModel provided = module.provideLivePlayPauseModel(tokenClientProvider.get());
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<LivePlayPauseModel> create(
            ModelModule module, Provider<TokenClient> tokenClientProvider) {
        return new ModelModule_ProvideLivePlayPauseModelFactory(module, tokenClientProvider);
    }
}
