/*
 * Keeps bookmarks and notes in two tables of one SQLite database, each row tagged with a book key
 * and a user id. Reads filter by the key and user given to the constructor. Marks are cached in
 * the marks list: addMarks, deleteMark and deleteBookAllMark each reload it, and getMark and
 * toggleMark read only the cache. Notes are not cached, so each note call queries the table.
 */
package rmkj.lib.read.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rmkj.lib.utils.RMStringUtil;

/**
 * Bookmarks and notes of one book (its key, the local path) and one user, kept in SQLite. The marks
 * are also held in memory for getMark; refreshMark reloads them after another manager changed the
 * table.
 */
public class RMReadingManager {
	private static final String MARKS = "rm_reading_mark";
	private static final String NOTES = "rm_reading_note";
	/**
	 * The where clause for this book's and user's rows; mine() supplies its two arguments in that
	 * order.
	 */
	private static final String MINE = "bookKey = ? AND userId = ?";

	private final SQLiteOpenHelper helper;
	private final String key;
	private final String userId;
	private List<RMReadingMark> marks;

	public RMReadingManager(Context context, String bookKey, String userId) {
		// String.valueOf turns a null key or user into the text "null", so such rows are still
		// stored and matched under that text.
		this.key = String.valueOf(bookKey);
		this.userId = String.valueOf(userId);
		// Every manager opens the same database file, and onCreate runs only when that file does
		// not exist yet.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "rmkj_reading.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + MARKS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, markId TEXT,"
						+ " bookKey TEXT, userId TEXT, spine INTEGER, pageInSpine INTEGER, totalInSpine INTEGER,"
						+ " content TEXT, createDate TEXT)");
				db.execSQL("CREATE TABLE " + NOTES + " (noteID TEXT PRIMARY KEY, bookKey TEXT, userId TEXT,"
						+ " bookId TEXT, spine INTEGER, pageInSpine INTEGER, totalInSpine INTEGER, selectText TEXT,"
						+ " noteText TEXT, createDate TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// Fills the cache at construction so getMark works before any write.
		refreshMark();
	}

	private String[] mine() {
		return new String[] { key, userId };
	}

	public List<RMReadingMark> getMarks() {
		List<RMReadingMark> list = new ArrayList<RMReadingMark>();
		// Sorted by spine, then page, then insertion id; the reader's bookmark index depends on
		// this order.
		Cursor c = helper.getReadableDatabase().query(MARKS, null, MINE, mine(), null, null, "spine, pageInSpine, id");
		while (c.moveToNext()) {
			RMReadingMark m = new RMReadingMark();
			m.id = c.getInt(c.getColumnIndex("id"));
			m.markId = c.getString(c.getColumnIndex("markId"));
			m.key = c.getString(c.getColumnIndex("bookKey"));
			m.spine = c.getInt(c.getColumnIndex("spine"));
			m.pageInSpine = c.getInt(c.getColumnIndex("pageInSpine"));
			m.totalInSpine = c.getInt(c.getColumnIndex("totalInSpine"));
			m.content = c.getString(c.getColumnIndex("content"));
			m.createDate = c.getString(c.getColumnIndex("createDate"));
			list.add(m);
		}
		c.close();
		return list;
	}

	public void refreshMark() {
		marks = getMarks();
	}

