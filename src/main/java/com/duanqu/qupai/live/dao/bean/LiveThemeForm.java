/*
 * Theme item holding an Android resource id for its icon, a theme id and a checked flag, all
 * mutable and unvalidated; unlike most of the surrounding beans it is not Serializable.
 */
package com.duanqu.qupai.live.dao.bean;

/**
 * 直播主题实体
 */

public class LiveThemeForm {
    private boolean checked;
    /**
     * Resource ids are only meaningful against the app resources they were taken from.
     */
    private int themeIconResId;
    private int themeId;

    public int getThemeIconResId() {
        return themeIconResId;
    }

    public void setThemeIconResId(int themeIconResId) {
        this.themeIconResId = themeIconResId;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
