/*
 * Holds one comment or post, with its author's profile and the book it concerns, as a flat bean of
 * ints and strings filled through the setters. It is Serializable with a fixed serialVersionUID,
 * so a whole instance can travel between screens as an Intent extra. Every field is a primitive or
 * a String, so default serialization covers them all without custom code.
 */
package com.f.xbnlkjdxcbs.model;

import java.io.Serializable;

/**
 * A book comment or book-circle post: its author, text, star rating, like and reply counts and
 * the book it is about. Passed to the comment detail as a Serializable extra.
 */
public class BookCommentModel implements Serializable {
    /**
     * The version is fixed at 1L, so under Java's rules a copy written before a field was added
     * still reads back, while removing or retyping a field can break reading such a copy.
     */
    private static final long serialVersionUID = 1L;
    /**
     * commentId is an int, so a comment whose id the parser never sets reads as 0, and callers
     * cannot tell that apart from a real id 0.
     */
    private int commentId;
    private int type;
    /**
     * The like and reply counts are ints here, unlike CommentEntity's text counts, so they can be
     * shown or incremented without parsing.
     */
    private int likeNum;
    private int replyNum;
    /**
     * The price is stored as a whole int, so a fractional amount cannot be held in it.
     */
    private int productPrice;
    private String pubId;
    private String colId;
    private String bookId;
    private String resourceId;
    private String productId;
    private String productName;
    /**
     * Three cover sizes are kept side by side, and only smallPic and bigPic have getters.
     */
    private String smallPic;
    private String midPic;
    private String bigPic;
    private String author;
    private String authors;
    private String authorInfo;
    private String bookAbstract;
    private String isbn;
    private String resourceType;
    private String pubStatus;
    private String attchUrl;
    /**
     * isCollect and isBuy are strings, not booleans, so a check must compare against the server's
     * text and handle null.
     */
    private String isCollect;
    private String isBuy;
    private String loginName;
    private String nickName;
    private String picture;
    private String content;
    private String createTime;
    private String deviceName;
    /**
     * The star rating is text while the counts are ints, so a caller drawing stars must parse it
     * first and cope with null.
     */
    private String starNum;
    /**
     * distance, gender and introduction describe the author and stay null unless a parser sets
     * them.
     */
    private String distance;
    private String gender;
    private String introduction;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public String getPubId() {
        return pubId;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    public String getColId() {
        return colId;
    }

    public void setColId(String colId) {
        this.colId = colId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    public void setMidPic(String midPic) {
        this.midPic = midPic;
    }

    public String getBigPic() {
        return bigPic;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public void setAuthorInfo(String authorInfo) {
        this.authorInfo = authorInfo;
    }

    public void setBookAbstract(String bookAbstract) {
        this.bookAbstract = bookAbstract;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setPubStatus(String pubStatus) {
        this.pubStatus = pubStatus;
    }

    public void setAttchUrl(String attchUrl) {
        this.attchUrl = attchUrl;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getStarNum() {
        return starNum;
    }

    public void setStarNum(String starNum) {
        this.starNum = starNum;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
