/*
 * Serializable coupon record holding an int id, a name, a double price, three time strings
 * couponStime, couponEtime and couponCtime, a range, a remark, a type, a fullPrice string,
 * classification ids and a name, a pick count, an isPick flag and an int isOnline value. Each
 * field has a plain getter and setter with no validation, so nothing here checks that the times
 * are ordered or that the values are consistent.
 */
package com.f.xbnlkjdxcbs.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing any field changes the computed id and breaks
 * reading older serialized coupons.
 */
public class SaleModel implements Serializable {

    private int id;
    private String couponName;
    /**
     * A binary double, so sums can drift: 0.1 + 0.2 yields 0.30000000000000004. Round totals
     * before showing or comparing them.
     */
    private double couponPrice;
    /**
     * The times are plain text, never parsed, so a start later than its end is stored without
     * complaint.
     */
    private String couponStime;
    private String couponEtime;
    private String couponCtime;
    /**
     * An int field, so it reads 0 when never set.
     */
    private int account;
    private String couponRange;
    private String remark;
    private String type;
    /**
     * fullPrice is text while couponPrice is a double, so any comparison between them must parse
     * fullPrice first.
     */
    private String fullPrice;
    private String classifyId;
    private String cascadeId;
    private String classifyName;
    /**
     * pickNum and isOnline are ints defaulting to 0, while isPick is a String defaulting to null,
     * so each needs its own kind of check.
     */
    private int pickNum;
    private String isPick;
    private int isOnline;

    /**
     * Returns 0 for a coupon whose id was never set.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public double getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(double couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getCouponStime() {
        return couponStime;
    }

    public void setCouponStime(String couponStime) {
        this.couponStime = couponStime;
    }

    public String getCouponEtime() {
        return couponEtime;
    }

    public void setCouponEtime(String couponEtime) {
        this.couponEtime = couponEtime;
    }

    public String getCouponCtime() {
        return couponCtime;
    }

    public void setCouponCtime(String couponCtime) {
        this.couponCtime = couponCtime;
    }

    public int getAccount() {
        return account;
    }

    public void setAccount(int account) {
        this.account = account;
    }

    public String getCouponRange() {
        return couponRange;
    }

    public void setCouponRange(String couponRange) {
        this.couponRange = couponRange;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getCascadeId() {
        return cascadeId;
    }

    public void setCascadeId(String cascadeId) {
        this.cascadeId = cascadeId;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public int getPickNum() {
        return pickNum;
    }

    public void setPickNum(int pickNum) {
        this.pickNum = pickNum;
    }

    public String getIsPick() {
        return isPick;
    }

    public void setIsPick(String isPick) {
        this.isPick = isPick;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }
}
