package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.presenters.LiveThemePlayPresenter;
import com.duanqu.qupai.live.ui.live.LiveThemePlayBottomFragment;

/**
 * Injects the play bottom fragment and exposes its presenter separately.
 */
public interface LiveThemePlayComponent {
    void inject(LiveThemePlayBottomFragment playBottomFragment);

    LiveThemePlayPresenter getLiveThemePlayPresenter();
}
