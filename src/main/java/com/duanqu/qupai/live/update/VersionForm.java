/*
 * Serializable holder of a version record. It carries the version string, a description text and
 * two int flags. Each field has a plain getter and setter.
 */
package com.duanqu.qupai.live.update;

import java.io.Serializable;

/**
 * 版本更新
 */
public class VersionForm implements Serializable {
    /**
     * A fixed id keeps serialized copies readable after the class is recompiled without changes to
     * its fields.
     */
    private static final long serialVersionUID = 1L;

    private String appVersion;
    private String description;
    private int updateForce;
    private int updateNotify;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUpdateForce() {
        return updateForce;
    }

    public void setUpdateForce(int updateForce) {
        this.updateForce = updateForce;
    }

    public int getUpdateNotify() {
        return updateNotify;
    }

    public void setUpdateNotify(int updateNotify) {
        this.updateNotify = updateNotify;
    }
}
