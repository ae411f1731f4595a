/*
 * Serializable holder for one row of the bookmark table; ReadingMarkDB copies its public fields to
 * and from columns of the same names.
 */
package org.readium.sdk.android.launcher.read.db;

import java.io.Serializable;

public class ReadingMark implements Serializable {
	private static final long serialVersionUID = 5435685516652306883L;
	
	public String id;
	public String bookId;
	public String userId;
	public String bookmark;
	public String descript;
	/**
	 * Not set by either constructor; ReadingMarkDB stamps it on insert and fills it when reading
	 * rows back.
	 */
	public String createTime;
	/**
	 * Stored as-is in the INTEGER flag column and is 0 unless set.
	 */
	public int flag = 0;
	
	public ReadingMark() {
	}

	public ReadingMark(String id, String userId, String bookId,
			String bookmark, String descript, int flag) {
		this.id = id;
		this.userId = userId;
		this.bookId = bookId;
		this.bookmark = bookmark;
		this.descript = descript;
		this.flag = flag;
	}
	
	public String toString() {
		String msg = "";
		msg += "id:" + this.id;
		msg += "bookId:" + this.bookId;
		msg += "userId" + this.userId;
		msg += "bookmark:" + this.bookmark;
		msg += "descript:" + this.descript;
		msg += "createTime:" + this.createTime;
		msg += "flag:" + this.flag;
		
		return msg;
	}
}
