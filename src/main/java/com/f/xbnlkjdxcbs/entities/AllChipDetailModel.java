/*
 * A plain holder for one detail item's values, set one field at a time through its setters. Every
 * value, including counts, times and links, is kept as text with no parsing or checking. Each
 * setter overwrites the field with exactly what it is given, null included.
 */
package com.f.xbnlkjdxcbs.entities;

/**
 * One "all chip" detail item, filled by JsonParser.phraseAllChipDetail.
 */
public class AllChipDetailModel {
    /**
     * id and releaselibID are separate fields, each set by its own setter.
     */
    private String id;
    private String releaselibID;
    private String picLink;
    private String title;
    private String status;
    private String contentDes;
    private String addTime;
    private String pubTime;
    /**
     * The count fields hold text; for example, "12" stays the string "12", so anything doing
     * arithmetic must parse it first and handle null or non-numeric text.
     */
    private String hitCount;
    /**
     * The time fields are stored as given, in whatever format the source used; nothing here
     * converts or orders them.
     */
    private String starTime;
    private String endTime;
    private String users;
    private String userReal;
    private String commentCount;
    private String okCount;
    private String shareCount;
    private String shareUrl;
    private String bookAuthor;
    private String bookAuthordes;
    private String bookContent;
    /**
     * Cover and download paths are stored as given, with no check that they are well formed.
     */
    private String bookCoverPath;
    private String bookDownLoadPath;
    private String bookFileType;
    private String bookName;
    private String categoryName;

    /**
     * Like every setter here, it replaces the previous value without trimming, so an empty string
     * and null stay distinct.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setReleaselibID(String releaselibID) {
        this.releaselibID = releaselibID;
    }

    public void setPicLink(String picLink) {
        this.picLink = picLink;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setContentDes(String contentDes) {
        this.contentDes = contentDes;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public void setHitCount(String hitCount) {
        this.hitCount = hitCount;
    }

    public void setStarTime(String starTime) {
        this.starTime = starTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public void setUserReal(String userReal) {
        this.userReal = userReal;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public void setOkCount(String okCount) {
        this.okCount = okCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public void setBookAuthordes(String bookAuthordes) {
        this.bookAuthordes = bookAuthordes;
    }

    public void setBookContent(String bookContent) {
        this.bookContent = bookContent;
    }

    public void setBookCoverPath(String bookCoverPath) {
        this.bookCoverPath = bookCoverPath;
    }

    public void setBookDownLoadPath(String bookDownLoadPath) {
        this.bookDownLoadPath = bookDownLoadPath;
    }

    public void setBookFileType(String bookFileType) {
        this.bookFileType = bookFileType;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
