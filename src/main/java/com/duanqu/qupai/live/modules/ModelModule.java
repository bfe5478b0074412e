/*
 * Keeps one TokenClient and returns it as-is. Each model request creates a new LivePlayPauseModel
 * around the token client passed in.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.models.LivePlayPauseModel;
import com.duanqu.qupai.support.http.token.TokenClient;

/**
 * 需要model的只要加入这个module就可以供应model
 */
public class ModelModule {
    private TokenClient mTokenClient;

    public ModelModule(TokenClient tokenClient) {
        mTokenClient = tokenClient;
    }

    public TokenClient provideTokenClient() {
        return mTokenClient;
    }

    public LivePlayPauseModel provideLivePlayPauseModel(TokenClient tokenClient) {
        return new LivePlayPauseModel(tokenClient);
    }

}
