/*
 * Serializable summary of a bounty in a live room: the user who posted it, its description, the
 * total offered and the amount already claimed. Both amounts are long and stored unchecked, so
 * nothing here stops the claimed amount from exceeding the total.
 */
package com.duanqu.qupai.live.dao.bean;

import com.duanqu.qupai.live.dao.bean.mqtt.MqttUserForm;

import java.io.Serializable;

/**
 * 直播悬赏信息
 */
public class LiveMissionCoverForm implements Serializable {
    private MqttUserForm missionUser;                                   // 发布者
	private String description;                                         // 悬赏描述
    private long qubi;                                                  // 悬赏总额
    /**
     * The total is held as qubi and the claimed amount as qudou, and no conversion between them
     * happens here.
     */
    private long receivedQudou;                                         // 已经领取的趣豆

    public MqttUserForm getMissionUser() {
        return missionUser;
    }

    public void setMissionUser(MqttUserForm missionUser) {
        this.missionUser = missionUser;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getQubi() {
        return qubi;
    }

    public void setQubi(long qubi) {
        this.qubi = qubi;
    }

    public long getReceivedQudou() {
        return receivedQudou;
    }

    public void setReceivedQudou(long receivedQudou) {
        this.receivedQudou = receivedQudou;
    }
}
