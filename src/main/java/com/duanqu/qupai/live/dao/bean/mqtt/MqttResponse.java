/*
 * Wraps an MQTT message: an int type, a long time and the payload kept as an unparsed string, so
 * decoding the payload into a specific form happens elsewhere.
 */
package com.duanqu.qupai.live.dao.bean.mqtt;

/**
 * MQTT消息外层
 */
public class MqttResponse {
    private int type;
    private long time;
    private String data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
