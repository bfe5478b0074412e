package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

/**
 * 奖励
 */

public class PaymentAwardForm implements Serializable{
    //趣币数量
    int qubi;
    //是否已经领取
    boolean received;

    /**
     * The fields are package-private, so same-package code can change them without going through
     * the setters.
     */
    public int getQubi() {
        return qubi;
    }

    public void setQubi(int qubi) {
        this.qubi = qubi;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }
}
