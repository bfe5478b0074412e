/*
 * Serializable form for the data that starts a WeChat payment, with snake_case field names kept as
 * they stand. It only stores values: nothing here creates the nonce, computes sign, limits body
 * length or checks any field.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

/**
 * 微信支付初始化的数据表单
 */
public class WeChatPaymentInitForm implements Serializable {
    private String appid;
    private String mch_id;
    /**
     * total_fee is an int count of fen, so 12.50 yuan is stored as 1250; fractional fen cannot be
     * held.
     */
    private int total_fee;// 支付金额 单位：分
    private String nonce_str;// 长度为32的随机字符串
    /**
     * sign is stored as given; if it is derived from the other fields, changing any of them after
     * setting it leaves it stale.
     */
    private String sign;
    private String notify_url;
    private String out_trade_no;// 预支付Id
    private String body;// 商品描述 UTF-8编码，最长128个字符。一般传商品名
    /**
     * spbill_create_ip is a plain string with no format check.
     */
    private String spbill_create_ip;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppid() {
        return appid;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public String getMch_id() {
        return mch_id;
    }

    public void setTotal_fee(int total_fee) {
        this.total_fee = total_fee;
    }

    public int getTotal_fee() {
        return total_fee;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setSpbill_create_ip(String spbill_create_ip) {
        this.spbill_create_ip = spbill_create_ip;
    }

    public String getSpbill_create_ip() {
        return spbill_create_ip;
    }
}
