/*
 * Holds one shelf book: catalog details, prices, file paths, reading position and trial flags. It
 * extends EntityBase for database storage, and fields marked @Transient are left out of the xUtils
 * table. It implements Parcelable so a book can be passed between Android components, which means
 * writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order.
 * createFromLocalPath builds an entry for a file that is already on the device, and
 * getBookValidPath uses the trial flag to choose between the download path and the local path.
 */
package com.f.xbnlkjdxcbs.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Transient;

import java.io.File;
import java.util.Locale;

import rmkj.lib.utils.RMMD5;
import rmkj.lib.utils.RMStringUtil;

/**
 * Description: 书架图书对象
 */
public class ShelfBook extends EntityBase implements Parcelable {

	/**
	 * 文件类型（PDF）
	 */
	public final static String BOOK_DOCTYPE_PDF = "pdf";
	/**
	 * 文件类型（EPUB）
	 */
	public final static String BOOK_DOCTYPE_EPUB = "epub";
	/**
	 * 文件类型（RZP）
	 */
	public final static String BOOK_DOCTYPE_RZP = "rzp";
	/**
	 * 文件类型（TXT）
	 */
	public final static String BOOK_DOCTYPE_TXT = "txt";

	// 书籍ID
	private String bookId;
	// 书籍价格
	private String bookPrice;
	// 简介
	private String bookBrief;
	// 书籍名称
	private String bookName;
	// 书籍内容
	private String bookContent;
	// 书籍文件类型
	private String bookFileType;
	// 书籍大小
	private String bookSize;
	// 书籍作者
	private String bookAuthor;
	// 书籍封面
	private String bookCoverPath;
	// 书籍下载地址
	private String downloadPath;
	// 书籍本地地址(下载成功后返回)
	private String bookLocalPath;
	// 书籍添加时间
	private String bookCreateTime;
	// 书籍更新时间
	private String bookUpdateTime;
	//是否已下载
	private String isDownload;
	//下载的路小说路径
	private String freeLoadPath;

	//资源Id
	private String resourceId;
	//资源分类
	private String classifyId;
	//作者简介
	private String bookAbstract;

	@Transient
	private String shareUrl;
	//内容类型
	private String type;
	//资源名称
	private String resourceName;
	// 是否试读
	@Transient
	private boolean isTrial = false;
	// 是否试购
	@Transient
	private boolean isTryBuy = false;

	//副修类章节Id
	private String colId;
	//评分
	@Transient
	private String star;
	//书籍类型
	@Transient
	private String bookType;
	//会员价
	private String bookMemberprice;
	//付费书籍版类型（pdf epub）
	private String freeBookFileType;
	//产品Id
	private String productId;
	private String pubId;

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

	public String getFreeBookFileType() {
		return freeBookFileType;
	}

	public void setFreeBookFileType(String freeBookFileType) {
		this.freeBookFileType = freeBookFileType;
	}

	/**
	 * isDownload is a String, not a boolean, and it is not written to the parcel.
	 */
	public String getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(String isDownload) {
		this.isDownload = isDownload;
	}

	public String getBookMemberprice() {
		return bookMemberprice;
	}

	public void setBookMemberprice(String bookMemberprice) {
		this.bookMemberprice = bookMemberprice;
	}

	// 阅读当前章节
	private int readingChapter = 0;
	// 阅读进度（百分比）
	private float readingProgress = 0;
	// 阅读当前页
	private int readingCurrentPage = 0;
	// 阅读总页数
	private int readingTotalPage = 0;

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

	public boolean isTrial() {
		return isTrial;
	}

	public void setTrial(boolean isTrial) {
		this.isTrial = isTrial;
	}

	public boolean isTryBuy() {
		return isTryBuy;
	}

	public void setTryBuy(boolean isTryBuy) {
		this.isTryBuy = isTryBuy;
	}

	/**
	 * Returns downloadPath for a trial book and bookLocalPath otherwise. Either one is null if its
	 * setter was never called, and there is no fallback to the other path.
	 */
	public String getBookValidPath() {
		if (isTrial) {
			return downloadPath;
		}
		return bookLocalPath;
	}

	public String getBookLocalPath() {
		return bookLocalPath;
	}

	public void setBookLocalPath(String bookLocalPath) {
		this.bookLocalPath = bookLocalPath;
	}

