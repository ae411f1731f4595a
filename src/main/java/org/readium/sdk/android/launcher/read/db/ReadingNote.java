/*
 * Serializable holder for one row of the notes table; ReadingNoteDB copies its fields to and from
 * columns, and idref is the value getNotesInSpine filters on.
 */
package org.readium.sdk.android.launcher.read.db;

import java.io.Serializable;

public class ReadingNote implements Serializable {
	private static final long serialVersionUID = 1232131311L;
	
	public String id;
	public String bookId;
	public String userId;
	public String descript;
	public String content;
	public String idref;
	public String cfi;
	/**
	 * Left unset by the constructor; it is filled only when a note is read from the database.
	 */
	public String createTime;
	public int flag = 0;
	
	public ReadingNote() {
	}
	
	public ReadingNote(String id, String userId, String bookId, String descript, String content, String idref, String cfi, int flag) {
		this.id = id;
		this.userId = userId;
		this.bookId = bookId;
		this.descript = descript;
		this.content = content;
		this.idref = idref;
		this.cfi = cfi;
		this.flag = flag;
	}
}
