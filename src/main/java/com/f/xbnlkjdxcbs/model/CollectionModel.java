/*
 * Serializable holder for one collected item's product data: ids, name, author, cover paths, three
 * price strings plus an int price, a type code, an abstract and a bought flag. Each is exposed
 * through a plain getter and setter pair with no validation.
 */
package com.f.xbnlkjdxcbs.model;

import java.io.Serializable;

/**
 * 我的收藏
 */
public class CollectionModel implements Serializable {

    /**
     * No serialVersionUID is declared, so changing the field set breaks reading instances
     * serialized before the change.
     */
    private String author;
    private String bigPic;//大封面
    /**
     * bookPrice, ebPrice and memberPrice are text, while productPrice below is an int; the four
     * are independent, and nothing here keeps them in step or parses them.
     */
    private String bookPrice;//售价
    private String ebPrice;
    private String memberPrice;//会员价
    private String colId;//专辑ID
    private String productId;//产品ID
    private String productName;//名称
    private String midPic;//中封面
    /**
     * Reads 0 when never set.
     */
    private int productPrice;
    private String pubId;//出版社ID
    private String resourceId;//资源ID
    private String siteId;
    private String smallPic;//小封面
    /**
     * The type codes are kept as text, so compare strings, for example "2" rather than 2.
     */
    private String resourceType;//产品类型1 电子资源（单本），2系列资源（专辑） 3专题资源 。电子资源又分不同类型，如专题等等
    private String bookAbstract;//摘要
    /**
     * A primitive boolean, so it reads false when unset, unlike the String flags in
     * BookDetailModel. The accessors are named getIsBuy and setIsBuy, so JavaBeans introspection
     * sees a property "isBuy"; a standard isBuy() getter would expose "buy" instead.
     */
    private boolean isBuy;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBigPic() {
        return bigPic;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }

    public String getBookPrice() {
        return bookPrice;
    }

    public void setBookPrice(String bookPrice) {
        this.bookPrice = bookPrice;
    }

    public String getEbPrice() {
        return ebPrice;
    }

    public void setEbPrice(String ebPrice) {
        this.ebPrice = ebPrice;
    }

    public String getMemberPrice() {
        return memberPrice;
    }

    public void setMemberPrice(String memberPrice) {
        this.memberPrice = memberPrice;
    }

    public String getColId() {
        return colId;
    }

    public void setColId(String colId) {
        this.colId = colId;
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

    public String getMidPic() {
        return midPic;
    }

    public void setMidPic(String midPic) {
        this.midPic = midPic;
    }

    public int getProductPrice() {
        return productPrice;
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

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getBookAbstract() {
        return bookAbstract;
    }

    public void setBookAbstract(String bookAbstract) {
        this.bookAbstract = bookAbstract;
    }

    /**
     * Returns the stored flag as is, false by default.
     */
    public boolean getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(boolean buy) {
        isBuy = buy;
    }
}
