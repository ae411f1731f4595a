/*
 * Shows the bookshelf screen. On creation it asks for storage permission, binds its views, and
 * fills a three-column grid from book-list JSON saved in preferences under "bookJson". If that
 * JSON is blank or has no entries, an empty hint is shown instead. The back button closes the
 * screen, and the fetch button, when the network is reachable, opens an EPUB from a fixed storage
 * path through ReadUtils. initView must run before setBookListAdapter, because the latter uses the
 * grid and hint views that initView looks up.
 */
package org.readium.sdk.android.launcher;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import org.readium.sdk.android.NetworkUtil;
import org.readium.sdk.android.ReadUtils;
import org.readium.sdk.android.launcher.reading.activity.BaseActivityYz;
import org.readium.sdk.android.launcher.reading.adapter.YzBookListGridAdapter;
import org.readium.sdk.android.launcher.reading.bean.BookListBeanData;
import org.readium.sdk.android.launcher.util.BookPrefUtils;
import org.readium.sdk.android.util.ConfigUtils;
import org.readium.sdk.android.util.ToastUtils;

public class MainActivity extends BaseActivityYz implements View.OnClickListener {

    private Context context;
    private GridView bookGridview;
    private YzBookListGridAdapter bga;
    private TextView emptyTextHint;

    private BookListBeanData bookListData;
    private List<BookListBeanData.DataBean> boolList;
    /**
     * Request code that comes back with the permission result to identify this request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Toolbar toolbarMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        toolbarMenu = (Toolbar) findViewById(R.id.toolbar_menu);
        // The permission prompt is asynchronous, so setup goes on without waiting for the user's
        // answer.
        verifyStoragePermissions(this);
        initView();
        // The empty default sends setBookListAdapter down its empty-hint branch when nothing is
        // saved yet.
        setBookListAdapter(BookPrefUtils.getString(context, "bookJson", ""));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 加载书籍数据
     *
     * @param bookJson 书籍的网络json数据
     */
    private void setBookListAdapter(String bookJson) {
        bookListData = new Gson().fromJson(bookJson, BookListBeanData.class);
        // The || checks isEmpty first, so for blank input getData() is never called on the parsed
        // result.
        if (TextUtils.isEmpty(bookJson) || bookListData.getData().size() == 0) {
            emptyTextHint.setVisibility(View.VISIBLE);
        } else {
            emptyTextHint.setVisibility(View.GONE);
            //加载数据
            boolList = bookListData.getData();
            // Each call builds a fresh adapter over the parsed list instead of updating an earlier
            // one.
            bga = new YzBookListGridAdapter(MainActivity.this, boolList);
            bookGridview.setNumColumns(3);
            bookGridview.setAdapter(bga);
            bga.notifyDataSetChanged();
        }
    }

    private void initView() {
        bookGridview = (GridView) findViewById(R.id.bookshelf_grid);
        emptyTextHint = (TextView) findViewById(R.id.reading_hint);

        findViewById(R.id.goback_menu_yz).setOnClickListener(this);
        findViewById(R.id.book_get_net).setOnClickListener(this);
        ConfigUtils.setStatusBarColor(this, toolbarMenu);
        // Keeps the status bar showing under the coloured toolbar set just above.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

    }

    /**
     * Checks only the write permission but asks for read and write together in one prompt; if
     * write is already granted, nothing is requested.
     */
    public static void verifyStoragePermissions(Activity activity) {
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            // Any failure in the check or request is only logged, and the activity keeps running.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.goback_menu_yz == v.getId()) {
            finish();
        } else if (R.id.book_get_net == v.getId()) {
            //监测网络
            if (NetworkUtil.isNetWorkAvalible(this)) {
                // The dialog wraps the open call; startActivity returns right away, so it is
                // dismissed before the reader appears.
                showReadDialog();
                refreshBookFromNet();
                dismissReadDialog();
            } else {
                ToastUtils.toastShort(context, "请先检查您的网络!");
            }
        }
    }

    /**
     * 从SD卡某个固定地址打开书籍
     */
    private void refreshBookFromNet() {
        // A fixed external-storage file; if parsing it fails, openEpubBook shows its own toast.
        String yzBook = "/mnt/sdcard/nopage.epub";

        // Empty user and book ids are passed on as the reader's "userId" and "bookId" extras.
        ReadUtils.openEpubBook(context, yzBook, "", "");
    }
}
