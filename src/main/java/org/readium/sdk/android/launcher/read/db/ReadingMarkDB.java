/*
 * Maps ReadingMark objects to the bookmark table. It creates and rebuilds the table, inserts marks
 * with the current time, deletes by mark id or by user and book, tests whether an id exists, and
 * lists a book's marks. Every method uses a connection that the caller opens and closes, as
 * ReadingManager does.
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

public class ReadingMarkDB {
	/**
	 * Padded with spaces so it can be concatenated directly between SQL keywords.
	 */
	public final static String TABLE_NAME = " reader_book_mark ";
	
	public static void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(TABLE_NAME);
		sb.append("(");
		// With a text primary key, a second insert with an existing id fails instead of replacing
		// the row.
		sb.append("id TEXT PRIMARY KEY");
		sb.append(",userId TEXT");
		sb.append(",bookId TEXT NOT NULL");
		sb.append(",bookmark TEXT");
		sb.append(",descript TEXT");
		sb.append(",createTime TEXT");
		sb.append(",flag INTEGER");
		sb.append(")");
		
		db.execSQL(sb.toString());
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + TABLE_NAME);
		createTable(db);
	}
	
	public long addMark(SQLiteDatabase db, ReadingMark m) {
		ContentValues values = new ContentValues();
		values.put("id", m.id);
		values.put("bookId", m.bookId);
		values.put("userId", m.userId);
		values.put("bookmark", m.bookmark);
		values.put("descript", m.descript);
		// The time is taken when the row is written, overriding any createTime on m. SQLite's
		// datetime() parses this year-month-day hour:minute:second pattern, and getBookMarks sorts
		// on that.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis());
		values.put("createTime", formatter.format(curDate));
		values.put("flag", m.flag);

		return db.insert(TABLE_NAME, null, values);
	}
	
	public long deleteBookMark(SQLiteDatabase db, String id) {
		String whereClause = "id = ? ";
		// Concatenating with an empty string turns a null id into the text "null", so a null id
		// matches only a row stored with that literal id.
		String[] whereArgs = new String[]{""+id};
		return db.delete(TABLE_NAME, whereClause, whereArgs);
	}
	
	/**
	 * Returns true when at least one row has this id; the cursor is closed on both paths.
	 */
	public boolean checkMark(SQLiteDatabase db, String id) {
		String sql = "SELECT * FROM " + TABLE_NAME +" WHERE id = ?";
		Cursor c = db.rawQuery(sql, new String[]{id});
		if (!c.moveToFirst()) {
			c.close();
			return false;
		} else {
			c.close();
			return true;
		}
	}
	
	public long deleteBookAllMark(SQLiteDatabase db, String userId, String bookId) {
		String whereClause = "userId = ? and bookId = ?";
		String[] whereArgs = new String[]{userId, bookId};
		return db.delete(TABLE_NAME, whereClause, whereArgs);
	}
	
	public List<ReadingMark> getBookMarks(SQLiteDatabase db, String userId,
			String bookId) {
		List<ReadingMark> list = new ArrayList<ReadingMark>();
		String sql = "SELECT * FROM " + TABLE_NAME
				+ " WHERE userId = ? and bookId = ? order by (select datetime(createTime)) desc";
		Cursor c = db.rawQuery(sql, new String[] { userId, bookId });
		while (c.moveToNext()) {
			ReadingMark m = new ReadingMark();
			m.id = c.getString(c.getColumnIndex("id"));
			m.bookId = c.getString(c.getColumnIndex("bookId"));
			m.userId = c.getString(c.getColumnIndex("userId"));
			m.bookmark = c.getString(c.getColumnIndex("bookmark"));
			m.descript = c.getString(c.getColumnIndex("descript"));
			m.createTime = c.getString(c.getColumnIndex("createTime"));
			m.flag = c.getInt(c.getColumnIndex("flag"));
			list.add(m);
		}
		c.close();
		
		return list;
	}
}
