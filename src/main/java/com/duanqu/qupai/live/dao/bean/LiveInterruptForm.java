/*
 * Holds two NewLiveForm references for an interrupted broadcast, one for the trailer session and
 * one for the online session; either may be left null.
 */
package com.duanqu.qupai.live.dao.bean;

/**
 * 直播中断实体
 */

public class LiveInterruptForm {
    //预告直播
    private NewLiveForm trailer;
    //正式直播
    private NewLiveForm online;

    public NewLiveForm getTrailer() {
        return trailer;
    }

    public void setTrailer(NewLiveForm trailer) {
        this.trailer = trailer;
    }

    public NewLiveForm getOnline() {
        return online;
    }

    public void setOnline(NewLiveForm online) {
        this.online = online;
    }
}
