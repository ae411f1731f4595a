/*
 * Collects one comment record as the strings the server's text gives, together with the book it is
 * about, its author's profile and a favourite flag. A parser creates it empty and fills it one
 * field at a time through the setters. Nothing here checks, trims or converts a value, so any
 * field the parser never sets stays null, or false for the flag.
 */
package com.f.xbnlkjdxcbs.entities;

/**
 * A book comment as the older JsonParser reads it (book detail, user and chip comments).
 */
public class CommentEntity {
    private String id;
    /**
     * cid is held apart from id and recordId as its own string, and none of the three is derived
     * from another.
     */
    private String cid;
    private String recordId;
    private String type;
    private String loginName;
    private String title;
    /**
     * The star rating is kept as text, so a caller that needs a number must parse it and handle
     * null or non-numeric input itself.
     */
    private String star;
    private String deviceOS;
    private String content;
    private String reply;
    /**
     * This count is also text: a value such as "12" stays the string "12" until a caller parses
     * it.
     */
    private String smileNum;
    private String time;
    private String bookId;
    private String bookName;
    private String bookAuthor;
    private String bookCoverPath;
    private String userId;
    private String userName;
    private String avatar;
    private String userNick;
    private String user_rank;
    /**
     * Defaults to false, so a comment whose favourite state the parser never sets reads as not
     * favourited.
     */
    private boolean isFavorite;

    public void setId(String id) {
        this.id = id;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void setSmileNum(String smileNum) {
        this.smileNum = smileNum;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public void setBookCoverPath(String bookCoverPath) {
        this.bookCoverPath = bookCoverPath;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public void setUser_rank(String user_rank) {
        this.user_rank = user_rank;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
