/*
 * Holds one user of a follow or fan list as a mutable bean whose setters store values unchanged
 * and whose getters return them.
 */
package com.f.xbnlkjdxcbs.model;

/**
 * A followed user or a fan; attention tells whether the current user follows him.
 */
public class FocusAndFansModel {
    private int id;
    /**
     * attention is a primitive boolean, so it reads false until setAttention is called. The setter
     * can flip it on the same object when the follow state changes.
     */
    private boolean attention;
    private String loginName;
    private String email;
    private String gender;
    private String mobileno;
    private String picture;
    private String signature;
    /**
     * userNick and loginName are separate fields, and setting one does not fill the other, so
     * either may be null while the other holds text.
     */
    private String userNick;

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAttention() {
        return attention;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }
}
