/*
 * Describes one live room as a serializable bean. It holds an id and status, and text for topic,
 * description and location. It also holds URL strings for thumbnail, sharing, pushing and
 * playback, a host address with port, and a style key. On top of these come three timestamps, four
 * counters with an interest flag, and nested anchor and mission objects. Every field is set and
 * read on its own; no setter checks ranges or keeps the counters in step with the flags. The
 * nested SubscriberForm and LiveMissionCoverForm must themselves be Serializable for a non-null
 * value to serialize without error.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

/**
 * 直播间信息
 */
public class NewLiveForm implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private int status;
    private String topic;
    private String liveDesc;
    private String location;
    private String thumbnailUrl;
    private String shareUrl;
    /**
     * pushUrlRtmp and playUrlRtmp are separate strings, so a room can carry a publishing address
     * and a playback address at once; neither is parsed or validated here.
     */
    private String pushUrlRtmp;
    private String playUrlRtmp;
    private String playVideoUrl;
    /**
     * ip and port are stored apart from the URL fields; port is a plain int with no range check
     * and reads 0 when unset.
     */
    private String ip;
    private int port;
    private String styleKey;
    /**
     * beginTime, endTime and createTime default to 0, and the class never checks that endTime
     * follows beginTime.
     */
    private long beginTime;
    private long endTime;
    private long createTime;
    /**
     * The counters are ints set from outside; setting interested does not adjust interestedNum.
     */
    private int likeNum;
    private int commentNum;
    private int viewerNum;
    private int interestedNum;
    private boolean interested;
    /**
     * anchor and mission are held by reference and stay null when not supplied.
     */
    private SubscriberForm anchor;
    private LiveMissionCoverForm mission;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getLiveDesc() {
        return liveDesc;
    }

    public void setLiveDesc(String liveDesc) {
        this.liveDesc = liveDesc;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getPushUrlRtmp() {
        return pushUrlRtmp;
    }

    public void setPushUrlRtmp(String pushUrlRtmp) {
        this.pushUrlRtmp = pushUrlRtmp;
    }

    public String getPlayUrlRtmp() {
        return playUrlRtmp;
    }

    public void setPlayUrlRtmp(String playUrlRtmp) {
        this.playUrlRtmp = playUrlRtmp;
    }

    public String getPlayVideoUrl() {
        return playVideoUrl;
    }

    public void setPlayVideoUrl(String playVideoUrl) {
        this.playVideoUrl = playVideoUrl;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getStyleKey() {
        return styleKey;
    }

    public void setStyleKey(String styleKey) {
        this.styleKey = styleKey;
    }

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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public int getInterestedNum() {
        return interestedNum;
    }

    public void setInterestedNum(int interestedNum) {
        this.interestedNum = interestedNum;
    }

    public boolean isInterested() {
        return interested;
    }

    public void setInterested(boolean interested) {
        this.interested = interested;
    }

    public SubscriberForm getAnchor() {
        return anchor;
    }

    public void setAnchor(SubscriberForm anchor) {
        this.anchor = anchor;
    }

    public LiveMissionCoverForm getMission() {
        return mission;
    }

    public void setMission(LiveMissionCoverForm mission) {
        this.mission = mission;
    }
}
