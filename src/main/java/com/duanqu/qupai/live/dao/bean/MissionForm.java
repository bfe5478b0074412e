/*
 * Holds one reward mission as a serializable bean. It has the same description, amount, star, time
 * and participation fields as LiveMissionForm, but carries a status code in place of state and
 * type, and no user details. Nothing here converts between the two classes, so each must be filled
 * on its own.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

/**
 * 悬赏任务
 */
public class MissionForm implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * An unchecked int code.
     */
    private int status;
    private String description;
    private int qubi;
    private int raiseNum;
    private int star;
    /**
     * expireTime and completeWaitTime read 0 until set, so a consumer cannot tell an unset value
     * from zero.
     */
    private long expireTime;
    private long completeWaitTime;
    private boolean participation;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public boolean isParticipation() {
        return participation;
    }

    public void setParticipation(boolean participation) {
        this.participation = participation;
    }
}
