/*
 * Holds settings-page data for a user: a mobile string and a list of BindForm entries, both stored
 * by reference as given.
 */
package com.duanqu.qupai.live.dao.bean;

import com.duanqu.qupai.support.http.bean.BindForm;
import java.io.Serializable;
import java.util.List;

/**
 * 设置页用户信息
 */
public class SettingInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mobile;
    /**
     * For the bean to serialize, the list implementation and BindForm must both be serializable.
     */
    private List<BindForm> agents;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public List<BindForm> getAgents() {
        return agents;
    }

    public void setAgents(List<BindForm> agents) {
        this.agents = agents;
    }
}
