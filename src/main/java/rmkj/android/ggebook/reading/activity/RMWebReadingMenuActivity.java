/*
 * Menu screen for reading an EPUB book. onCreate reads the shelf book from the launching intent,
 * fills the header with its author, name and cover, then fetches the user's bookmarks from the
 * server and swaps them into the local reading database. A tap on a table-of-contents or bookmark
 * row hands the chosen position back to the reader through setResult with its own result code,
 * then finishes. A tap on a note row opens the note screen instead, and the note list is rebuilt
 * when that screen returns RESULT_OK. The note adapter's goNote callback also returns a position
 * to the reader.
 */
package rmkj.android.ggebook.reading.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rmkj.android.ggebook.reading.BookConfig;
import rmkj.android.ggebook.reading.adapter.DocumentBookmarkAdapter;
import rmkj.android.ggebook.reading.adapter.DocumentNoteAdapter;
import rmkj.android.ggebook.reading.bean.MenuDirBean;
import rmkj.lib.read.db.RMReadingManager;
import rmkj.lib.read.db.RMReadingMark;
import rmkj.lib.read.db.RMReadingNote;

public abstract class RMWebReadingMenuActivity extends ReadingMenuBaseActivity {

    /**
     * The result codes are 256 (table of contents), 257 (bookmark) and 273 (note). The caller
     * tells the kind of jump apart by them, so each must stay distinct from the others and from
     * Activity.RESULT_OK (-1).
     */
    public static final int RESULT_MENU_OK = 0x0100;//目录跳转
    public static final String EXTRA_ANTHOR = "ANTHOR";

    public static final int RESULT_MARK_OK = 0x0101;//书签跳转
    public static final int RESULT_NOTE_OK = 273;//笔记跳转

    /**
     * Request code for the note screen. onActivityResult matches it to decide whether the note
     * list needs reloading.
     */
    public static final int AC_REQUEST_CODE_NOTE = 512;

    /**
     * These keys carry the page within the spine, the total pages and the spine index when a note
     * jump is returned.
     */
    public static final String INTENT_KEY_PAGE = "PAGE";
    public static final String INTENT_KEY_TOTALPAGE = "TOTALPAGE";
    public static final String INTENT_KEY_SPINE = "spine";
    /**
     * Filled by getIntentData. onCreate uses it on the very next lines, so the intent must carry a
     * ShelfBook under activity_book_key.
     */
    protected ShelfBook book;


