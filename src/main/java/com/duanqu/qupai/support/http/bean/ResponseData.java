/*
 * Holds one server reply: numeric code, message, data string, page count, total and time, as plain
 * bean fields.
 */
package com.duanqu.qupai.support.http.bean;

/**
 * 服务器返回数据
 */
public class ResponseData {
    private int code;
    private String message;
    /**
     * The payload is kept as a raw string and not parsed here.
     */
    private String data;
    private int pages;
    private int total;
    /**
     * Stored as a long; this class fixes no unit for it.
     */
    private long time;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
