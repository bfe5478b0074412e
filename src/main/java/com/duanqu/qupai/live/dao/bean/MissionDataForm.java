/*
 * Serializable pair of one MissionForm and the user who published it; both are plain reference
 * assignments and either may be null.
 */
package com.duanqu.qupai.live.dao.bean;

import com.duanqu.qupai.live.dao.bean.mqtt.MqttUserForm;

import java.io.Serializable;

/**
 * 任务数据
 */

public class MissionDataForm implements Serializable{

    private MissionForm missionForm;

    private MqttUserForm missionUser;

    public void setMissionForm(MissionForm missionForm) {
        this.missionForm = missionForm;
    }

    public MissionForm getMissionForm() {
        return this.missionForm;
    }

    public void setMissionUser(MqttUserForm missionUser) {
        this.missionUser = missionUser;
    }

    public MqttUserForm getMissionUser() {
        return this.missionUser;
    }
}
