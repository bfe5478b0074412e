/*
 * Serializable holder pairing a UserForm with a list of BindForm entries through plain getters and
 * setters; both stay null until set.
 */
package com.duanqu.qupai.support.http.bean;

import java.io.Serializable;
import java.util.List;

public class LoginForm implements Serializable {
    UserForm user;

    List<BindForm> agents;

    public UserForm getUser() {
        return user;
    }

    public List<BindForm> getAgents() {
        return agents;
    }

    public void setUser(UserForm user) {
        this.user = user;
    }

    public void setAgents(List<BindForm> agents) {
        this.agents = agents;
    }
}
