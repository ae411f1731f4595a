/*
 * Stores one link between a user and a book as a row of the "RelationTable" table through the
 * xUtils @Table mapping. Besides the ids it holds the book's abstract, brief, type, share URL and
 * resource id, plus the reader's trial flag and reading position. The class extends EntityBase,
 * the same base that ShelfBook uses.
 */
package com.f.xbnlkjdxcbs.entities;

import com.lidroid.xutils.db.annotation.Table;

/**
 * The table name is fixed here, so renaming the class does not rename the table.
 */
@Table(name = "RelationTable")
public class RelationTable extends EntityBase {

    private String userId;
    private String bookId;
    private String bookAbstract;
    private String bookBrief;//简介
    private String bookType;
    private String shareUrl;
    private String type;
    private String resourceId;

    // 是否试读
    private boolean isTrial;
    // 阅读进度（百分比）
    private float readingProgress;
    // 阅读当前页
    private int readingCurrentPage;
    // 阅读总页数
    private int readingTotalPage;
    // 阅读当前章节
    private int readingChapter;

    public String getBookBrief() {
        return bookBrief;
    }

    public void setBookBrief(String bookBrief) {
        this.bookBrief = bookBrief;
    }

    /**
     * type and bookType are separate strings, and setting one does not touch the other.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The trial getter is named getIsTrial, not isTrial as in ShelfBook. Code that copies between
     * the two classes must call each one by its own name.
     */
    public boolean getIsTrial() {
        return isTrial;
    }

    public void setIsTrial(boolean isTrial) {
        this.isTrial = isTrial;
    }


    /**
     * readingProgress, readingCurrentPage, readingTotalPage and readingChapter start at 0 until
     * set. Nothing here checks that the current page stays within the total or that the progress
     * stays in any range.
     */
    public float getReadingProgress() {
        return readingProgress;
    }

    public void setReadingProgress(float readingProgress) {
        this.readingProgress = readingProgress;
    }

    public int getReadingCurrentPage() {
        return readingCurrentPage;
    }

    public void setReadingCurrentPage(int readingCurrentPage) {
        this.readingCurrentPage = readingCurrentPage;
    }

    public int getReadingTotalPage() {
        return readingTotalPage;
    }

    public void setReadingTotalPage(int readingTotalPage) {
        this.readingTotalPage = readingTotalPage;
    }

    public int getReadingChapter() {
        return readingChapter;
    }

    public void setReadingChapter(int readingChapter) {
        this.readingChapter = readingChapter;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getBookAbstract() {
        return bookAbstract;
    }

    public void setBookAbstract(String bookAbstract) {
        this.bookAbstract = bookAbstract;
    }

}
