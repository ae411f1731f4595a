/*
 * Carries one nearby reader's profile and current book as strings, filled one field at a time
 * through the setters. Nothing is parsed or validated, so every field that is never set stays
 * null. Distance, grade, star and people stay text even when they hold numbers, so any sorting or
 * arithmetic has to parse them first.
 */
package com.f.xbnlkjdxcbs.entities;

/**
 * A nearby reader and the book he reads, as the older JsonParser reads it.
 */
public class PeopleNearModel {
    private String distance;
    private String iconUrl;
    private String loginName;
    /**
     * The field and its setter use the spelling usetName, so code that fills it must call
     * setUsetName.
     */
    private String usetName;
    private String bookId;
    private String bookName;
    private String bookAuthor;
    private String bookCoverPath;
    private String sign;
    private String sex;
    private String grade;
    private String star;
    private String people;

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setUsetName(String usetName) {
        this.usetName = usetName;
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

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setPeople(String people) {
        this.people = people;
    }
}
