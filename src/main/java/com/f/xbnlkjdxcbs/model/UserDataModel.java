/*
 * Holds the current user's editable profile as a mutable bean. Each setter stores its argument
 * with no format or null check, and each getter returns it as stored.
 */
package com.f.xbnlkjdxcbs.model;

/**
 * The editable profile of the current user.
 */
public class UserDataModel {
    private int id;
    private String loginName;
    private String nickName;
    private String gender;
    /**
     * birthday is kept as raw text and never parsed, so its format is whatever the caller set.
     */
    private String birthday;
    private String email;
    /**
     * mobileno and email are stored without validation, so checking a number or address is left to
     * whoever sets them.
     */
    private String mobileno;
    private String address;
    private String pictureUrl;
    /**
     * areainfo and address are independent text fields: setting one leaves the other as it was,
     * null by default.
     */
    private String areainfo;
    private String introduction;

    public void setId(int id) {
        this.id = id;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileno() {
        return mobileno;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getAreainfo() {
        return areainfo;
    }

    public void setAreainfo(String areainfo) {
        this.areainfo = areainfo;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
