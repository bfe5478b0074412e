/*
 * Serializable flag holder; underway reads false until setUnderway is called, as Java defaults
 * boolean fields.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

public class UnderWayForm implements Serializable {
    private boolean underway;

    public void setUnderway(boolean underway) {
        this.underway = underway;
    }

    public boolean isUnderway() {
        return underway;
    }
}
