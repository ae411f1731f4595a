/*
 * Base reading activity that loads the shelf book from the launching intent before the layout base
 * class is created. On finish, the subclass saves the reading position; unless the book is
 * try-buy, the chapter, page, progress and total pages are then copied into the local database.
 * The book is then returned to the caller with RESULT_OK. The class also decides that the comment
 * entry shows only for non-local books. It can also report reading progress to the server once
 * network, book id and account are all present.
 */
package rmkj.android.ggebook.reading.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.f.xbnlkjdxcbs.entities.RelationTable;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ReadingBaseActivity- 基类 业务逻辑加在此类
 */
public abstract class ReadingBaseActivity<V extends View>
        extends ReadingLayoutBaseActivity<V> {
    /**
     * Subclasses return the updated book. A null return skips the database update and leaves no
     * result set.
     */
    protected abstract ShelfBook saveBookRecord(ShelfBook book);

    private final String TAG = "ReadingViewBaseActivity";
    private final int ID_SUBMIT_COMMENT = 163;
    private final int ID_COMMENT_LSIT = 166;
    private HttpHandler<String> handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The book and its trial flag are set before super.onCreate runs; setBookName runs after.
        book = getBookBean();
        setShelfBook(book);
        this.setInTrial(book.isTrial());
        super.onCreate(savedInstanceState);
        setBookName(book);
    }


    @Override
    public void onCommentCommit(String comment) {
        if (comment != null && (comment.trim().length() != 0)) {
            return;
        }
    }

    /**
     * 是否显示评论入口
     *
     * @return boolean
     */
    @Override
    protected boolean isShowComment() {
        // Books marked local never show the comment entry.
        return !book.isLocal();
    }

    private ShelfBook book;

    /**
     * Reads the intent once and caches the result. If the extra is missing, it logs an error and
     * returns null.
     */
    protected ShelfBook getBookBean() {
        if (book == null) {
            book = (ShelfBook) getIntent().getParcelableExtra(
                    "activity_book_key");
            if (book == null) {
                Log.e("yang", "book is null");
            }
        }
        return book;
    }

    /**
     * finish-保存阅读记录
     */
    @Override
    public void finish() {
        // The subclass's returned book replaces the field, so it is the object that gets stored
        // and returned.
        book = saveBookRecord(book);
        if (book != null) {
            // Try-buy books skip the database update but are still returned to the caller.
            if (!book.isTryBuy()) {
                try {
                    DbUtils db = DbUtils
                            .create(getApplicationContext());

                    // Looks up the first relation row for this book id and the current user id. If
                    // there is none, only the book row below is updated.
                    RelationTable temp = db.findFirst(Selector.from(RelationTable.class)
                            .where("bookId", "=", book.getBookId())
                            .and("userId", "=", UserManager.currentUserInfo.getUserId()));
                    if (temp != null) {
                        temp.setReadingChapter(book.getReadingChapter());
                        temp.setReadingCurrentPage(book
                                .getReadingCurrentPage());
                        temp.setReadingProgress(book
                                .getReadingProgress());
                        temp.setReadingTotalPage(book.getReadingTotalPage());

                        // Only the four reading-position columns are written. Every other column
                        // of the row is left as stored.
                        db.update(
                                temp,
                                "readingChapter", "readingCurrentPage", "readingProgress", "readingTotalPage");
                    }
                    // The book row is updated whether or not a relation row was found.
                    db.update(
                            book,
                            "readingChapter", "readingCurrentPage", "readingProgress", "readingTotalPage");
                } catch (DbException e) {
                    // A database error is only logged, and finishing goes on, so the result is
                    // still set.
                    e.printStackTrace();
                }
            }
            // The result is set before super.finish so the caller receives the saved book under
            // activity_book_key.
            Intent intent = new Intent();
            intent.putExtra("activity_book_key", book);
            this.setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void addNetProgress(ShelfBook book) {
        // Three guards: network, book id and account. Any failing guard ends the call with no
        // request, and only the network check shows a toast.
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }
        if (TextUtils.isEmpty(book.getBookId()))
            return;
        if (TextUtils.isEmpty(UserManager.currentUserInfo.getUserAccount()))
            return;
        // For example, chapter 3, page 5 of 20 produces
        // spineIndex=3&pageInSpine=5&totalInSpine=20, followed by the progress, book id and login
        // name.
        String url = "http://books.example/addRate.do?" + "spineIndex="
                + book.getReadingChapter() + "&pageInSpine="
                + book.getReadingCurrentPage() + "&totalInSpine="
                + book.getReadingTotalPage() + "&readingProgress="
                + book.getReadingProgress() + "&bookID="
                + book.getBookId()
                + "&loginName=" + UserManager.currentUserInfo.getUserAccount()
                + "&type=add&DeviceOS=Android";
        Log.i("addNetProgress===", "<><><><>" + url);

        HttpUtils http = new HttpUtils();
        handler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jo;
                try {
                    jo = (JSONObject) JsonParser.check(responseInfo.result,
                            ReadingBaseActivity.this);
                    // A null result from JsonParser.check is skipped. Otherwise only the server's
                    // msg is logged.
                    if (jo != null) {
                        Log.i("TAG", "job====" + jo.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

        });
    }

    @Override
    public void loadCommentData() {
    }

}
