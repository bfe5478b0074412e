/*
 * Holds what arrives when someone leaves a live room: the uid that left and the viewer count sent
 * with it.
 */
package com.duanqu.qupai.live.dao.bean.mqtt;

/**
 * 退出直播间时收到的信息 数据
 */
public class MqttExitForm {
    private int viewerNum;
    private long uid;

    public int getViewerNum() {
        return viewerNum;
    }

    public void setViewerNum(int viewerNum) {
        this.viewerNum = viewerNum;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
