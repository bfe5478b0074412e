/*
 * Holds one banner entry as a plain serializable bean: a long id, a title and two URL strings
 * named showUrl and clickUrl. Each field has its own getter and setter with no checks.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

/**
 * 首页banner
 */
public class BannerForm implements Serializable {
    /**
     * Fixed at 1, so serialized instances stay readable only while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private String showUrl;
    private String clickUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
