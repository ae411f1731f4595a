/*
 * Maps ReadingNote objects to the notes table. It creates and rebuilds the table, inserts notes
 * with the current time, deletes one note or all of a user's notes for a book, and rewrites a
 * note's descript. It reads notes back by book, by id, or by book and idref, and lists the book
 * ids that have notes. Each read copies cursor rows into new ReadingNote objects and closes the
 * cursor before returning. The caller supplies and closes the connection.
 */
package org.readium.sdk.android.launcher.read.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.readium.sdk.android.launcher.read.readutil.LogUtil;

public class ReadingNoteDB {
	public final static String TABLE_NAME = " reader_book_notes ";
	
	public static void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append("id TEXT PRIMARY KEY");
		sb.append(",userId TEXT");
		sb.append(",bookId TEXT NOT NULL");
		sb.append(",descript TEXT");
		sb.append(",content TEXT");
		sb.append(",idref TEXT");
		sb.append(",cfi TEXT");
		sb.append(",createTime TEXT");
		sb.append(",flag INTEGER");
		sb.append(")");
		
		db.execSQL(sb.toString());
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is dropped and recreated whatever the versions are, so notes do not survive a
		// version change.
		db.execSQL("drop table if exists " + TABLE_NAME);
		createTable(db);
	}
	
	public long addNote(SQLiteDatabase db, ReadingNote n) {
		ContentValues values = new ContentValues();
		values.put("id", n.id);
		values.put("userId", n.userId);
		values.put("bookId", n.bookId);
		values.put("descript", n.descript);
		values.put("content", n.content);
		values.put("idref", n.idref);
		values.put("cfi", n.cfi);
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis());
		// The insert time is recorded here, overriding n.createTime; its format lets datetime()
		// order notes in getNotesInBook.
		values.put("createTime", formatter.format(curDate));
		values.put("flag", n.flag);
		
		// Returns the new rowid, or -1 when the insert fails, for example on a duplicate id.
		return db.insert(TABLE_NAME, null, values);
	}
	
	public long deleteBookAllNote(SQLiteDatabase db, String userId, String bookId) {
		String whereClause = "userId = ? and bookId = ? ";
		String[] whereArgs = new String[]{userId, bookId};
		return db.delete(TABLE_NAME, whereClause, whereArgs);
	}
	
	public long deleteNote(SQLiteDatabase db, String id) {
		String whereClause = " id = ? ";
		String[] whereArgs = new String[]{id};
		// Returns how many rows were removed, which is 0 when no note has this id.
		return db.delete(TABLE_NAME, whereClause, whereArgs);
	}
	
	public boolean updateNote(SQLiteDatabase db, String id, String descript) {
		// A null id is only logged, and only when debugging is on; the update still runs.
		if (LogUtil.DEBUG) {
			if (null == id) {
				LogUtil.e(this, "getNote() id is null");
			}
		}
		String newDescript = descript;
		String sql = "UPDATE " + TABLE_NAME + " SET descript = ? where id = ?";
		// Prefixing an empty string makes a null id bind as the text "null". execSQL throws on
		// failure, so reaching the return means the statement ran, even if it matched no row.
		db.execSQL(sql, new String[]{newDescript, "" + id});
		return true;
	}
	
	
	public List<ReadingNote> getNotesInBook(SQLiteDatabase db, String userId, String bookId) {
		List<ReadingNote> list = new ArrayList<ReadingNote>();
		// The newest notes come first, ordered by parsing createTime with datetime().
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE userId = ? and bookId = ? order by (select datetime(createTime)) desc";
		Cursor c = db.rawQuery(sql, new String[]{userId, bookId});
		while (c.moveToNext()) {
			ReadingNote note = new ReadingNote();
			note.id = c.getString(c.getColumnIndex("id"));
			note.bookId = c.getString(c.getColumnIndex("bookId"));
			note.userId = c.getString(c.getColumnIndex("userId"));
			note.descript = c.getString(c.getColumnIndex("descript"));
			note.content = c.getString(c.getColumnIndex("content"));
			note.idref = c.getString(c.getColumnIndex("idref"));
			note.cfi = c.getString(c.getColumnIndex("cfi"));
			note.createTime = c.getString(c.getColumnIndex("createTime"));
			note.flag = c.getInt(c.getColumnIndex("flag"));
			list.add(note);
		}
		c.close();
		
		return list;
	}
	
	public List<String> getNoteBooksId(SQLiteDatabase db, String userId) {
		List<String> list = new ArrayList<String>();
		// distinct gives each book id once, even when the user has several notes in that book.
		String sql = "SELECT distinct bookId FROM " + TABLE_NAME + " WHERE userId = ? order by (select datetime(createTime)) desc";
		Cursor c = db.rawQuery(sql, new String[]{userId});
		while (c.moveToNext()) {
			list.add(c.getString(c.getColumnIndex("bookId")));
		}
		c.close();
		return list;
	}
	
	public ReadingNote getNoteById(SQLiteDatabase db, String noteId) {
		// The note is created before the query, so a missing id yields a note with null fields and
		// flag 0 rather than null; callers can test note.id.
		ReadingNote note = new ReadingNote();
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE id = ?";
		Cursor c = db.rawQuery(sql, new String[]{noteId});
		// id is the primary key, so at most one row arrives and the loop copies it if present.
		while (c.moveToNext()) {
			note.id = c.getString(c.getColumnIndex("id"));
			note.bookId = c.getString(c.getColumnIndex("bookId"));
			note.userId = c.getString(c.getColumnIndex("userId"));
			note.descript = c.getString(c.getColumnIndex("descript"));
			note.content = c.getString(c.getColumnIndex("content"));
			note.idref = c.getString(c.getColumnIndex("idref"));
			note.cfi = c.getString(c.getColumnIndex("cfi"));
			note.createTime = c.getString(c.getColumnIndex("createTime"));
			note.flag = c.getInt(c.getColumnIndex("flag"));
		}
		c.close();
		
		return note;
	}

	public List<ReadingNote> getNotesInSpine(SQLiteDatabase db,
			String userId, String bookId, String idref) {
		List<ReadingNote> list = new ArrayList<ReadingNote>();
		// With no ORDER BY clause, the notes come back in whatever order SQLite returns them.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE userId = ? and bookId = ? and idref = ?";
		Cursor c = db.rawQuery(sql, new String[]{userId, bookId, idref});
		while (c.moveToNext()) {
			ReadingNote note = new ReadingNote();
			note.id = c.getString(c.getColumnIndex("id"));
			note.bookId = c.getString(c.getColumnIndex("bookId"));
			note.userId = c.getString(c.getColumnIndex("userId"));
			note.descript = c.getString(c.getColumnIndex("descript"));
			note.content = c.getString(c.getColumnIndex("content"));
			note.idref = c.getString(c.getColumnIndex("idref"));
			note.cfi = c.getString(c.getColumnIndex("cfi"));
			note.createTime = c.getString(c.getColumnIndex("createTime"));
			note.flag = c.getInt(c.getColumnIndex("flag"));
			list.add(note);
		}
		c.close();
		
		return list;
	}
}
