/*
 * Serializable holder for four long balances of an account, available and frozen qubi and qudou.
 * Each has a plain getter and setter, and nothing links one field to another.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

/**
 * 用户账户中的曲币、曲豆数量
 */
public class UserAccountForm implements Serializable {
    // 曲币、曲豆数量
    private long qubi;//可用
    private long qudou;
    /**
     * Frozen amounts are kept apart from the available ones; nothing here sums them or keeps them
     * non-negative, so callers must do that.
     */
    private long frozenQubi;//冻结
    private long frozenQudou;

    public long getQubi() {
        return qubi;
    }

    public void setQubi(long qubi) {
        this.qubi = qubi;
    }

    public long getQudou() {
        return qudou;
    }

    public void setQudou(long qudou) {
        this.qudou = qudou;
    }

    public long getFrozenQubi() {
        return frozenQubi;
    }

    public void setFrozenQubi(long frozenQubi) {
        this.frozenQubi = frozenQubi;
    }

    public long getFrozenQudou() {
        return frozenQudou;
    }

    public void setFrozenQudou(long frozenQudou) {
        this.frozenQudou = frozenQudou;
    }
}
