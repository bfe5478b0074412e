/*
 * Holds the MQTT view. Each presenter request builds a new MqttPresenterImpl from the view passed
 * in.
 */
package com.duanqu.qupai.live.modules;

import com.duanqu.qupai.live.presenters.MqttPresenter;
import com.duanqu.qupai.live.presenters.impl.MqttPresenterImpl;
import com.duanqu.qupai.live.ui.live.MqttView;

public class MqttModule {
    private MqttView mMqttView;

    public MqttModule(MqttView mqttView) {
        mMqttView = mqttView;
    }

    public MqttView provideMqttView() {
        return mMqttView;
    }

    public MqttPresenter provideMqttPresenter(MqttView mqttView) {
        return new MqttPresenterImpl(mqttView);
    }
}
