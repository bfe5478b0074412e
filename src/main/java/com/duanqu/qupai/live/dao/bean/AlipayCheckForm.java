/*
 * Holds the two results read back after an Alipay payment completes: the qubi amount credited and
 * whether the payment succeeded, both stored unchecked.
 */
package com.duanqu.qupai.live.dao.bean;

/**
 * 支付宝支付完成后反查结果
 */

public class AlipayCheckForm {

    //到帐的趣币金额
    private int qubi;
    //支付是否成功
    private boolean success;

    public int getQubi() {
        return qubi;
    }

    public void setQubi(int qubi) {
        this.qubi = qubi;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
