package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

/**
 * 支付账户
 */

public class PaymentAccountForm implements Serializable{
    //可用趣币
    private long qubi;
    //可用趣豆
    private long qudou;
    //冻结趣币
    private long frozenQubi;
    //冻结趣豆
    private long frozenQudou;

    /**
     * Available and frozen amounts of each currency are separate fields, and nothing here sums
     * them. With 100 available and 20 frozen 趣币, getQubi returns 100.
     */
    public void setQubi(long qubi) {
        this.qubi = qubi;
    }

    public long getQubi() {
        return this.qubi;
    }

    public void setQudou(long qudou) {
        this.qudou = qudou;
    }

    public long getQudou() {
        return this.qudou;
    }

    public void setFrozenQubi(long frozenQubi) {
        this.frozenQubi = frozenQubi;
    }

    public long getFrozenQubi() {
        return this.frozenQubi;
    }

    public void setFrozenQudou(long frozenQudou) {
        this.frozenQudou = frozenQudou;
    }

    public long getFrozenQudou() {
        return this.frozenQudou;
    }
}
