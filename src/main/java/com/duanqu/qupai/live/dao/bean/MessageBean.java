/*
 * Holds one message-centre entry as a serializable bean. It carries a string id, an int type, text
 * content, a time, a thumbnail, an advanceId, an int newMessage, a follow flag and the related
 * user as a nested LiveViewerForm. Because the nested user is also Serializable, the whole entry
 * can be serialized together.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

/**
 * 消息中心条目
 */
public class MessageBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String messageId;
    private int type;
    private String content;
    private long time;
    private String thumbnail;
    private long advanceId;
    /**
     * An int rather than a boolean, so it can hold any count or code; this class does not
     * interpret it.
     */
    private int newMessage;
    private boolean follow;
    /**
     * Stored by reference, so changes made through getUser() are seen by every holder of this
     * bean.
     */
    private LiveViewerForm user;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getAdvanceId() {
        return advanceId;
    }

    public void setAdvanceId(long advanceId) {
        this.advanceId = advanceId;
    }

    public int getNewMessage() {
        return newMessage;
    }

    public void setNewMessage(int newMessage) {
        this.newMessage = newMessage;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public LiveViewerForm getUser() {
        return user;
    }

    public void setUser(LiveViewerForm user) {
        this.user = user;
    }
}
