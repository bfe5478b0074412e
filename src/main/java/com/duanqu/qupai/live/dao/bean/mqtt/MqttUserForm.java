/*
 * Holds the basic user fields carried in MQTT messages: uid, nickname, avatar and sex. It is
 * Serializable but, unlike LiveViewerForm, keeps default identity equality, so two instances with
 * the same uid are not equal.
 */
package com.duanqu.qupai.live.dao.bean.mqtt;

import java.io.Serializable;

/**
 * MQTT消息中的用户
 */
public class MqttUserForm implements Serializable {
    private static final long serialVersionUID = 1L;

    private long uid;
    private String nickName;
    private String avatar;
    /**
     * An unchecked int code, 0 until set.
     */
    private int sex;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
