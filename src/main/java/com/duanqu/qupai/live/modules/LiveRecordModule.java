/*
 * Holds the media recorder and record view supplied at construction and hands them back unchanged.
 * Each presenter request builds a new LiveRecordPresenterImpl from the recorder and view passed
 * in, not from the stored fields.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.presenters.LiveRecordPresenter;
import com.duanqu.qupai.live.presenters.impl.LiveRecordPresenterImpl;
import com.duanqu.qupai.live.ui.record.LiveRecordView;
import com.duanqu.qupai.sdk.qupailiverecord.live.DQLiveMediaRecorder;

public class LiveRecordModule {
    private LiveRecordView mLiveRecordView;
    /**
     * Returned as-is; this module never creates or releases the recorder.
     */
    private DQLiveMediaRecorder mMediaRecorder;

    public LiveRecordModule(DQLiveMediaRecorder mediaRecorder, LiveRecordView liveRecordView) {
        mLiveRecordView = liveRecordView;
        mMediaRecorder = mediaRecorder;
    }

    public LiveRecordView provideLiveRecordView() {
        return mLiveRecordView;
    }

    public DQLiveMediaRecorder provideMediaRecorder() {
        return mMediaRecorder;
    }

    public LiveRecordPresenter provideLiveRecordPresenter(DQLiveMediaRecorder mediaRecorder, LiveRecordView view) {
        return new LiveRecordPresenterImpl(mediaRecorder, view);
    }
}
