/*
 * Holds another user's profile: identity, contact details, counts such as fans, collections and
 * followed users, a follow flag and that user's book comments. Counts are stored as Strings, so
 * callers parse them before any arithmetic. The class implements Serializable without an explicit
 * serialVersionUID, so the JVM computes one from the class shape, and a change to the fields can
 * make older serialized copies unreadable.
 */
package com.f.xbnlkjdxcbs.entities;

import com.f.xbnlkjdxcbs.model.BookCommentModel;

import java.io.Serializable;
import java.util.List;

public class OtherUserInfoNew implements Serializable {

    private String bookNum;
    /**
     * user_rank keeps its underscore in both the field and the accessor names (getUser_rank,
     * setUser_rank). This matters to any mapper that matches names literally.
     */
    private String user_rank;
    private String introduction;
    private String email;
    private String mobileNo;
    private String gender;
    private String userId;
    private String avatar;
    private String userName;
    private String userNick;
    private String collect;
    private String fans;
    private String attention;
    private String experience;
    private String note;
    private String borrow;
    private boolean isAttention;
    /**
     * Serializing this object also serializes the comments list and each BookCommentModel in it.
     * If either one is not Serializable, writeObject fails with NotSerializableException; a null
     * list serializes without trouble.
     */
    private List<BookCommentModel> comments;

    public String getBookNum() {
        return bookNum;
    }

    public void setBookNum(String bookNum) {
        this.bookNum = bookNum;
    }

    public void setUser_rank(String user_rank) {
        this.user_rank = user_rank;
    }

    public String getUser_rank() {
        return user_rank;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    public String getCollect() {
        return collect;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getFans() {
        return fans;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public String getAttention() {
        return attention;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getExperience() {
        return experience;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setBorrow(String borrow) {
        this.borrow = borrow;
    }

    public String getBorrow() {
        return borrow;
    }

    public boolean isAttention() {
        return isAttention;
    }

    /**
     * This overloads setAttention(String). A boolean argument sets the flag that isAttention()
     * reads, and a String sets the attention text that getAttention() reads. A Boolean object
     * argument also resolves to this method by unboxing.
     */
    public void setAttention(boolean attention) {
        isAttention = attention;
    }

    public List<BookCommentModel> getComments() {
        return comments;
    }

    public void setComments(List<BookCommentModel> comments) {
        this.comments = comments;
    }
}
