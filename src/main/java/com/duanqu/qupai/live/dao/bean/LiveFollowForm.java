/*
 * Serializable result for followed live sessions: a flag saying whether any follows exist and a
 * list of IndexForm entries, each carrying its own type id; the two are set separately and nothing
 * here keeps them consistent.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 关注直播实体
 */

public class LiveFollowForm implements Serializable {
    private boolean hasFollows;
    private List<IndexForm> list;

    public boolean isHasFollows() {
        return hasFollows;
    }

    public void setHasFollows(boolean hasFollows) {
        this.hasFollows = hasFollows;
    }

    public List<IndexForm> getList() {
        return list;
    }

    public void setList(List<IndexForm> list) {
        this.list = list;
    }
}
