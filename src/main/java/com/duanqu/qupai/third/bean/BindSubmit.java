/*
 * Serializable record of a third-party sign-in: provider type, its user id and nickname, access
 * and refresh tokens, expiry both as a string and as a long, avatar url and an algorithm name,
 * each behind a plain getter and setter.
 */
package com.duanqu.qupai.third.bean;

import java.io.Serializable;

/**
 * 第三方登录结果
 */
public class BindSubmit implements Serializable {
    /**
     * A fixed version id keeps serialized forms readable across changes that keep field names and
     * types.
     */
    private static final long serialVersionUID = 1L;

    private int openType;
    private String openUid;
    private String openNickName;
    /**
     * Both tokens are plain strings in a Serializable object, so they are part of its serialized
     * form.
     */
    private String accessToken;
    private String refreshToken;
    /**
     * Expiry appears twice, as expiresDate and expiresTime; nothing here keeps the two in step.
     */
    private String expiresDate;
    private long expiresTime;
    private String avatarUrl;
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private String algorithm;

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public String getOpenUid() {
        return openUid;
    }

    public void setOpenUid(String openUid) {
        this.openUid = openUid;
    }

    public String getOpenNickName() {
        return openNickName;
    }

    public void setOpenNickName(String openNickName) {
        this.openNickName = openNickName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getExpiresDate() {
        return expiresDate;
    }

    public void setExpiresDate(String expiresDate) {
        this.expiresDate = expiresDate;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }
}
