/*
 * Carries one purchased or borrowed book record as plain text fields: book details, prices, file
 * information, a begin and end time, a record id and borrower details. Every field is a String
 * with only a getter and setter, so prices and times stay in whatever format the producer
 * supplied, and callers must parse them themselves. The class implements Serializable, so a whole
 * record can go through Java serialization.
 */
package com.f.xbnlkjdxcbs.entities;

import java.io.Serializable;

public class HaveBuyModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized records readable after compatible edits to the
     * class. Changing the value makes older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 3512523081253364745L;
    // 书籍ID
    private String bookId;
    // 书籍名称
    private String bookName;
    // 书籍作者
    private String bookAuthor;
    // 价格
    private String bookPricey;
    // 折扣价格
    private String bookPriceSale;
    // 书籍内容
    private String bookContent;
    // 书籍类型
    private String bookPartType;
    // 分类名称
    private String categoryName;
    // 书籍封面
    private String bookCoverPath;
    // 下载路径
    private String bookDownLoadPath;
    // 開始時間
    private String beginTime;
    /**
     * endTime goes with beginTime, and both are unparsed text, so comparing or ordering the two
     * needs a parse first.
     */
    private String endTime;
    private String recordId;
    private String bookClass;
    private String bookBorrower;
    private String bookAvater;
    private String bookAbstract;
    private String borrowerName;
    private String bookFileType;
    /**
     * Status is the only field whose name starts upper-case, while its accessors are getStatus and
     * setStatus. A mapper that reads fields by name sees "Status", but one that goes through the
     * accessors sees "status".
     */
    private String Status;

    public String getBookCoverPath() {
        return bookCoverPath;
    }

    public void setBookCoverPath(String bookCoverPath) {
        this.bookCoverPath = bookCoverPath;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookPricey() {
        return bookPricey;
    }

    public void setBookPricey(String bookPricey) {
        this.bookPricey = bookPricey;
    }

    /**
     * The list price and the sale price are independent strings. Nothing here keeps the sale price
     * at or below the list price, or checks that either one is numeric.
     */
    public String getBookPriceSale() {
        return bookPriceSale;
    }

    public void setBookPriceSale(String bookPriceSale) {
        this.bookPriceSale = bookPriceSale;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookPartType() {
        return bookPartType;
    }

    public void setBookPartType(String bookPartType) {
        this.bookPartType = bookPartType;
    }

    public String getBookDownLoadPath() {
        return bookDownLoadPath;
    }

    public void setBookDownLoadPath(String bookDownLoadPath) {
        this.bookDownLoadPath = bookDownLoadPath;
    }

    public String getBookContent() {
        return bookContent;
    }

    public void setBookContent(String bookContent) {
        this.bookContent = bookContent;
    }

    /**
     * bookFileType is free text here, and nothing ties it to the extension of bookDownLoadPath.
     */
    public String getBookFileType() {
        return bookFileType;
    }

    public void setBookFileType(String bookFileType) {
        this.bookFileType = bookFileType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getBookClass() {
        return bookClass;
    }

    public void setBookClass(String bookClass) {
        this.bookClass = bookClass;
    }

    public String getBookBorrower() {
        return bookBorrower;
    }

    public void setBookBorrower(String bookBorrower) {
        this.bookBorrower = bookBorrower;
    }

    public String getBookAvater() {
        return bookAvater;
    }

    public void setBookAvater(String bookAvater) {
        this.bookAvater = bookAvater;
    }

    public String getBorrowerName() {
        return borrowerName;
    }

    public void setBorrowerName(String borrowerName) {
        this.borrowerName = borrowerName;
    }

    public String getBookAbstract() {
        return bookAbstract;
    }

    public void setBookAbstract(String bookAbstract) {
        this.bookAbstract = bookAbstract;
    }
}
