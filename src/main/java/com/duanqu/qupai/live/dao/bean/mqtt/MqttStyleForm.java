/*
 * Holds one key string from an MQTT message, null until set.
 */
package com.duanqu.qupai.live.dao.bean.mqtt;

/**
 * 直播主题切换
 */
public class MqttStyleForm {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
