/*
 * Keeps one progress row per id in the progress table and reads back either its last write time or
 * its bookmark string. Writes use an insert-or-replace keyed on the primary key, so saving
 * progress again for the same id overwrites the earlier row instead of adding a second one. The
 * caller opens and closes the connection.
 */
package org.readium.sdk.android.launcher.read.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReadingProgressDB {
	public final static String TABLE_NAME = " reader_book_progress ";
	
	public static void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append("id TEXT PRIMARY KEY");
		sb.append(",userId TEXT");
		sb.append(",bookId TEXT NOT NULL");
		sb.append(",bookmark TEXT");
		sb.append(",percentage TEXT");
		sb.append(",optTime TEXT");
		sb.append(")");
		
		db.execSQL(sb.toString());
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + TABLE_NAME);
		createTable(db);
	}
	
	public void optBookMarkPregress(SQLiteDatabase db, ReadingProgress rp) {
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis());
		// replace into removes any row with the same id before inserting, so only the latest
		// bookmark, percentage and write time remain. optTime always receives the current time,
		// never rp.optTime.
		db.execSQL("replace into " + TABLE_NAME + " (id, userId, bookId, bookmark,percentage,optTime) values(?, ?, ?, ?, ?, ?)", 
				new String[]{rp.id, rp.userId, rp.bookId, rp.bookmark, rp.percentage, formatter.format(curDate)});
	}
	
	public String selectBookOptTime(SQLiteDatabase db, String id) {
		String sql = "SELECT optTime FROM " + TABLE_NAME + " WHERE id = ?";
		Cursor c = db.rawQuery(sql, new String[]{id});
		// Returns an empty string when no row has this id; otherwise it returns the single
		// matching row's value.
		String optTime = "";
		while (c.moveToNext()) {
			optTime = c.getString(c.getColumnIndex("optTime"));
		}
		c.close();
		return optTime;
	}
	
	public String getProgressBookmark(SQLiteDatabase db, String id) {
		String sql = "SELECT bookmark FROM " + TABLE_NAME + " WHERE id = ?";
		Cursor c = db.rawQuery(sql, new String[]{id});
		// Holds the bookmark column's value; an empty string is returned when no progress row has
		// this id.
		String optTime = "";
		while (c.moveToNext()) {
			optTime = c.getString(c.getColumnIndex("bookmark"));
		}
		c.close();
		return optTime;
	}
	
	public long deleteBookProgress(SQLiteDatabase db, String userId, String bookId) {
		String whereClause = "userId = ? and bookId = ?";
		String[] whereArgs = new String[]{userId, bookId};
		return db.delete(TABLE_NAME, whereClause, whereArgs);
	}
}
