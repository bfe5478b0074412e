/*
 * Bundles the settings for opening an MQTT connection. Host, port, client id and credentials are
 * fixed by the constructor, and only cleanSession can change afterwards.
 */
package com.duanqu.qupai.live.dao.bean.mqtt;

/**
 * MQTT连接参数; timeOut 0 and keepAlive -1 leave the client library defaults.
 */
public class MqttConnectionForm {
    private String serverIp;
    private int port;
    private String clientId;
    private String username;
    private String password;
    /**
     * Starts at -1 and has no setter, so every instance reports -1.
     */
    private int keepAlive = -1;
    /**
     * Never assigned, so it always stays 0.
     */
    private int timeOut;
    /**
     * false unless setCleanSession is called.
     */
    private boolean cleanSession;

    public MqttConnectionForm(String serverIp, int port, String clientId, String username, String password) {
        this.serverIp = serverIp;
        this.port = port;
        this.clientId = clientId;
        this.username = username;
        this.password = password;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getPort() {
        return port;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getKeepAlive() {
        return keepAlive;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }
}