    private HttpHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: every header setter and setMarkList below reads book.
        getIntentData();
        setBookAuthor(book.getBookAuthor());
        setBookName(book.getBookName());
        setBookCover(book.getBookCoverPath());
        // Starts the asynchronous bookmark download. The header is already set by this point, so
        // the screen does not wait on the network.
        setMarkList();
    }

    public static final String INTENT_KEY_MENU_INDEX = "menuIndex";
    public static final String INTENT_KEY_MARK_INDEX = "markIndex";
    public static final String INTENT_KEY_NOTE_INDEX = "noteIndex";

    public static final String INTENT_KEY_BOOKPATH = "bookPath";
    public static final String INTENT_KEY_BOOKNAME = "bookName";
    public static final String INTENT_KEY_BOOKAUTHOR = "bookAuthor";

    public void getIntentData() {
        // ReadingBaseActivity uses the same key both to read the book and to put it back into its
        // result.
        book = getIntent().getParcelableExtra("activity_book_key");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_OK from the note screen started in onNoteItemClick triggers a reload. A
        // cancelled or other result leaves the note list as it is.
        if (requestCode == AC_REQUEST_CODE_NOTE && resultCode == Activity.RESULT_OK) {
            updateNoteAdapter();
        }
    }

    @Override
    public void onDirItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        MenuDirBean menuDirBean = (MenuDirBean) adapterView.getItemAtPosition(index);
        // Rows whose isExist is false are ignored, and the menu stays open.
        if (menuDirBean.isExist()) {
            Intent data = new Intent();
            // Both the row position and the entry's anchor are returned, so the caller can use
            // either one to locate the chapter.
            data.putExtra(INTENT_KEY_MENU_INDEX, index);
            data.putExtra(EXTRA_ANTHOR, menuDirBean.getAnthor());
            setResult(RESULT_MENU_OK, data);
            finish();
        }
    }

    @Override
    public void onBookMarkItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        Intent data = new Intent();
        // Only the row position is returned, not the mark object itself.
        data.putExtra(INTENT_KEY_MARK_INDEX, index);
        setResult(RESULT_MARK_OK, data);
        finish();
    }


    /**
     * Created in setMarkList and scoped to this book's local path and the current user's id.
     */
    private RMReadingManager dbManager;

    @Override
    public void onNoteItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        Intent n = new Intent(this, EpubReadingNoteActivity.class);
        RMReadingNote note = (RMReadingNote) adapterView.getItemAtPosition(index);

        // The note screen gets the note's id under content, with type 2.
        n.putExtra("type", 2);
        n.putExtra("content", note.noteID);
        startActivityForResult(n, AC_REQUEST_CODE_NOTE);
    }

    @Override
    public BookConfig.DOC_TYPE getDocType() {
        return BookConfig.DOC_TYPE.EPUB;
    }


    @Override
    protected BaseAdapter getNoteAdapter() {
        // Picking a note in this adapter returns the spine, page and total to the reader with
        // RESULT_NOTE_OK and closes the menu.
        return new DocumentNoteAdapter(this, new DocumentNoteAdapter.OnNoteGo() {

            @Override
            public void goNote(int spineIndex, int PageIndexInSpine, int PageTotal) {

                Intent data = new Intent();
                data.putExtra(INTENT_KEY_SPINE, spineIndex);
                data.putExtra(INTENT_KEY_PAGE, PageIndexInSpine);
                data.putExtra(INTENT_KEY_TOTALPAGE, PageTotal);
                setResult(RESULT_NOTE_OK, data);
                finish();
            }
        });
    }

    @Override
    protected BaseAdapter getBookMarkAdapter() {
        // Each call builds a new bookmark adapter keyed by the book's local path. getMarkAdapter
        // below does the same.
        return new DocumentBookmarkAdapter(this, book.getBookLocalPath());
    }

    @Override
    protected DocumentBookmarkAdapter getMarkAdapter() {
        return new DocumentBookmarkAdapter(this, book.getBookLocalPath());
    }

    /**
     * Marks parsed from the server response are appended here, then written to the local database
     * in one batch.
     */
    private List<RMReadingMark> list = new ArrayList<RMReadingMark>();

    private void setMarkList() {
        // Requires UserManager.currentUserInfo to be set, because the manager is keyed by book
        // path plus user id.
        dbManager = new RMReadingManager(this, book.getBookLocalPath(),
                UserManager.currentUserInfo.getUserId());
        getNetMarkList();
    }

    private void getNetMarkList() {
        // A select query for this book id and login name. The response is parsed in the callback
        // below.
        String url = "http://books.example/addMark.do?" +
                "bookID=" + book.getBookId() + "&loginName="
                + UserManager.currentUserInfo.getUserAccount()
                + "&type=select&DeviceOS=Android";
        com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();

        // The send is asynchronous: the callback runs later, after onCreate has already returned.
        handler = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jo;
                        try {
                            jo = new JSONObject(responseInfo.result);
                            String sc = jo.getString("result");
                            // Only a result of "1" is treated as success. Any other value leaves
                            // the local marks unchanged.
                            if ("1".equals(sc)) {
                                JSONArray object = jo.getJSONArray("data");
                                if (object != null) {
                                    for (int i = 0; i < object.length(); i++) {

                                        JSONObject obj = object
                                                .getJSONObject(i);
                                        RMReadingMark temp = new RMReadingMark();
                                        // The numeric fields come back as strings and go through
                                        // parseInt. For example,
                                        // {"id":7,"spineIndex":"3","pageInSpine":"2","totalInSpine":"10"}
                                        // gives markId "7", spine 3, pageInSpine 2 and
                                        // totalInSpine 10.
                                        temp.markId = "" + obj.getInt("id");
                                        temp.spine = Integer.parseInt(obj
                                                .getString("spineIndex"));
                                        temp.pageInSpine = Integer
                                                .parseInt(obj
                                                        .getString("pageInSpine"));
                                        temp.totalInSpine = Integer
                                                .parseInt(obj
                                                        .getString("totalInSpine"));
                                        temp.content = obj
                                                .getString("pageContent");
                                        temp.createDate = obj
                                                .getString("creatTime");
                                        // Setting key to the local path ties the mark to this book
                                        // in the local store.
                                        temp.key = book.getBookLocalPath();
                                        list.add(temp);

                                    }
                                }
                                // Local marks are replaced only when the server sent at least one.
                                // An empty server list keeps whatever is stored locally.
                                if (list != null
                                        && list.size() > 0) {

                                    // Deleting before adding makes the server set replace the
                                    // stored marks rather than sit alongside them.
                                    dbManager
                                            .deleteBookAllMark(
                                                    book.getBookLocalPath(),
                                                    UserManager.currentUserInfo
                                                            .getUserId());
                                    dbManager.addMarks(list);

                                }
                            }

                        } catch (JSONException e) {
                            // JSONException can only be thrown during parsing, which happens
                            // before the delete. A malformed response therefore leaves the local
                            // marks as they were.
                            e.printStackTrace();
                        }
                    }

                    // A network failure is ignored, and the locally stored marks stay in use.
                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                });
    }
}
