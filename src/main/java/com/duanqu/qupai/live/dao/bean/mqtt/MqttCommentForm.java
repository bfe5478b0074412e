/*
 * Plain holder for one received comment: its id, text, creation time and the sending MqttUserForm,
 * which is kept by reference rather than copied.
 */
package com.duanqu.qupai.live.dao.bean.mqtt;

/**
 * 收到的评论
 */
public class MqttCommentForm {
    private long id;
    private String commentTxt;
    private long createTime;
    /**
     * sender stays null until set, so readers of getSender must handle a comment with no sender
     * attached.
     */
    private MqttUserForm sender;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCommentTxt() {
        return commentTxt;
    }

    public void setCommentTxt(String commentTxt) {
        this.commentTxt = commentTxt;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public MqttUserForm getSender() {
        return sender;
    }

    public void setSender(MqttUserForm sender) {
        this.sender = sender;
    }


}
