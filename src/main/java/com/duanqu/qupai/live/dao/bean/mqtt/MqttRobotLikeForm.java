/*
 * Serializable like event without a sender: a likeType code, creation time, a count and likeNum.
 * It mirrors MqttLikeForm but replaces the sender with count, and nothing here relates count to
 * likeNum.
 */
package com.duanqu.qupai.live.dao.bean.mqtt;

import java.io.Serializable;

/**
 * 粒子、数字点赞
 */
public class MqttRobotLikeForm implements Serializable {
    private int likeType;//点赞类型
    private long createTime;
    private int count;
    private long likeNum;

    public void setLikeType(int likeType) {
        this.likeType = likeType;
    }

    public int getLikeType() {
        return likeType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setLikeNum(long likeNum) {
        this.likeNum = likeNum;
    }

    public long getLikeNum() {
        return likeNum;
    }
}
