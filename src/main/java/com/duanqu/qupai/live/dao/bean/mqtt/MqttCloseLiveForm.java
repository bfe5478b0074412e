/*
 * Carries the closing statistics of a live session received over MQTT: begin and end times, and
 * like, comment and viewer counts, each with a plain getter and setter.
 */
package com.duanqu.qupai.live.dao.bean.mqtt;

/**
 * 直播结束统计
 */
public class MqttCloseLiveForm {
    /**
     * No duration field exists; one can be taken as endTime - beginTime, so 1000 and 61000 give
     * 60000 in the same unit.
     */
    private long beginTime;
    private long endTime;
    private int likeNum;
    private int commentNum;
    private int viewerNum;

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getViewerNum() {
        return viewerNum;
    }

    public void setViewerNum(int viewerNum) {
        this.viewerNum = viewerNum;
    }
}
