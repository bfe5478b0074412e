/*
 * Dagger Factory that obtains the DQLiveMediaRecorder from LiveRecordModule each time get() is
 * called, storing nothing but the module.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.sdk.qupailiverecord.live.DQLiveMediaRecorder;

import dagger.internal.Factory;

public final class LiveRecordModule_ProvideMediaRecorderFactory implements Factory<DQLiveMediaRecorder> {
    private final LiveRecordModule module;

    public LiveRecordModule_ProvideMediaRecorderFactory(LiveRecordModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public DQLiveMediaRecorder get() {
        // Whether recorders are shared is up to the module, since nothing is cached here; a null
        // recorder is rejected with a NullPointerException.
        DQLiveMediaRecorder provided = module.provideMediaRecorder();
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<DQLiveMediaRecorder> create(LiveRecordModule module) {
        return new LiveRecordModule_ProvideMediaRecorderFactory(module);
    }
}
