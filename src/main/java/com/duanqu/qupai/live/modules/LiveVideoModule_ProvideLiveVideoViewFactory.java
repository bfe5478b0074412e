/*
 * Dagger Factory that hands out the LiveVideoView produced by LiveVideoModule, calling the module
 * once per get().
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.ui.live.LiveVideoView;

import dagger.internal.Factory;

public final class LiveVideoModule_ProvideLiveVideoViewFactory implements Factory<LiveVideoView> {
    private final LiveVideoModule module;

    public LiveVideoModule_ProvideLiveVideoViewFactory(LiveVideoModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public LiveVideoView get() {
        // Nothing is stored between calls; a null view from the module is reported as a
        // NullPointerException instead of being returned.
        LiveVideoView provided = module.provideLiveVideoView();
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<LiveVideoView> create(LiveVideoModule module) {
        return new LiveVideoModule_ProvideLiveVideoViewFactory(module);
    }
}
