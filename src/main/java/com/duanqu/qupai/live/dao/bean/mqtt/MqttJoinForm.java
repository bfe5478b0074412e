/*
 * Holds a join message: the joining MqttUserForm, kept by reference, and the viewer count sent
 * with it.
 */
package com.duanqu.qupai.live.dao.bean.mqtt;

/**
 * 进入直播间时收到的信息
 */
public class MqttJoinForm {
    private MqttUserForm user;
    private int viewerNum;//人气值

    public MqttUserForm getUser() {
        return user;
    }

    public void setUser(MqttUserForm user) {
        this.user = user;
    }

    public int getViewerNum() {
        return viewerNum;
    }

    public void setViewerNum(int viewerNum) {
        this.viewerNum = viewerNum;
    }


}
