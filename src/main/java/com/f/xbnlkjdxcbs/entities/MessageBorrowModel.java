/*
 * Holds one message of the message centre: the sender's login name, nick name and avatar, the text
 * and time, an optional picture and a pair of reply texts. The list parser fills it through the
 * setters, and display code reads it through the getters. The id, type and avatar have setters
 * only here.
 */
package com.f.xbnlkjdxcbs.entities;

/**
 * A message-centre item (borrow, action or friend message) shown by MessageItemAdapter.
 */
public class MessageBorrowModel {
    private int id;
    /**
     * The type is an int code, unlike the text types of the other message models, and it reads 0
     * when the parser never sets it.
     */
    private int type;
    private String content;
    private String avatar;
    private String time;
    private String loginName;
    private String nickName;
    private String picture;
    /**
     * newreply and oldreply are two separate texts kept side by side, and nothing here links them.
     */
    private String newreply;
    private String oldreply;

    public void setId(int id) {
        this.id = id;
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

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getNewreply() {
        return newreply;
    }

    public void setNewreply(String newreply) {
        this.newreply = newreply;
    }

    public String getOldreply() {
        return oldreply;
    }

    public void setOldreply(String oldreply) {
        this.oldreply = oldreply;
    }
}
