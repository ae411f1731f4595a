/*
 * Serializable holder for one reading-progress row, which holds a bookmark string and a percentage
 * for a user and book, keyed by id.
 */
package org.readium.sdk.android.launcher.read.db;

import java.io.Serializable;

public class ReadingProgress implements Serializable {
	private static final long serialVersionUID = 5435685516652306883L;
	
	public String id;
	public String bookId;
	public String userId;
	public String bookmark;
	/**
	 * Kept as text to match the TEXT column it is stored in.
	 */
	public String percentage;
	/**
	 * Left unset by the constructors; ReadingProgressDB writes the write time itself instead of
	 * reading this field.
	 */
	public String optTime;
	
	public ReadingProgress() {
	}

	public ReadingProgress(String id, String userId, String bookId,
			String bookmark, String percentage) {
		this.id = id;
		this.userId = userId;
		this.bookId = bookId;
		this.bookmark = bookmark;
		this.percentage = percentage;
	}
	
	public String toString() {
		String msg = "";
		msg += "id:" + this.id;
		msg += "bookId:" + this.bookId;
		msg += "userId" + this.userId;
		msg += "bookmark:" + this.bookmark;
		msg += "percentage:" + this.percentage;
		msg += "optTime:" + this.optTime;
		
		return msg;
	}
}
