/*
 * Holds one user's activity figures: an id and names, rank points, a book count, a picture path
 * and a follow flag. It has plain getters and setters only.
 */
package com.f.xbnlkjdxcbs.entities;

/**
 * Description：首页活跃度实体类
 */
public class LivenessBean {

    private int id;
    private String loginName;
    private String nickName;
    private int rankPoints;
    private int bookNum;
    private String picture;
    /**
     * isAttend is an int flag rather than a boolean. It stays 0 until it is set, and nothing here
     * limits it to 0 or 1.
     */
    private int isAttend;
    /**
     * commentNum is text while bookNum is an int, so sorting or summing by comments needs a parse
     * first.
     */
    private String commentNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getRankPoints() {
        return rankPoints;
    }

    public void setRankPoints(int rankPoints) {
        this.rankPoints = rankPoints;
    }

    public int getBookNum() {
        return bookNum;
    }

    public void setBookNum(int bookNum) {
        this.bookNum = bookNum;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getIsAttend() {
        return isAttend;
    }

    public void setIsAttend(int isAttend) {
        this.isAttend = isAttend;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }
}
