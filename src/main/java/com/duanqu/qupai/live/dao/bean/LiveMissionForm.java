/*
 * Describes one reward-mission card in a live room as a serializable bean. It holds id, state and
 * type codes, a user id and a publisher id with the poster's nickname, avatar and sex, a
 * description, several integer amounts, two time values and a participation flag. All fields are
 * independent, and setters store values without validation, so keeping state, type and the times
 * consistent rests with whoever fills the bean.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

/**
 * 直播间悬赏任务卡片
 */
public class LiveMissionForm implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * state and type are raw int codes; this class defines no constants for them and accepts any
     * value.
     */
    private int state;
    private int type;
    /**
     * uid and publisher are two separate user ids, and nothing here forces them to match or
     * differ.
     */
    private long uid;
    private long publisher;
    private String nickName;
    private String avatar;
    private int sex;
    private String description;
    /**
     * qubi, price and raiseNum are separate amounts; none is derived from another here, so
     * updating one never changes the others.
     */
    private int qubi;
    private int price;
    private int raiseNum;
    private int star;
    /**
     * expireTime and completeWaitTime have no unit fixed here and read 0 when never assigned.
     */
    private long expireTime;
    private long completeWaitTime;
    /**
     * A further int code kept apart from type.
     */
    private int sysMessageType;
    /**
     * false until set.
     */
    private boolean participation;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPublisher() {
        return publisher;
    }

    public void setPublisher(long publisher) {
        this.publisher = publisher;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getQubi() {
        return qubi;
    }

    public void setQubi(int qubi) {
        this.qubi = qubi;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getRaiseNum() {
        return raiseNum;
    }

    public void setRaiseNum(int raiseNum) {
        this.raiseNum = raiseNum;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getCompleteWaitTime() {
        return completeWaitTime;
    }

    public void setCompleteWaitTime(long completeWaitTime) {
        this.completeWaitTime = completeWaitTime;
    }

    public int getSysMessageType() {
        return sysMessageType;
    }

    public void setSysMessageType(int sysMessageType) {
        this.sysMessageType = sysMessageType;
    }

    public boolean isParticipation() {
        return participation;
    }

    public void setParticipation(boolean participation) {
        this.participation = participation;
    }
}
