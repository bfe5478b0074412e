/*
 * Carries a profile page header as a serializable bean: fan and follow counts plus the user shown.
 * The user is a LiveViewerForm, so it keeps that class's uid-based equality.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

/**
 * 个人主页头部信息
 */
public class ProfileHeaderForm implements Serializable {
    private static final long serialVersionUID = 1L;

    private int fans;
    private int follows;
    /**
     * Stored by reference and null until set.
     */
    private LiveViewerForm subscriberForm;

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getFollows() {
        return follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public LiveViewerForm getSubscriberForm() {
        return subscriberForm;
    }

    public void setSubscriberForm(LiveViewerForm subscriberForm) {
        this.subscriberForm = subscriberForm;
    }
}
