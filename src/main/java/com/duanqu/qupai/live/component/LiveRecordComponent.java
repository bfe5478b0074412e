package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.ui.record.LiveRecordActivity;

/**
 * Only injects LiveRecordActivity and exposes no objects directly.
 */
public interface LiveRecordComponent {
    void inject(LiveRecordActivity liveRecordActivity);

}
