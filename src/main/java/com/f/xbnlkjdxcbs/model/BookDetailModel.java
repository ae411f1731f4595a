/*
 * Serializable value object carrying one book or product's details: identifiers, a name and size,
 * author text, an int price, several yes/no flags, cover image paths, two download paths, type
 * codes and an untyped activity field. Each value sits in a private field reached through a plain
 * getter and setter pair. The setters store whatever they are given, with no validation, trimming
 * or null check, so callers decide what a null or empty value means.
 */
package com.f.xbnlkjdxcbs.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialized form's id is computed from the class shape;
 * adding, removing or retyping a field makes instances serialized earlier fail to read back.
 */
public class BookDetailModel implements Serializable{

    private String resourceName;
    private String bookSize;
    private String bookId;
    private String productName;
    /**
     * productPrice is the only int field, so when unset it reads 0 and cannot be told apart from a
     * real price of zero; every other field reads null when unset.
     */
    private int productPrice;
    private String resourceId;
    /**
     * The accessors getResourseType and setResourseType use this same spelling, so renaming the
     * field or its methods changes the bean property name that any name-matching code sees.
     */
    private String resourseType;
    private String pubId;
    private String colId;
    private String contentType;
    private String author;
    private String authorInfo;
    private String bookAbstract;
    private String bookBrief;
    private String isbn;
    private String pubStatus;
    private String attchUrl;
    /**
     * These yes/no flags are Strings, not booleans, so a check must compare text, and an unset
     * flag is null rather than false.
     */
    private String isCollect;
    private String isLike;
    private String isBuy;
    private String isAddShelf;
    private String isCart;
    /**
     * The three picture fields only hold text; nothing here loads, checks or picks among them.
     */
    private String midPic;
    private String smallPic;
    private String bigPic;
    private String productId;
    /**
     * The listed codes are kept as text, so a check must compare strings: "1" matches, but "01" or
     * " 1" would not.
     */
    private String productType;//1：电子书；2：专题；3：视频；4：音频； 14.活动 21：印刷资源 210：测试卷 211：非测试卷
    /**
     * The two download paths are stored apart, and each getter returns only its own field, with no
     * fallback from one to the other.
     */
    private String bookDownLoadPath;
    private String bookFreeDownLoadPath;
    private String bookType; //1：导览   2：电子书
    private String isEb; //是否是电子书 	1：是 0：否
    private String relBook;//关联图书
    private String commentScore;//评论分数
    /**
     * Typed Object, so callers must check or cast what they get back; because the class is
     * Serializable, the object stored here must itself be serializable, or writing this model
     * throws NotSerializableException.
     */
    private Object activityList;//是否参与一分购活动

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Returns the raw int as stored; no unit or currency conversion happens here.
     */
    public int getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourseType() {
        return resourseType;
    }

    public void setResourseType(String resourseType) {
        this.resourseType = resourseType;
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

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorInfo() {
        return authorInfo;
    }

    public void setAuthorInfo(String authorInfo) {
        this.authorInfo = authorInfo;
    }

    public String getBookAbstract() {
        return bookAbstract;
    }

    public void setBookAbstract(String bookAbstract) {
        this.bookAbstract = bookAbstract;
    }

    public String getBookBrief() {
        return bookBrief;
    }

    public void setBookBrief(String bookBrief) {
        this.bookBrief = bookBrief;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getPubStatus() {
        return pubStatus;
    }

    public void setPubStatus(String pubStatus) {
        this.pubStatus = pubStatus;
    }

    public String getAttchUrl() {
        return attchUrl;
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

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public String getIsAddShelf() {
        return isAddShelf;
    }

    public void setIsAddShelf(String isAddShelf) {
        this.isAddShelf = isAddShelf;
    }

    public String getIsCart() {
        return isCart;
    }

    public void setIsCart(String isCart) {
        this.isCart = isCart;
    }

    public String getMidPic() {
        return midPic;
    }

    public void setMidPic(String midPic) {
        this.midPic = midPic;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    public String getBigPic() {
        return bigPic;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getBookDownLoadPath() {
        return bookDownLoadPath;
    }

    public void setBookDownLoadPath(String bookDownLoadPath) {
        this.bookDownLoadPath = bookDownLoadPath;
    }

    public String getBookFreeDownLoadPath() {
        return bookFreeDownLoadPath;
    }

    public void setBookFreeDownLoadPath(String bookFreeDownLoadPath) {
        this.bookFreeDownLoadPath = bookFreeDownLoadPath;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getIsEb() {
        return isEb;
    }

    public void setIsEb(String isEb) {
        this.isEb = isEb;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getBookSize() {
        return bookSize;
    }

    public void setBookSize(String bookSize) {
        this.bookSize = bookSize;
    }

    public String getRelBook() {
        return relBook;
    }

    public void setRelBook(String relBook) {
        this.relBook = relBook;
    }

    public String getCommentScore() {
        return commentScore;
    }

    public void setCommentScore(String commentScore) {
        this.commentScore = commentScore;
    }

    /**
     * Returns the stored reference itself, so changes made through it alter this model's state.
     */
    public Object getActivityList() {
        return activityList;
    }

    /**
     * Accepts any object, null included, with no type check.
     */
    public void setActivityList(Object activityList) {
        this.activityList = activityList;
    }
}
