package com.f.xbnlkjdxcbs.entities;

import java.util.List;

/**
 * Another user's public profile as the older JsonParser reads it (parserFoucus,
 * parserOtherUserInfo). The twin of OtherUserInfoNew, which the newer JsonParserUtil fills; the two
 * can't be one class because their comment lists hold different types (CommentEntity here,
 * BookCommentModel there) and setComments would clash.
 */
public class OtherUserInfo {
    private String user_rank;
    private String userId;
    private String userName;
    private String userNick;
    private String avatar;
    private String email;
    private String gender;
    private String mobileNo;
    private String introduction;
    private String collect;
    private String fans;
    private String experience;
    private String borrow;
    private String bookNum;
    /** The number of users he follows. */
    private String attention;
    /** Whether the current user follows him. */
    private boolean isAttention;
    private List<CommentEntity> comments;

    public void setUser_rank(String user_rank) {
        this.user_rank = user_rank;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setBorrow(String borrow) {
        this.borrow = borrow;
    }

    public void setBookNum(String bookNum) {
        this.bookNum = bookNum;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public void setAttention(boolean isAttention) {
        this.isAttention = isAttention;
    }

    public void setComments(List<CommentEntity> comments) {
        this.comments = comments;
    }
}
