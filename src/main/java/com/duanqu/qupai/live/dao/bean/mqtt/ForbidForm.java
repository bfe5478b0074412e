/*
 * Serializable snapshot of one live room keyed by id: viewer, comment and like counts, a share
 * url, begin and end times, status and expire. Every field is a plain value with a getter and
 * setter, and no setter validates its input.
 */
package com.duanqu.qupai.live.dao.bean.mqtt;

import java.io.Serializable;

/**
 * 主播是否禁言，是否开启数字点赞
 */
public class ForbidForm implements Serializable {
    private int id;// 直播间ID

    private int viewerNum;
    /**
     * Counts are ints, and the setters store whatever they get, negatives included.
     */
    private int commentNum;
    private int likeNum;

    private String shareUrl;
    /**
     * beginTime and endTime are longs whose unit is not fixed in this class; both read 0 until
     * set.
     */
    private long beginTime;// 开播时间
    private long endTime;// 关播时间
    private int status;
    /**
     * status and expire are raw ints; this class gives their values no meaning, so read them where
     * the data is produced.
     */
    private int expire;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setViewerNum(int viewerNum) {
        this.viewerNum = viewerNum;
    }

    public int getViewerNum() {
        return viewerNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public int getExpire() {
        return expire;
    }
}
