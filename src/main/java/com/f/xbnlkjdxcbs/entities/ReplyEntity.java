/*
 * Holds one reply as text: its own id, the id of the record it belongs to, the replier's profile,
 * the content, the device and a star rating. A parser fills it through the setters alone. Nothing
 * is checked or converted, so unset fields stay null.
 */
package com.f.xbnlkjdxcbs.entities;

/**
 * A reply to a comment.
 */
public class ReplyEntity {
    private String replyId;
    private String recordId;
    private String time;
    private String avatar;
    private String nickName;
    private String userName;
    private String user_rank;
    private String content;
    private String deviceOS;
    /**
     * The star value is text, as in CommentEntity, so callers must parse it and cope with null.
     */
    private String star;

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUser_rank(String user_rank) {
        this.user_rank = user_rank;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public void setStar(String star) {
        this.star = star;
    }
}
