package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.presenters.LiveVideoPresenter;
import com.duanqu.qupai.live.ui.play.LivePlayActivity;
import com.duanqu.qupai.mediaplayer.QuPlayerExt;

/**
 * Injects LivePlayActivity and also exposes its video presenter and player.
 */
public interface LivePlayComponent {
    void inject(LivePlayActivity livePlayActivity);


    LiveVideoPresenter getLiveVideoPresenter();

    QuPlayerExt quPlayerExt();
}
