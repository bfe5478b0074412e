package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.presenters.LiveThemeRecordPresenter;
import com.duanqu.qupai.live.ui.record.LiveThemeRecordBottomFragment;

/**
 * Injects the record bottom fragment and exposes its presenter separately.
 */
public interface LiveThemeRecordComponent {
    void inject(LiveThemeRecordBottomFragment liveThemeRecordBottomFragment);

    LiveThemeRecordPresenter getLiveThemeRecordPresenter();
}
