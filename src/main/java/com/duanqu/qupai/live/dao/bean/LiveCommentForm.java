/*
 * Holds one comment-list entry: the sender's id, nickname and avatar, the comment text, and
 * display values such as two colours, a duration, a starting alpha and a visibility. It is a
 * mutable bean whose setters store values unchecked, and it is not Serializable, so it cannot pass
 * through Java serialization.
 */
package com.duanqu.qupai.live.dao.bean;

/**
 * 评论列表条目
 */
public class LiveCommentForm {
    private int id;
    private int action;
    private long senderId;
    private String nickname;
    private String avatar;
    private String comment;
    /**
     * textColor and nameColor are plain ints, stored without any range check.
     */
    private int textColor;
    private int nameColor;
    /**
     * duration has no unit fixed by this class, and nothing here ties it to initAlpha or
     * visibility.
     */
    private long duration;
    /**
     * Stored as given, with no clamping to any range.
     */
    private float initAlpha;
    /**
     * A raw int that is not checked against any set of allowed values.
     */
    private int visibility;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getNameColor() {
        return nameColor;
    }

    public void setNameColor(int nameColor) {
        this.nameColor = nameColor;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getInitAlpha() {
        return initAlpha;
    }

    public void setInitAlpha(float initAlpha) {
        this.initAlpha = initAlpha;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
