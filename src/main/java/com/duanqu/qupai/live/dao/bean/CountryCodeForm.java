package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

/**
 * 国家区号
 */
public class CountryCodeForm implements Serializable {
    private static final long serialVersionUID = 1L;

    private String country;
    private String iso;
    private String code;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
