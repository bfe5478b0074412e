/*
 * Supplies the parts of live video playback: the view and Context given at construction, a new
 * QuPlayerExt per request, and a LiveVideoPlayPresenterImpl. That presenter is built from a view,
 * a player and a play-pause model, plus the stored Context.
 */
package com.duanqu.qupai.live.modules;

import android.content.Context;

import com.duanqu.qupai.live.models.LivePlayPauseModel;
import com.duanqu.qupai.live.presenters.LiveVideoPresenter;
import com.duanqu.qupai.live.presenters.impl.LiveVideoPlayPresenterImpl;
import com.duanqu.qupai.live.ui.live.LiveVideoView;
import com.duanqu.qupai.mediaplayer.QuPlayerExt;

public class LiveVideoModule {
    private LiveVideoView mVideoView;
    private Context mContext;

    public LiveVideoModule(LiveVideoView view, Context context) {
        mVideoView = view;
        mContext = context;
    }

    public LiveVideoView provideLiveVideoView() {
        return mVideoView;
    }

    /**
     * Nothing is cached here, so every call returns a separate player instance.
     */
    public QuPlayerExt provideQuPlayerExt() {
        return new QuPlayerExt();
    }

    public LiveVideoPresenter provideLiveVideoPresenter(LiveVideoView videoView, QuPlayerExt mediaPlayerExt, LivePlayPauseModel livePlayPauseModel) {
        return new LiveVideoPlayPresenterImpl(videoView, mediaPlayerExt, mContext, livePlayPauseModel);
    }

}
