/*
 * Serializable holder of a signed-in user's id, token, avatar, role id and tag list, through plain
 * getters and setters.
 */
package com.duanqu.qupai.support.http.bean;

import java.io.Serializable;

/**
 * 登录用户
 */
public class UserForm implements Serializable {
    /**
     * A fixed version id keeps serialized forms readable across changes that keep field names and
     * types.
     */
    private static final long serialVersionUID = 1L;

    private long uid;
    private String token;
    private String avatar;
    private int roleId;
    /**
     * The setter stores and the getter returns the same array reference, so changes made through
     * it show in this object.
     */
    private String[] tagList;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String[] getTagList() {
        return tagList;
    }

    public void setTagList(String[] tagList) {
        this.tagList = tagList;
    }
}
