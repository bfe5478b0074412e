/*
 * Serializable pairing of one announced live session with the users attached to it; both are plain
 * reference assignments, so a null list stays null and later changes the caller makes to the list
 * show through here.
 */
package com.duanqu.qupai.live.dao.bean;

import com.duanqu.qupai.live.dao.bean.mqtt.MqttUserForm;

import java.io.Serializable;
import java.util.List;

public class HeraldDetailForm implements Serializable {
    private NewLiveForm advance;         // 预告信息
    private List<MqttUserForm> users;    // 约主播

    public NewLiveForm getAdvance() {
        return advance;
    }

    public void setAdvance(NewLiveForm advance) {
        this.advance = advance;
    }

    public List<MqttUserForm> getUsers() {
        return users;
    }

    public void setUsers(List<MqttUserForm> users) {
        this.users = users;
    }
}
