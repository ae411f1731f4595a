/*
 * Holds one coupon as a plain mutable bean: each setter stores its argument unchanged and each
 * getter returns the stored field. The class checks no value and keeps no rule between fields.
 * Fields that no setter has touched keep Java defaults, which are 0 for numbers and null for text.
 */
package com.f.xbnlkjdxcbs.model;

/**
 * A coupon: its kind (type "deduction", "fullCut" or "discountRate"), value cprice, threshold
 * fullPrice, validity dates and the categories (classifyId) it applies to.
 */
public class CouponModel {
    private int id;
    /**
     * couponId is a separate field from id, and setting one leaves the other unchanged.
     */
    private int couponId;
    /**
     * cprice is a double, but the threshold fullPrice is kept as text. Comparing the two needs
     * fullPrice parsed first, and handling null or non-numeric text is left to the caller.
     */
    private double cprice;
    /**
     * isUse and isValid are plain ints with no range check, so any int set here comes back as it
     * is.
     */
    private int isUse;
    private int isValid;
    private int isOnline;
    private String loginName;
    private String cname;
    /**
     * cbtime and cetime stay raw text and are not parsed into dates, so their format and their
     * order are not checked here.
     */
    private String cbtime;
    private String cetime;
    private String couponRange;
    private String type;
    private String fullPrice;
    private String classifyId;
    private String cascadeId;
    private String classifyName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public double getCprice() {
        return cprice;
    }

    public void setCprice(double cprice) {
        this.cprice = cprice;
    }

    public int getIsUse() {
        return isUse;
    }

    public void setIsUse(int isUse) {
        this.isUse = isUse;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCbtime() {
        return cbtime;
    }

    public void setCbtime(String cbtime) {
        this.cbtime = cbtime;
    }

    public String getCetime() {
        return cetime;
    }

    public void setCetime(String cetime) {
        this.cetime = cetime;
    }

    public void setCouponRange(String couponRange) {
        this.couponRange = couponRange;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFullPrice() {
        return fullPrice;
    }

    public void setFullPrice(String fullPrice) {
        this.fullPrice = fullPrice;
    }

    public String getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    public void setCascadeId(String cascadeId) {
        this.cascadeId = cascadeId;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }
}
