/*
 * Serializable holder of a linked account's type, id, token, expiry and nickname, read and written
 * through plain getters and setters.
 */
package com.duanqu.qupai.support.http.bean;

import java.io.Serializable;

/**
 * 绑定的第三方帐号
 */
public class BindForm implements Serializable {
    /**
     * A fixed version id keeps serialized forms readable across changes that keep field names and
     * types.
     */
    private static final long serialVersionUID = 1L;

    private int type;
    private String agentId;
    private String agentToken;
    /**
     * Expiry is kept as an unparsed string; no format is enforced here.
     */
    private String expires;
    private String nickName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getAgentToken() {
        return agentToken;
    }

    public void setAgentToken(String agentToken) {
        this.agentToken = agentToken;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