	// 是否本地图书
	private boolean isLocal;

	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public String getBookType() {
		return bookType;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	@Transient
	private DownloadInfo downloadinfo;

	public DownloadInfo getDownloadinfo() {
		return downloadinfo;
	}

	public void setDownloadinfo(DownloadInfo downloadinfo) {
		this.downloadinfo = downloadinfo;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookPrice() {
		return bookPrice;
	}

	public void setBookPrice(String bookPrice) {
		this.bookPrice = bookPrice;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookContent() {
		return bookContent;
	}

	public void setBookContent(String bookContent) {
		this.bookContent = bookContent;
	}

	public String getBookFileType() {
		return bookFileType;
	}

	public void setBookFileType(String bookFileType) {
		this.bookFileType = bookFileType;
	}

	public String getBookSize() {
		return bookSize;
	}

	public void setBookSize(String bookSize) {
		this.bookSize = bookSize;
	}

	public String getBookAuthor() {
		return bookAuthor;
	}

	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}

	public String getBookCoverPath() {
		return bookCoverPath;
	}

	public void setBookCoverPath(String bookCoverPath) {
		this.bookCoverPath = bookCoverPath;
	}

	public String getBookCreateTime() {
		return bookCreateTime;
	}

	public void setBookCreateTime(String bookCreateTime) {
		this.bookCreateTime = bookCreateTime;
	}

	public String getBookUpdateTime() {
		return bookUpdateTime;
	}

	public void setBookUpdateTime(String bookUpdateTime) {
		this.bookUpdateTime = bookUpdateTime;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The EntityBase id goes first, and createFromParcel reads it first through setId. Any
		// field added here needs a read at the same position in CREATOR; otherwise every later
		// value shifts into the wrong field.
		dest.writeInt(getId());
		dest.writeString(bookId);
		dest.writeString(bookPrice);
		dest.writeString(bookName);
		dest.writeString(bookContent);
		dest.writeString(bookFileType);
		dest.writeString(bookSize);
		dest.writeString(bookAuthor);
		dest.writeString(bookCoverPath);
		dest.writeString(downloadPath);
		dest.writeString(bookLocalPath);
		// Booleans are written as the text "true" or "false" and read back with
		// Boolean.parseBoolean. That call yields false for any other text, including null.
		dest.writeString(String.valueOf(isTrial));
		dest.writeString(String.valueOf(isTryBuy));
		dest.writeString(String.valueOf(isLocal));
		dest.writeString(bookType);
		dest.writeString(bookCreateTime);
		dest.writeString(bookUpdateTime);
		// The reading fields use writeInt and writeFloat. A Parcel keeps no field tags, so the
		// matching reads in CREATOR must use the same types in the same order.
		dest.writeInt(readingChapter);
		dest.writeFloat(readingProgress);
		dest.writeInt(readingCurrentPage);
		dest.writeInt(readingTotalPage);
		dest.writeString(bookMemberprice);
		dest.writeString(shareUrl);
		dest.writeString(productId);
		dest.writeString(pubId);
		dest.writeString(colId);
		dest.writeString(star);
		dest.writeString(type);
		dest.writeString(bookAbstract);
		// isDownload, freeLoadPath, resourceId, classifyId, resourceName, freeBookFileType and
		// downloadinfo are not written, so a copy made through CREATOR has them null.
		dest.writeString(bookBrief);
	}

	/**
	 * Android finds this creator by its public static name CREATOR when it unmarshals a ShelfBook.
	 * newArray supplies typed arrays for parceled lists.
	 */
	public static final Parcelable.Creator<ShelfBook> CREATOR = new Creator<ShelfBook>() {
		@Override
		public ShelfBook[] newArray(int size) {
			return new ShelfBook[size];
		}

		@Override
		public ShelfBook createFromParcel(Parcel source) {
			// The copy starts from the no-argument constructor, so any field not read below stays
			// at its default, which is null for the strings.
			ShelfBook entity = new ShelfBook();
			entity.setId(source.readInt());
			entity.bookId = source.readString();
			entity.bookPrice = source.readString();
			entity.bookName = source.readString();
			entity.bookContent = source.readString();
			entity.bookFileType = source.readString();
			entity.bookSize = source.readString();
			entity.bookAuthor = source.readString();
			entity.bookCoverPath = source.readString();
			entity.downloadPath = source.readString();
			entity.bookLocalPath = source.readString();
			entity.isTrial = Boolean.parseBoolean(source.readString());
			entity.isTryBuy = Boolean.parseBoolean(source.readString());
			entity.isLocal = Boolean.parseBoolean(source.readString());
			entity.bookType = source.readString();
			entity.bookCreateTime = source.readString();
			entity.bookUpdateTime = source.readString();
			entity.readingChapter = source.readInt();
			entity.readingProgress = source.readFloat();
			entity.readingCurrentPage = source.readInt();
			entity.readingTotalPage = source.readInt();
			entity.bookMemberprice = source.readString();
			entity.shareUrl = source.readString();
			// same order as writeToParcel: productId before pubId
			entity.productId = source.readString();
			entity.pubId = source.readString();
			entity.colId = source.readString();
			entity.star = source.readString();
			entity.type = source.readString();
			entity.bookAbstract = source.readString();
			entity.bookBrief = source.readString();
			return entity;
		}
	};

	/**
	 * Builds an unsaved shelf entry for a file on the device and returns null for a null path. For
	 * example, "/sdcard/books/Novel.EPUB" gives bookName "Novel", bookFileType "epub", isLocal
	 * true and a bookId from RMMD5.getMD5 of the path string.
	 */
	public static ShelfBook createFromLocalPath(String localPath) {
		if (localPath == null) {
			return null;
		}

		ShelfBook book = new ShelfBook();

		File f = new File(localPath);
		String filename = f.getName();
		// The extension is cut after the last '.' in the whole path. It is lowercased with
		// Locale.ROOT, so it matches the lower-case BOOK_DOCTYPE_ constants whatever the device
		// locale. If a directory name holds the only dot, the type comes from that directory part.
		String filetype = localPath.substring(localPath.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
		// The id hashes the path exactly as given. The same string always gets the same id, but
		// one file reached by a relative path and by an absolute path gets two different ids.
		book.setBookId(RMMD5.getMD5(localPath));

		book.setBookLocalPath(f.getAbsolutePath());
		// A file name without a '.' makes lastIndexOf return -1, and substring(0, -1) then throws
		// StringIndexOutOfBoundsException.
		book.setBookName(filename.substring(0, filename.lastIndexOf('.')));
		book.setBookFileType(filetype);
		book.setLocal(true);
		// Only the creation time is stamped here; bookUpdateTime stays null.
		book.setBookCreateTime(RMStringUtil.getCurrentDateTime());

		return book;
	}
	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public String getFreeLoadPath() {
		return freeLoadPath;
	}

	public void setFreeLoadPath(String freeLoadPath) {
		this.freeLoadPath = freeLoadPath;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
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

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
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
}
