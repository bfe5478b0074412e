package com.duanqu.qupai.utils;

/**
 * APN
 */
public class ApnNode {
    private String name;
    private String apn;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }
}
