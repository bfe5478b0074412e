/*
 * Represents a user in viewer, follow or fan lists, with identity decided by uid alone. Two
 * instances with different nicknames or follow flags still compare equal and hash alike, so sets
 * and maps collapse duplicates of the same user.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

/**
 * 观众/关注/粉丝列表中的用户; equal when uid matches
 */
public class LiveViewerForm implements Serializable {
    private static final long serialVersionUID = 1L;

    private long uid;
    private String nickName;
    private String avatar;
    private int sex;
    private String memo;
    private String signature;
    /**
     * followed is left out of equals and hashCode, so toggling it does not move the object within
     * a HashSet.
     */
    private boolean followed;

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null and accepts subclasses; only uid is compared.
        return o instanceof LiveViewerForm && uid == ((LiveViewerForm) o).uid;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit uid into 32 bits the way Long.hashCode does. For example, uid
        // 4294967297 (high word 1, low word 1) gives 0, which stays consistent with equals.
        return (int) (uid ^ (uid >>> 32));
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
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

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
