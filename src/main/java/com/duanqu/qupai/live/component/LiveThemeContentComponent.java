package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.presenters.LiveThemeContentPresenter;
import com.duanqu.qupai.live.ui.live.LiveThemeContentFragment;

/**
 * Injects the content fragment and exposes its presenter as a separate accessor.
 */
public interface LiveThemeContentComponent {
    void inject(LiveThemeContentFragment livePlayFragment);
    LiveThemeContentPresenter getLiveThemePresenter();

}
