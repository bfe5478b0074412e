/*
 * Holds one sub-task row as a serializable bean with an int id, a description, an icon string and
 * an int qubi amount. Each field has a plain getter and setter.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

/**
 * 任务列表子任务
 */
public class SubTaskBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String description;
    private String icon;
    /**
     * An unchecked int; negative values are stored as given.
     */
    private int qubi;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getQubi() {
        return qubi;
    }

    public void setQubi(int qubi) {
        this.qubi = qubi;
    }
}