	/**
	 * The mark shown at this page, or null. A mark set while the spine had another page count is
	 * scaled to the current count.
	 */
	public RMReadingMark getMark(int spine, int pageInSpine, int totalInSpine) {
		for (RMReadingMark m : marks) {
			// A mark set on page 3 of 10 and checked while the spine has 20 pages counts as page
			// 3*20/10 = 6. Integer division floors, so page 3 of 7 at 10 pages gives 4. A stored
			// total of 0 uses the page as is, and the first match wins.
			int page = m.totalInSpine > 0 ? m.pageInSpine * totalInSpine / m.totalInSpine : m.pageInSpine;
			if (m.spine == spine && page == pageInSpine) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Removes the mark at this page if there is one, else adds one with the given text.
	 *
	 * @return true when a mark was added, false when one was removed
	 */
	public boolean toggleMark(int spine, int pageInSpine, int totalInSpine, String content) {
		RMReadingMark old = getMark(spine, pageInSpine, totalInSpine);
		if (old != null) {
			// A page matched by scaling counts as marked, so the toggle removes that mark even if
			// it was set at another page count.
			deleteMark(old.id);
			return false;
		}
		RMReadingMark m = new RMReadingMark();
		m.key = key;
		m.spine = spine;
		m.pageInSpine = pageInSpine;
		m.totalInSpine = totalInSpine;
		m.content = content;
		// Going through addMarks fills in the date and reloads the cache; markId stays null.
		List<RMReadingMark> one = new ArrayList<RMReadingMark>();
		one.add(m);
		addMarks(one);
		return true;
	}

	public void addMarks(List<RMReadingMark> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (RMReadingMark m : list) {
			ContentValues v = new ContentValues();
			v.put("markId", m.markId);
			v.put("bookKey", m.key);
			// The userId is always the manager's own, while bookKey comes from each mark.
			v.put("userId", userId);
			v.put("spine", m.spine);
			v.put("pageInSpine", m.pageInSpine);
			v.put("totalInSpine", m.totalInSpine);
			v.put("content", m.content);
			v.put("createDate", m.createDate != null ? m.createDate : RMStringUtil.getCurrentDateTime());
			db.insert(MARKS, null, v);
		}
		refreshMark();
	}

	public void deleteMark(int id) {
		helper.getWritableDatabase().delete(MARKS, "id = ?", new String[] { String.valueOf(id) });
		refreshMark();
	}

	public void deleteBookAllMark(String bookKey, String userId) {
		// Deletes by the given book and user, which may differ from this manager's own, and
		// reloads the cache either way.
		helper.getWritableDatabase().delete(MARKS, MINE, new String[] { String.valueOf(bookKey), String.valueOf(userId) });
		refreshMark();
	}

	/** Stores a new note of this book and user; a note without an id gets one. */
	public void addNote(RMReadingNote note) {
		// An id set by the caller is kept. Since noteID is the primary key, inserting an id
		// already stored makes SQLite's insert return -1 instead of throwing.
		if (note.noteID == null) {
			note.noteID = UUID.randomUUID().toString();
		}
		if (note.createDate == null) {
			note.createDate = RMStringUtil.getCurrentDateTime();
		}
		ContentValues v = new ContentValues();
		v.put("noteID", note.noteID);
		v.put("bookKey", key);
		v.put("userId", userId);
		v.put("bookId", note.bookId);
		v.put("spine", note.spine);
		v.put("pageInSpine", note.pageInSpine);
		v.put("totalInSpine", note.totalInSpine);
		v.put("selectText", note.selectText);
		v.put("noteText", note.noteText);
		v.put("createDate", note.createDate);
		helper.getWritableDatabase().insert(NOTES, null, v);
	}

	public void updateNote(String noteID, String noteText) {
		ContentValues v = new ContentValues();
		v.put("noteText", noteText);
		// Matches by id alone, not limited to this book or user.
		helper.getWritableDatabase().update(NOTES, v, "noteID = ?", new String[] { noteID });
	}

	public void deleteNote(String noteID) {
		helper.getWritableDatabase().delete(NOTES, "noteID = ?", new String[] { noteID });
	}

	public RMReadingNote getNote(String noteID) {
		List<RMReadingNote> list = queryNotes("noteID = ?", new String[] { String.valueOf(noteID) });
		return list.isEmpty() ? null : list.get(0);
	}

	public List<RMReadingNote> getNotes() {
		return queryNotes(MINE, mine());
	}

	private List<RMReadingNote> queryNotes(String where, String[] args) {
		List<RMReadingNote> list = new ArrayList<RMReadingNote>();
		// Sorted by spine, then page, then creation date text.
		Cursor c = helper.getReadableDatabase().query(NOTES, null, where, args, null, null, "spine, pageInSpine, createDate");
		while (c.moveToNext()) {
			RMReadingNote n = new RMReadingNote();
			n.noteID = c.getString(c.getColumnIndex("noteID"));
			n.bookId = c.getString(c.getColumnIndex("bookId"));
			n.spine = c.getInt(c.getColumnIndex("spine"));
			n.pageInSpine = c.getInt(c.getColumnIndex("pageInSpine"));
			n.totalInSpine = c.getInt(c.getColumnIndex("totalInSpine"));
			n.selectText = c.getString(c.getColumnIndex("selectText"));
			n.noteText = c.getString(c.getColumnIndex("noteText"));
			n.createDate = c.getString(c.getColumnIndex("createDate"));
			list.add(n);
		}
		c.close();
		return list;
	}
}
