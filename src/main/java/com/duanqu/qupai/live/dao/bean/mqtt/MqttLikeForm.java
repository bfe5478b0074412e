/*
 * Holds one like event: its likeType code, creation time, the sending MqttUserForm and likeNum. No
 * mapping from likeType values to particle or numeric likes is defined here.
 */
package com.duanqu.qupai.live.dao.bean.mqtt;

/**
 * 粒子、数字点赞
 */
public class MqttLikeForm {
    private int likeType;//点赞类型
    private long createTime;
    private MqttUserForm sender;
    /**
     * likeNum is a long while likeType is an int, so a like total above the int range still fits.
     */
    private long likeNum;

    public int getLikeType() {
        return likeType;
    }

    public void setLikeType(int likeType) {
        this.likeType = likeType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public MqttUserForm getSender() {
        return sender;
    }

    public void setSender(MqttUserForm sender) {
        this.sender = sender;
    }

    public void setLikeNum(long likeNum) {
        this.likeNum = likeNum;
    }

    public long getLikeNum() {
        return likeNum;
    }
}
