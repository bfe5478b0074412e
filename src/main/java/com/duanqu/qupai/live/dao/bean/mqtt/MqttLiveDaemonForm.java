/*
 * Holds a single active flag from an MQTT message, false until set.
 */
package com.duanqu.qupai.live.dao.bean.mqtt;

/**
 * 主播在线状态
 */
public class MqttLiveDaemonForm {
    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
