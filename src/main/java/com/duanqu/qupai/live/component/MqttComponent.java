package com.duanqu.qupai.live.component;

import com.duanqu.qupai.live.presenters.MqttPresenter;

/**
 * LiveRecordComponent depends on this, and a null presenter makes its injection throw.
 */
public interface MqttComponent {
    MqttPresenter getMqttPresenter();
}
