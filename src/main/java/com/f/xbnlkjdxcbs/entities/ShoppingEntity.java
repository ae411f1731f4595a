/*
 * Serializable data holder for one book entry, with a plain getter and setter per field and no
 * validation or conversion. All fields are Strings except the boolean check flag, so prices and
 * ids stay text and each reads null until set.
 */
package com.f.xbnlkjdxcbs.entities;

import java.io.Serializable;

public class ShoppingEntity implements Serializable {
	private String releaselibID;// 出版库id
	/**
	 * Prices are kept as text, so the caller must parse them before doing any arithmetic or
	 * comparison.
	 */
	private String bookPrice;// 价格
	private String memberprice;// 会员价
	private String bookName;// 书名
	private String bookAuthor;// 作者
	/**
	 * Exposed through isChecked() and setChecked(), so bean-style tools see the property as
	 * "checked" rather than "isChecked".
	 */
	private boolean isChecked;// 是否选中
	private String classifyId;// 分类号
	private String bookCoverPath;// 封面路径
	/**
	 * No value is assigned here, so it reads null until a caller sets it.
	 */
	private String productType;
	private String describe; //描述
	private String ebPrice; //电子价格
	private String resourceName; //资源名称

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getEbPrice() {
		return ebPrice;
	}

	public void setEbPrice(String ebPrice) {
		this.ebPrice = ebPrice;
	}

	public String getBookCoverPath() {
		return bookCoverPath;
	}

	public void setBookCoverPath(String bookCoverPath) {
		this.bookCoverPath = bookCoverPath;
	}

	public void setReleaselibID(String releaselibID) {
		this.releaselibID = releaselibID;
	}

	public String getReleaselibID() {
		return releaselibID;
	}

	public void setBookPrice(String bookPrice) {
		this.bookPrice = bookPrice;
	}

	public String getBookPrice() {
		return bookPrice;
	}

	public void setMemberprice(String memberprice) {
		this.memberprice = memberprice;
	}

	public String getMemberprice() {
		return memberprice;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}

	public String getBookAuthor() {
		return bookAuthor;
	}

	/**
	 * Returns false for a new instance, since the boolean field defaults to false.
	 */
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

}
