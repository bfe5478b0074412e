/*
 * Carries a country name, ISO string and dialling code as a serializable bean. It also implements
 * ContactItemInterface, so a list built on that interface can index it.
 */
package com.duanqu.qupai.live.dao.bean;

import com.duanqu.qupai.live.interfaces.ContactItemInterface;

import java.io.Serializable;

/**
 * 国家区号
 */
public class CountryCodeForm implements ContactItemInterface, Serializable {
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

    /** The list is indexed by the country's name. */
    @Override
    public String getItemForIndex() {
        // Returns the country field directly, so a country that was never set gives a null index
        // key.
        return country;
    }
}
