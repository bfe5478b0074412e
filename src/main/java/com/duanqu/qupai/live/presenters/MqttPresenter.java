/*
 * Contract for an MQTT session: connect with a context and connection form, disconnect, reconnect,
 * and subscribe or unsubscribe topics with a QoS level.
 */
package com.duanqu.qupai.live.presenters;

import android.content.Context;

import com.duanqu.qupai.live.dao.bean.mqtt.MqttConnectionForm;

public interface MqttPresenter {
    void mqttConnect(Context context, MqttConnectionForm form);

    void mqttDisconnect();

    void mqttReconnect();

    void mqttSubscribe(String topic, int qos);

    void mqttUnSubscribe(String topic);
}
