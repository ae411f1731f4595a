/*
 * Gives callers one entry point to a local SQLite file that holds notes, bookmarks and reading
 * progress. Each public method opens a connection through the inner open helper, passes it to one
 * of the three table classes, closes it, and turns that class's result into its own return value.
 * The helper creates all three tables on first open and has each table class rebuild its table
 * when the file's version is older. The user and book ids given to the constructor are read only
 * by getMarks; the other methods take their ids as arguments.
 */
package org.readium.sdk.android.launcher.read.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class ReadingManager {
	private ReadingDBHelper DBhelper;
	private String userId;
	private String bookId;
	private ReadingMarkDB markDB;
	private ReadingNoteDB noteDB;
	private ReadingProgressDB progressDB;

	public ReadingManager(Context context, String userId, String bookId) {
		this.userId = userId;
		this.bookId = bookId;
		// Version 3 is compared with the version stored in the file. An older stored version runs
		// onUpgrade, which drops every table, so all saved notes, marks and progress are lost.
		DBhelper = new ReadingDBHelper(context, "yueZhiReader.db", null, 3);
		markDB = new ReadingMarkDB();
		noteDB = new ReadingNoteDB();
		progressDB = new ReadingProgressDB();
	}

	private class ReadingDBHelper extends SQLiteOpenHelper {

		public ReadingDBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			ReadingMarkDB.createTable(db);
			ReadingNoteDB.createTable(db);
			ReadingProgressDB.createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each table class drops and recreates its own table; the version numbers are passed
			// on but are not used to migrate rows.
			ReadingMarkDB.onUpgrade(db, oldVersion, newVersion);
			ReadingNoteDB.onUpgrade(db, oldVersion, newVersion);
			ReadingProgressDB.onUpgrade(db, oldVersion, newVersion);
		}

	}

	public boolean addNote(ReadingNote n) {
		SQLiteDatabase db = DBhelper.getWritableDatabase();
		long rowId = noteDB.addNote(db, n);
		db.close();

		// insert gives -1 when the row cannot be written, for example a note whose id already
		// exists.
		return rowId != -1;
	}

	public boolean deleteNote(String id) {
		SQLiteDatabase db = DBhelper.getWritableDatabase();
		long rowId = noteDB.deleteNote(db, id);
		db.close();

		return rowId != -1;
	}
	
	public boolean deleteAllBookNote(String userId, String bookId) {
		SQLiteDatabase db = DBhelper.getWritableDatabase();
		long rowId = noteDB.deleteBookAllNote(db, userId, bookId);
		db.close();
		return rowId != -1;
	}
	
	/**
	 * Clears the user's notes, marks and progress for one book on a single connection; the row
	 * counts from the three deletes are discarded.
	 */
	public void deleteBookAllDbInfo(String userId, String bookId) {
		SQLiteDatabase db = DBhelper.getWritableDatabase();
		noteDB.deleteBookAllNote(db, userId, bookId);
		markDB.deleteBookAllMark(db, userId, bookId);
		progressDB.deleteBookProgress(db, userId, bookId);
		db.close();
	}

	public boolean updateNote(String id, String descript) {
		SQLiteDatabase db = DBhelper.getWritableDatabase();
		boolean result = noteDB.updateNote(db, id, descript);
		db.close();

		return result;
	}

	public List<ReadingNote> getNotesInBook(String userId, String bookId) {
		SQLiteDatabase db = DBhelper.getReadableDatabase();
		List<ReadingNote> list = noteDB.getNotesInBook(db, userId, bookId);
		db.close();
		return list;
	}
	
	public List<String> getHasNoteBooksid(String userId) {
		SQLiteDatabase db = DBhelper.getReadableDatabase();
		List<String> list = noteDB.getNoteBooksId(db, userId);
		db.close();
		return list;
	}
	
	public ReadingNote getNoteByNoteId(String id) {
		SQLiteDatabase db = DBhelper.getReadableDatabase();
		ReadingNote note = noteDB.getNoteById(db, id);
		db.close();
		return note;
	}

	public List<ReadingNote> getNotesInSpine(String userId, String bookId,
			String idref) {
		SQLiteDatabase db = DBhelper.getReadableDatabase();
		List<ReadingNote> list = noteDB
				.getNotesInSpine(db, userId, bookId, idref);
		db.close();
		return list;
	}

	/**
	 * Uses the user and book ids fixed at construction and returns the newest mark first.
	 */
	public List<ReadingMark> getMarks() {
		SQLiteDatabase db = DBhelper.getReadableDatabase();
		List<ReadingMark> list = markDB.getBookMarks(db, userId, bookId);
		db.close();
		return list;
	}

	/**
	 * Works as a switch. If deleting by m.id removes a row, the mark existed and false is
	 * returned; otherwise m is inserted and true is returned without checking the insert. Calling
	 * it twice with the same mark first adds it, then removes it.
	 */
	public boolean toggleMark(ReadingMark m) {
		boolean result = deleteBookMark(m.id);
		if (!result) {
			SQLiteDatabase db = DBhelper.getWritableDatabase();
			markDB.addMark(db, m);
			db.close();

			return true;
		} else {
			return false;
		}
	}

	public void optBookProgress(ReadingProgress rp) {
		SQLiteDatabase db = DBhelper.getWritableDatabase();
		progressDB.optBookMarkPregress(db, rp);
		db.close();
	}

	public String getBookProgressOptTime(String id) {
		SQLiteDatabase db = DBhelper.getReadableDatabase();
		String time = progressDB.selectBookOptTime(db, id);
		db.close();
		return time;
	}
	
	public String getProgressBookmark(String id) {
		SQLiteDatabase db = DBhelper.getReadableDatabase();
		String bookmark = progressDB.getProgressBookmark(db, id);
		db.close();
		return bookmark;
	}

	public boolean checkBookMark(String id) {
		SQLiteDatabase db = DBhelper.getWritableDatabase();
		boolean value = markDB.checkMark(db, id);
		db.close();

		return value;
	}

	public boolean deleteBookMark(String id) {
		SQLiteDatabase db = DBhelper.getWritableDatabase();
		long value = markDB.deleteBookMark(db, id);
		db.close();

		// delete returns the number of rows removed, so true means at least one mark had this id.
		return value != 0;
	}

	public boolean deleteBookAllMark(String userId, String bookId) {
		SQLiteDatabase db = DBhelper.getWritableDatabase();
		long value = markDB.deleteBookAllMark(db, userId, bookId);
		db.close();

		return value != 0;
	}
}
