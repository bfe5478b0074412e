/*
 * Plain holder for a bounty mission: id, the offering user's profile, description, qubi reward,
 * timing fields, star, raise count, publisher id and status. The offerer can appear twice in
 * different shapes, as a full MqttUserForm in user and as a long id in publisher, and nothing here
 * keeps the two in step.
 */
package com.duanqu.qupai.live.dao.bean.mqtt;

/**
 * 悬赏任务基本字段的表单
 */
public class MqttMissionForm {
    private int id;
    private MqttUserForm user;//悬赏人的信息
    private String description;
    /**
     * The reward is an int while UserAccountForm keeps balances as long, so copying a balance into
     * it needs a range check first.
     */
    private int qubi;
    /**
     * expireTime and completeWaitTime are longs whose units are not fixed in this class; both read
     * 0 until set.
     */
    private long expireTime;
    private int star;
    private long completeWaitTime;

    private int raiseNum;
    private long publisher;
    /**
     * status is a raw int with no constants defined here, so its meanings live with the code that
     * produces it.
     */
    private int status;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setUser(MqttUserForm user) {
        this.user = user;
    }

    public MqttUserForm getUser() {
        return user;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setQubi(int qubi) {
        this.qubi = qubi;
    }

    public int getQubi() {
        return qubi;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getStar() {
        return star;
    }

    public void setCompleteWaitTime(long completeWaitTime) {
        this.completeWaitTime = completeWaitTime;
    }

    public long getCompleteWaitTime() {
        return completeWaitTime;
    }

    public int getRaiseNum() {
        return raiseNum;
    }

    public void setRaiseNum(int raiseNum) {
        this.raiseNum = raiseNum;
    }

    public void setPublisher(long publisher) {
        this.publisher = publisher;
    }

    public long getPublisher() {
        return publisher;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
