/*
 * Carries a system message from MQTT: an int type code, a sender string and comment text.
 */
package com.duanqu.qupai.live.dao.bean.mqtt;

/**
 * 系统消息
 */
public class MqttSystemForm {
    private int type;
    /**
     * A plain string, not a user object such as MqttUserForm.
     */
    private String from;
    private String commentTxt;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getCommentTxt() {
        return commentTxt;
    }

    public void setCommentTxt(String commentTxt) {
        this.commentTxt = commentTxt;
    }
}
