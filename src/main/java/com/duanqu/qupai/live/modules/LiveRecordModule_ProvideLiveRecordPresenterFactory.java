/*
 * Builds a LiveRecordPresenter on demand by pulling the recorder and view from their providers and
 * passing them to LiveRecordModule.provideLiveRecordPresenter. The constructor only stores the
 * module and both providers, and get() does the work on each request. create() is a static
 * shortcut for the constructor.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.presenters.LiveRecordPresenter;
import com.duanqu.qupai.live.ui.record.LiveRecordView;
import com.duanqu.qupai.sdk.qupailiverecord.live.DQLiveMediaRecorder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveRecordModule_ProvideLiveRecordPresenterFactory
        implements Factory<LiveRecordPresenter> {
    private final LiveRecordModule module;

    private final Provider<DQLiveMediaRecorder> mediaRecorderProvider;

    private final Provider<LiveRecordView> liveRecordViewProvider;

    public LiveRecordModule_ProvideLiveRecordPresenterFactory(
            LiveRecordModule module,
            Provider<DQLiveMediaRecorder> mediaRecorderProvider,
            Provider<LiveRecordView> liveRecordViewProvider) {
        // These null checks run only when Java assertions are enabled. Otherwise a null argument
        // surfaces later as an exception inside get().
        assert module != null;
        this.module = module;
        assert mediaRecorderProvider != null;
        this.mediaRecorderProvider = mediaRecorderProvider;
        assert liveRecordViewProvider != null;
        this.liveRecordViewProvider = liveRecordViewProvider;
    }

    @Override
    public LiveRecordPresenter get() {
        // Both providers are queried on every call and the module constructs a new presenter each
        // time, so repeated get() calls yield distinct presenters.
        LiveRecordPresenter provided = module.provideLiveRecordPresenter(
                mediaRecorderProvider.get(), liveRecordViewProvider.get());
        // A null result from the module becomes a NullPointerException instead of being returned.
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<LiveRecordPresenter> create(
            LiveRecordModule module,
            Provider<DQLiveMediaRecorder> mediaRecorderProvider,
            Provider<LiveRecordView> liveRecordViewProvider) {
        return new LiveRecordModule_ProvideLiveRecordPresenterFactory(
                module, mediaRecorderProvider, liveRecordViewProvider);
    }
}
