/*
 * Serializable record of one exchange option that pairs a qudou amount with a qubi amount under an
 * id; every setter stores its argument unchecked and the int fields default to 0.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

public class ExchangeInfoForm implements Serializable {
    private int id; //兑换档期
    private int qudou; //兑换趣豆
    private int qubi; //兑换趣币
    /**
     * Unlike the other fields, type has no description, and this class gives its values no
     * meaning.
     */
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQudou() {
        return qudou;
    }

    public void setQudou(int qudou) {
        this.qudou = qudou;
    }

    public int getQubi() {
        return qubi;
    }

    public void setQubi(int qubi) {
        this.qubi = qubi;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
