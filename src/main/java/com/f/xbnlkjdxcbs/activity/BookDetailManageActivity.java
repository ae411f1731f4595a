/*
 * A book detail screen that loads one book's record from the server and keeps a single ShelfBook
 * plus a set of boolean flags (free, bought, on shelf, downloaded, favourite, in cart) that decide
 * the labels and enabled state of the bottom buttons. Taps on those buttons lead to buying, adding
 * to the shelf, starting a full or trial download through the shared DownloadManager, or opening
 * the local file with ReadingHelper. DownloadRequestCallBack instances feed download progress back
 * into refreshBtn or refreshTryBtn. Local xUtils tables ShelfBook, RelationTable and IndexBook
 * record shelf membership, reading position and last read time for the current user. Comments,
 * coupons, related books, cart, favourites and sharing are handled by separate request methods.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.adapter.BookDetailAdapter;
import com.f.xbnlkjdxcbs.adapter.BookShelfGridAdapter;
import com.f.xbnlkjdxcbs.adapter.BookShelfListAdapter;
import com.f.xbnlkjdxcbs.adapter.GalleryAdapter;
import com.f.xbnlkjdxcbs.adapter.SaleRcyAdapter;
import com.f.xbnlkjdxcbs.download.DownloadManager;
import com.f.xbnlkjdxcbs.download.DownloadService;
import com.f.xbnlkjdxcbs.entities.CollectNumEvent;
import com.f.xbnlkjdxcbs.entities.DownloadInfo;
import com.f.xbnlkjdxcbs.entities.IndexBook;
import com.f.xbnlkjdxcbs.entities.RelationTable;
import com.f.xbnlkjdxcbs.entities.Relative;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.entities.ShoppingEntity;
import com.f.xbnlkjdxcbs.entities.event.BookBuyMessage;
import com.f.xbnlkjdxcbs.fragment.BookCommentFragment;
import com.f.xbnlkjdxcbs.model.BookCommentModel;
import com.f.xbnlkjdxcbs.model.SaleModel;
import com.f.xbnlkjdxcbs.utils.FileSystem;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.SaveResourceImgToSDCardUtil;
import com.f.xbnlkjdxcbs.utils.ShareUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.view.SaleWidow;
import com.f.xbnlkjdxcbs.wig.ExpandableTextView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rmkj.android.ggebook.reading.activity.ReadingHelper;

/**
 * 书籍详情Activity
 *
 */

public class BookDetailManageActivity extends ActivityBase implements View.OnClickListener, BookCommentFragment.AddBookCommentDelegate {
    /**
     * Value sent as the type body parameter of addShelfPost for a trial entry; the success handler
     * treats any value other than BOOK_TYPE_BUY as a trial.
     */
    private static final String BOOK_TYPE_TRY = "1";
    /**
     * Value sent as the type body parameter of addShelfPost for a full (bought or free) book.
     */
    private static final String BOOK_TYPE_BUY = "2";
    /**
     * Read from a boolean resource in onCreate before initUI runs, because initUI uses it to show
     * or hide the share icon.
     */
    private boolean isHaveShare;
    /**
     * 资源ID
     */
    private String bookid;
    /**
     * Trial file URL from the latest detail response. delegateSet compares it with a DownloadInfo
     * URL to tell a trial download from a full one, and addShelfPost downloads from it for a
     * trial.
     */
    private String bookFreeDownLoadPath;
    private ImageButton back, shoppingcart, scart;
    private ImageView share, collection, image;
    private TextView bookname, highprice, memberprice, booksize, author, point;
    private ExpandableTextView etv1, etv;
    private RatingBar rating;
    /**
     * The header view inflated in initUI is added to this list, so the adapter's position 0 is the
     * header rather than the first comment.
     */
    private ListView clist;//评论listview
    private BookDetailAdapter adapter;
    private DbUtils db;
    private Context context;
    private View fv;//底部view
    /**
     * Each request method that assigns this field replaces the previous handle, so onDestroy can
     * cancel only the most recently started request.
     */
    private HttpHandler<String> handler;
    private RecyclerView rcv;//图书横向滚动recyview
    /**
     * 是否是0元书籍
     */
    private boolean isFree;
    /**
     * Related books from the last detail response; the gallery click listener indexes into it by
     * adapter position.
     */
    private List<Relative> likes;
    /**
     * 是否添加了书架
     */
    private boolean isAddShelf;
    /**
     * 是否下载了
     */
    private boolean isDownLoad;
    /**
     * 是否收藏
     */
    private boolean isFavorite;
    /**
     * 是否添加购物车
     */
    private boolean isCart;
    /**
     * 是否购买
     */
    private boolean isBuy;
    /**
     * 底部操作按钮
     */
    private TextView tv_buy, tv_try, tv_comment, tv_add_scart;

    /**
     * Backing list owned by BookDetailAdapter; commentlist replaces its contents in place so the
     * adapter sees the change after notifyDataSetChanged.
     */
    private List<BookCommentModel> list = new ArrayList<>();
    /**
     * Null until the first successful detail response, and rebuilt as a new object on every later
     * one. Most handlers return early while it is null.
     */
    private ShelfBook book;

    /**
     * Shared download manager from DownloadService; it holds the DownloadInfo entries that outlive
     * this screen and their callbacks.
     */
    private DownloadManager downloadManager;

    /**
     * 是否试读
     */
    private boolean isTryRead;

    private RecyclerView saleListView;//优惠券列表
    private RelativeLayout saleMore, saleLayout;//优惠券列表
    /**
     * Filled by showSaleList and shared by reference with both SaleRcyAdapter and SaleWidow; it is
     * cleared at the start of every parse.
     */
    private List<SaleModel> saleList = new ArrayList<SaleModel>();
    private SaleWidow saleWidow;

    private SaleRcyAdapter saleRcyAdapter;
    /**
     * Starts true and is changed only by the checkToken response. When false, resuming a cancelled
     * or failed download shows a re-login toast instead.
     */
    private boolean isTokenValid = true;

    /**
     * The detail request is sent here and again in onResume, which also runs right after onCreate.
     * On a fresh start book is still null at this point, so the comment check below is skipped
     * until the detail response triggers its own.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.book_detail);
        isHaveShare = getResources().getBoolean(R.bool.is_have_share);
        bookid = getIntent().getStringExtra("bookid");
        //初始化控件
        initUI();
        initData();
        //分享到书友圈
        ShareUtil.setListener(new ShareUtil.ShareToFListener() {
            @Override
            public void sharetoF() {
                shareToBookFrends();
            }
        });
        //请求服务器该图书详情数据解析并显示
        netdetail();
        if (UserManager.isLogin()) {
            if (book != null && !"".equals(book.getPubId())) {
                checkComment(book.getPubId());
            }
        }
    }

    /**
     * Must run after initUI, because it binds the adapter to the list that initUI looked up.
     */
    private void initData() {
        adapter = new BookDetailAdapter(this, list);//适配器
        clist.setAdapter(adapter);
    }

    /**
     * Reattaches a running download of this resource to this screen's buttons and picks which
     * button to refresh. It is called from the detail response before the flags below it are
     * reassigned, so it sees the flags from the previous response (all false on the first load).
     */
    private void delegateSet() {
        if (book == null) return;
        // Looks up any existing DownloadInfo by resource ID so downloads started from the shelf
        // screens also show progress here.
        book.setDownloadinfo(downloadManager.getdDownloadInfo(book.getResourceId()));
        String downloadUrl = "";
        if (book.getDownloadinfo() != null) {
            DownloadInfo downloadinfo = book.getDownloadinfo();
            HttpHandler<File> handler = downloadinfo.getHandler();
            downloadUrl = downloadinfo.getDownloadUrl();
            if (handler != null) {
                RequestCallBack<File> callback = handler.getRequestCallBack();
                if (callback instanceof DownloadManager.ManagerCallBack) {
                    DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callback;
                    // The base callback is replaced only when it is empty or belongs to a shelf
                    // grid or list adapter. istry is true when the task's URL equals the trial
                    // path, so the progress lands on the trial button.
                    if (managerCallBack.getBaseCallBack() == null || managerCallBack.getBaseCallBack() instanceof BookShelfGridAdapter.DownloadRequestCallBackGird
                            || managerCallBack.getBaseCallBack() instanceof BookShelfListAdapter.DownloadRequestCallBackList) {
                        managerCallBack.setBaseCallBack(new DownloadRequestCallBack(downloadUrl.equals(bookFreeDownLoadPath)));
                    }
                }
            }
        }
        // Example: if the book is not on the shelf, a trial path exists, and the task's URL equals
        // that path, then the download is the trial and refreshTryBtn runs. Otherwise the
        // full-book button is refreshed.
        if (isAddShelf || TextUtils.isEmpty(bookFreeDownLoadPath) || !downloadUrl.equals(bookFreeDownLoadPath)) {
            refreshBtn();
        } else {
            refreshTryBtn();
        }
    }

    /**
     * Reloads the detail on every return to the screen, so flags changed in other screens, such as
     * an order being paid, are picked up again.
     */
    @Override
    public void onResume() {
        super.onResume();

        netdetail();
        if (UserManager.isLogin()) {
            if (book != null && !"".equals(book.getPubId())) {
                checkComment(book.getPubId());
            }
        }
    }

    /**
     * Registers for EventBus here so the BookBuyMessage subscriber is active; the isRegistered
     * guard prevents a duplicate registration error from EventBus.
     */
    private void initUI() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        db = DbUtils.create(BookDetailManageActivity.this);
        downloadManager = DownloadService.getDownloadManager(BookDetailManageActivity.this);

        clist = (ListView) findViewById(R.id.comment_list);
        clist.setFooterDividersEnabled(false);
        //头部
        View v = getLayoutInflater().inflate(R.layout.book_detail_header, null);
        clist.addHeaderView(v);

        back = (ImageButton) findViewById(R.id.back);
        shoppingcart = (ImageButton) findViewById(R.id.buy);
        shoppingcart.setOnClickListener(this);
        image = (ImageView) findViewById(R.id.image);
        bookname = (TextView) findViewById(R.id.bookname);
        highprice = (TextView) findViewById(R.id.highprice);
        memberprice = (TextView) findViewById(R.id.member1price);
        booksize = (TextView) findViewById(R.id.booksize);
        author = (TextView) findViewById(R.id.author);
        point = (TextView) findViewById(R.id.tv_point);
        collection = (ImageView) findViewById(R.id.collection);
        share = (ImageView) findViewById(R.id.share);
        scart = (ImageButton) findViewById(R.id.scart);
        rating = (RatingBar) findViewById(R.id.ratingBar);
        etv = (ExpandableTextView) findViewById(R.id.expand_text_view1);
        etv1 = (ExpandableTextView) findViewById(R.id.expand_text_view2);
        saleMore = (RelativeLayout) findViewById(R.id.sale_more);
        saleLayout = (RelativeLayout) findViewById(R.id.sale_layout);
        tv_try = (TextView) findViewById(R.id.tv_try);
        tv_add_scart = (TextView) findViewById(R.id.tv_add_to_shop);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_comment = (TextView) findViewById(R.id.btn_comment);

        collection.setOnClickListener(this);
        scart.setOnClickListener(this);
        back.setOnClickListener(this);
        saleMore.setOnClickListener(this);
        tv_comment.setOnClickListener(this);
        tv_try.setOnClickListener(this);
        tv_add_scart.setOnClickListener(this);
        tv_buy.setOnClickListener(this);

        rcv = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);
        saleListView = (RecyclerView) findViewById(R.id.sale_rec);
        // Both horizontal lists need their own LinearLayoutManager, because a layout manager
        // instance cannot be shared between RecyclerViews.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcv.setLayoutManager(layoutManager);

        LinearLayoutManager saleLinear = new LinearLayoutManager(this);
        saleLinear.setOrientation(LinearLayoutManager.HORIZONTAL);
        saleListView.setLayoutManager(saleLinear);

        // The coupon block is shown only when the isHaveCoupon flag is set; the share icon below
        // is shown and wired only when isHaveShare is set.
        if (isHaveCoupon) {
            saleLayout.setVisibility(View.VISIBLE);
        } else {
            saleLayout.setVisibility(View.GONE);
        }
        if (isHaveShare) {
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(this);
        } else {
            share.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the main button, following the same state order as its label. A book that is not
     * bought goes to addShelfPost if free, or to the order page. A book that is bought but not on
     * the shelf is added with type 2. A book that is bought and on the shelf is opened,
     * downloaded, paused or resumed according to its DownloadInfo.
     */
    private void btnreadClick() {
        if (book == null) return;
        if (isBuy) {
            if (isAddShelf) {
                // The download URL must be non-empty and must not contain the text null, which the
                // server can return in place of a missing path. An empty book file type stops
                // here, because the local path is built from that type.
                if (!TextUtils.isEmpty(book.getDownloadPath()) && !book.getDownloadPath().contains("null")) {
                    if (book.getBookFileType().equals("")) {
                        tv_buy.setText("下载失败");
                        return;
                    }
                } else {
                    Util.showToast(this, "暂时不能下载");
                    return;
                }
                if (book == null) return;
                // An already downloaded book opens straight from the path built from resource ID
                // and file type. findDBBookProgress runs before startReading so that the stored
                // chapter and page go with the book.
                if (isDownLoad) {
                    book.setBookLocalPath(FileSystem.sharedInstance().getBookDownloadPath(book.getResourceId(), book.getBookFileType()));
                    book.setTrial(false);
                    ReadingHelper readingHelper = new ReadingHelper(this);
                    findDBBookProgress();
                    updateBookRead();
                    readingHelper.startReading(book);
                } else {
                    DownloadInfo downloadinfo = book.getDownloadinfo();
                    if (downloadinfo == null) {
                        // 如果downloadinfo为空，则新建下载任务并交由downloadManager管理
                        try {
                            // With no existing task, a new full download is queued with a
                            // non-trial callback, so its progress updates tv_buy through
                            // refreshBtn.
                            DownloadRequestCallBack callback = new DownloadRequestCallBack(false);
                            downloadManager.addNewDownload(book.getDownloadPath(), book,
                                    book.getBookLocalPath(), true, false,
                                    callback);
                        } catch (DbException e) {
                            e.printStackTrace();
                            Util.showToast(this, "下载失败");
                        }

                    } else {
                        // 否则根据状态来判断
                        HttpHandler.State state = downloadinfo.getState();
                        switch (state) {
                            // Tapping while the task is waiting or running stops it, so the main
                            // button works as a pause toggle during a download.
                            case WAITING:
                            case STARTED:
                            case LOADING:
                                try {
                                    downloadManager.stopDownload(downloadinfo);
                                } catch (com.lidroid.xutils.exception.DbException e) {
                                    LogUtils.e(e.getMessage(), e);
                                }
                                break;
                            // A stopped or failed task resumes with a fresh non-trial callback,
                            // but only while isTokenValid is true.
                            case CANCELLED:
                            case FAILURE:
                                if (isTokenValid) {
                                    try {
                                        DownloadRequestCallBack callback = new DownloadRequestCallBack(false);
                                        downloadManager.resumeDownload(downloadinfo, callback);
                                    } catch (com.lidroid.xutils.exception.DbException e) {
                                        LogUtils.e(e.getMessage(), e);
                                    }
                                } else {
                                    Util.showToast(BookDetailManageActivity.this, "登录失效，请重新登录");
                                }
                                break;
                            case SUCCESS:
                                ReadingHelper readingHelper = new ReadingHelper(this);
                                findDBBookProgress();
                                book.setTrial(false);
                                updateBookRead();
                                readingHelper.startReading(book);
                                break;
                        }
                    }
                }
            } else {
                addShelfPost(BOOK_TYPE_BUY);
            }
        } else {
            if (isFree) {
                addShelfPost(BOOK_TYPE_BUY);
            } else {
                addShelf();
            }
        }
    }

    /**
     * Handles the trial button. It checks the trial URL and file type, opens the trial file if it
     * is already downloaded, registers a trial shelf entry if there is no task yet, and otherwise
     * resumes or opens the existing task.
     */
    private void tryReadClick() {
        if (book == null) return;
        // The same URL check as the main button, applied to the trial path. An empty trial file
        // type disables the trial button for good instead of trying to download.
        if (!TextUtils.isEmpty(book.getFreeLoadPath()) && !book.getFreeLoadPath().contains("null")) {
            if (book.getFreeBookFileType().equals("")) {
                tv_try.setText("免费试读");
                tv_try.setEnabled(false);
                tv_try.setTextColor(getResources().getColor(R.color.r_gray));
                return;
            }
        } else {
            Util.showToast(this, "暂时不能下载");
            return;
        }
        if (isDownLoad) {
            book.setBookLocalPath(FileSystem.sharedInstance().getBookDownloadPath(book.getResourceId(), book.getFreeBookFileType()));
            book.setTrial(true);
            ReadingHelper rh = new ReadingHelper(this);
            findDBBookProgress();
            updateBookRead();
            rh.startReading(book);
        } else {
            DownloadInfo downloadinfo = book.getDownloadinfo();
            // The local path is set to the trial file before any branch below, so both the
            // new-download path in addShelfPost and the reader use the trial file name.
            book.setBookLocalPath(FileSystem.sharedInstance().getBookDownloadPath(book.getResourceId(), book.getFreeBookFileType()));
            if (downloadinfo == null) {
                addShelfPost(BOOK_TYPE_TRY);
            } else {
                // 否则根据状态来判断
                HttpHandler.State state = downloadinfo.getState();
                switch (state) {
                    // Unlike the main button, every unfinished state here, including a running
                    // one, resumes the task with a trial callback instead of stopping it.
                    case WAITING:
                    case STARTED:
                    case LOADING:
                    case CANCELLED:
                    case FAILURE:
                        if (isTokenValid) {
                            try {
                                DownloadRequestCallBack callback = new DownloadRequestCallBack(true);
                                downloadManager.resumeDownload(downloadinfo, callback);
                            } catch (com.lidroid.xutils.exception.DbException e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                        } else {
                            Util.showToast(BookDetailManageActivity.this, "登录失效，请重新登录");
                        }
                        break;
                    case SUCCESS:
                        ReadingHelper rh = new ReadingHelper(this);
                        findDBBookProgress();
                        book.setTrial(true);
                        updateBookRead();
                        rh.startReading(book);
                        break;
                }
            }
        }
    }

    /**
     * Updates the last-read time for this user and resource, keyed by resourceId plus userId. It
     * needs book and the current user info to be present.
     */
    public void updateBookRead() {
        try {
            IndexBook indexBook = db.findFirst(Selector.from(IndexBook.class).where("resourceId", "=", book.getResourceId()).and("userId", "=", UserManager.currentUserInfo.getUserId()));
            // An existing row gets only its readTime column updated, leaving the other columns as
            // they were.
            if (indexBook != null) {//已经保存 更新时间即可
                indexBook.setReadTime(System.currentTimeMillis());
                db.update(indexBook, "readTime");
            } else {//重新保存
                indexBook = new IndexBook();
                indexBook.setBookId(book.getBookId());
                indexBook.setResourceId(book.getResourceId());
                indexBook.setReadTime(System.currentTimeMillis());
                indexBook.setUserId(UserManager.currentUserInfo.getUserId());
                db.saveBindingId(indexBook);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 图书服务器加入书架
     *
     * @param type 类型 1：试读 2：购买
     */
    private void addShelfPost(final String type) {
        // Registers the book on the server shelf; type is BOOK_TYPE_TRY or BOOK_TYPE_BUY. It needs
        // a network, a logged-in user and a loaded book, and each missing condition ends the call
        // with a toast or silently for the book.
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }
        if (!UserManager.isLogin()) {
            Util.showToast(this, "暂未登录 无法添加");
            return;
        }
        if (book == null) return;

        RequestParams params = new RequestParams();
        params.addBodyParameter("loginName", UserManager.currentUserInfo.getUserAccount());
        params.addBodyParameter("pubId", book.getBookId());
        params.addBodyParameter("type", type);
        params.addBodyParameter("siteId", Urls.siteId);
        params.addBodyParameter("token", UserManager.currentUserInfo.getToken());
        HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of 0 makes xUtils skip its HTTP cache, so every tap reaches the server.
        httpUtils.configCurrentHttpCacheExpiry(0);
        // 发送POST请求
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://press.example/portal/mobile-api/mobileMember/addBookShelf.do?", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // JsonParserUtil.check returns null for a response that is not accepted, and
                    // in that case nothing is changed locally.
                    JSONObject jobj = (JSONObject) JsonParserUtil.check(responseInfo.result, getApplication());
                    if (jobj != null) {
                        // A full entry marks the book as bought and on the shelf, so the next
                        // main-button tap follows the download branch of btnreadClick.
                        if (type.equals(BOOK_TYPE_BUY)) {
                            isBuy = true;
                            Util.showToast(BookDetailManageActivity.this, "加入书架成功");
                            isAddShelf = true;
                            tv_buy.setText("下载书籍");
                            book.setTrial(false);
                            if (isAddShelf) {
                                tv_comment.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A trial entry marks the book as a trial with book type 1, points it
                            // at the trial file, and starts downloading the trial URL with a trial
                            // callback that drives tv_try.
                            book.setTrial(true);
                            book.setBookLocalPath(FileSystem.sharedInstance().getBookDownloadPath(book.getResourceId(), book.getFreeBookFileType()));
                            book.setBookType("1");
                            tv_comment.setVisibility(View.VISIBLE);
                            try {
                                DownloadRequestCallBack callback = new DownloadRequestCallBack(true);
                                downloadManager.addNewDownload(bookFreeDownLoadPath, book,
                                        book.getBookLocalPath(), true, false,
                                        callback);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        // Both kinds of entry are mirrored into the local ShelfBook and
                        // RelationTable tables once the server has accepted them.
                        insertBook();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Util.showToast(BookDetailManageActivity.this, "请求数据错误");
            }
        });

    }

    /**
     * 购买成功后事件通知
     */
    @Subscribe
    public void onEventMainThread(BookBuyMessage msg) {
        // Handles a BookBuyMessage sent after a purchase elsewhere. It moves the book to the
        // per-user download path, clears the trial data, and redraws the main button. It uses
        // book, which is set only after a detail response.
        book.setBookLocalPath(FileSystem.sharedInstance().getUserBookDownloadPath(book.getResourceId(), book.getBookFileType()));
        deleteTryReadDB();
        refreshBtn();
    }

    /**
     * 将图书写入本地数据库
     */
    private void insertBook() {
        // Writes the current book and a RelationTable row for the current user. Any existing
        // ShelfBook row with the same resourceId stops the whole write, including the relation
        // row.
        try {
            ShelfBook shelfBook = db.findFirst(Selector.from(ShelfBook.class).where("resourceId", "=", book.getResourceId()));
            if (shelfBook != null) {
                return;
            }
            if (book != null) {
                db.saveBindingId(book);
                RelationTable rt = db.findFirst(Selector.from(RelationTable.class)
                        .where("userId", "=", UserManager.currentUserInfo.getUserId()).and("resourceId", "=", book.getResourceId()));
                if (rt == null) {
                    // A new relation row copies the book type, type and trial flag, and starts
                    // every reading position field at 0 so the reader opens from the beginning.
                    rt = new RelationTable();
                    rt.setResourceId(book.getResourceId());
                    rt.setBookType(book.getBookType());
                    rt.setType(book.getType());
                    rt.setIsTrial(book.isTrial());
                    rt.setUserId(UserManager.currentUserInfo.getUserId());
                    // 阅读属性自动写入本地数据
                    rt.setReadingChapter(0);
                    rt.setReadingCurrentPage(0);
                    rt.setReadingProgress(0);
                    rt.setReadingTotalPage(0);
                    db.saveBindingId(rt);
                }


            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 付费书籍(跳转到创建订单页面)
     */
    private void addShelf() {
        // Paid path of the main button. It needs a network and a login; for a paid book it opens
        // the order screen and no shelf entry is made here.
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }
        if (!UserManager.isLogin()) {
            Util.showToast(this, "暂未登录 无法添加");
            return;
        }

        if (isFree) {// O元书籍
            buyBook(isFree);
        } else {
            // The order screen receives a single-item list built from the loaded book, plus the
            // member price parsed as a double and the book ID.
            ArrayList<ShoppingEntity> list = new ArrayList<ShoppingEntity>();
            ShoppingEntity s = new ShoppingEntity();
            s.setReleaselibID(book.getBookId());
            s.setResourceName(book.getResourceName());
            s.setMemberprice(book.getBookMemberprice());
            s.setBookName(book.getBookName());
            s.setBookAuthor(book.getBookAuthor());
            s.setBookCoverPath(book.getBookCoverPath());
            s.setClassifyId(book.getClassifyId());
            s.setDescribe(book.getBookAbstract());
            list.add(s);
            //调到创建订单页面
            Intent intent = new Intent(BookDetailManageActivity.this, CommitOrderActivity.class);
            intent.putExtra("list", list);
            intent.putExtra("price", Double.parseDouble(book.getBookMemberprice()));//获取会员价格
            intent.putExtra("allId", book.getBookId());//商品id
            startActivity(intent);
        }
    }

    /**
     * 购买书籍
     */
    private void buyBook(final boolean isFree) {
        // Buys the book through a GET request. For a paid book it first compares the balance with
        // the member price, for example balance 10 and price 12.5 stops with an
        // insufficient-balance toast. A free book skips the balance check.
        if (!(isFree)) {
            Double bal = Double.parseDouble(UserManager.currentUserInfo.getBalance());
            //价格
            Double pay = Double.parseDouble(book.getBookMemberprice());

            if (bal < pay) {
                Util.showToast(this, "虚拟币余额不足");
                return;
            }
        }
        String url = "http://press.example/portal/mobile-api/mobileBook/buyBook.do?siteId=" + Urls.siteId + "&loginName="
                + UserManager.currentUserInfo.getUserAccount() + "&pubIds=" + bookid + "&token=" + UserManager.currentUserInfo.getToken() + "&couponsId=&price=" + book.getBookMemberprice();
        // The logged URL has its token replaced by asterisks. The request itself uses 30-second
        // connect and socket timeouts.
        LogUtil.w("===购买图书===" + url.replace("&token=" + UserManager.currentUserInfo.getToken(), "&token=***"));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configTimeout(30000);
        httpUtils.configSoTimeout(30000);
        handler = httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgress("加载中...");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtil.w("onSuccess: -------购买成功");
                        try {
                            // checkError returns null for an error response, and the else branch
                            // then shows the parsed error message.
                            JSONObject jsonobj = (JSONObject) JsonParserUtil.checkError(arg0.result, getApplication());
                            closeProgress();
                            if (jsonobj != null) {
                                // After the book is saved locally, all flags move to the bought,
                                // on-shelf and not-downloaded state, and the book path switches to
                                // the per-user location before the trial data is removed.
                                insertBook();
                                book.setTrial(false);
                                isAddShelf = true;
                                isTryRead = false;
                                isDownLoad = false;
                                isBuy = true;

                                book.setBookLocalPath(FileSystem.sharedInstance().getUserBookDownloadPath(book.getResourceId(), book.getBookFileType()));
                                // 删除试读的本地图书、下载任务和数据库记录
                                LogUtil.w("onSuccess: -----删除图书准备");
                                deleteTryReadDB();
                                if (isFree) {
                                    Util.showToast(BookDetailManageActivity.this, "加入书架成功");
                                } else {
                                    String msg = jsonobj.getString("msg");
                                    Util.showToast(BookDetailManageActivity.this, msg);
                                    //更新余额
                                    String bal = UserManager.currentUserInfo
                                            .getBalance();

                                    // The local balance is lowered by the member price and
                                    // formatted with two decimals. For example, a balance of 20.00
                                    // and a price of 5.5 give 14.50.
                                    DecimalFormat decimalFormat = new DecimalFormat("#.00");
                                    UserManager.currentUserInfo
                                            .setBalance(decimalFormat
                                                    .format(Double
                                                            .valueOf(bal)
                                                            - Double.valueOf(book
                                                            .getBookMemberprice())));
                                }
                                // The user's book count goes up by one only when it parses as zero
                                // or more; for example 3 becomes 4. The count string must parse as
                                // an integer.
                                int number = Integer.parseInt(UserManager.currentUserInfo.getBookNum());
                                if (number > 0 || number == 0) {
                                    UserManager.currentUserInfo.setBookNum(String.valueOf(number + 1));
                                }

                                // After a purchase only the main button stays active: it shows the
                                // download label, the comment entry appears, and the trial and
                                // cart buttons are disabled and greyed.
                                tv_buy.setText("立即下载");
                                tv_comment.setVisibility(View.VISIBLE);
                                tv_try.setEnabled(false);
                                tv_add_scart.setEnabled(false);
                                tv_try.setTextColor(getResources().getColor(R.color.r_gray));
                                tv_add_scart.setTextColor(getResources().getColor(R.color.r_gray));

                            } else {
                                Util.showToast(BookDetailManageActivity.this,
                                        JsonParser.errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        closeProgress();
                        Util.showToast(BookDetailManageActivity.this, "请求数据错误");
                    }
                });
    }

    // 删除试读数据库和本地图书文件
    private void deleteTryReadDB() {
        // Deletes the file at the book's current local path, drops its download task from the
        // manager, and removes this resource's relation row for the current user, together with
        // its IndexBook and ShelfBook rows, for every user.
        File file = new File(book.getBookLocalPath());
        if (file.exists()) {
            file.delete();
        }
        DownloadInfo downloadInfo = book.getDownloadinfo();
        if (downloadInfo != null) {
            try {
                downloadManager.removeDownload(downloadInfo);
                book.setDownloadinfo(null);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        try {
            db.delete(RelationTable.class, WhereBuilder.b("userId", "=", UserManager.currentUserInfo.getUserId()).and("resourceId", "=", book.getResourceId()));
            db.delete(IndexBook.class, WhereBuilder.b("resourceId", "=", book.getResourceId()));
            db.delete(ShelfBook.class, WhereBuilder.b("resourceId", "=", book.getResourceId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求服务器该图书详情数据解析并显示
     */
    private void netdetail() {
        // Fetches the detail, rebuilds book, sets the flags and button labels, and then loads
        // related books, coupons and comments. A missing login name or token, or the text null, is
        // sent as an empty parameter.
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }
        String loginName = UserManager.currentUserInfo.getUserAccount();
        if (TextUtils.isEmpty(loginName) || loginName.equals("null")) {
            loginName = "";
        }
        String token = UserManager.currentUserInfo.getToken();
        if (TextUtils.isEmpty(token) || token.equals("null")) {
            token = "";
        }
        String url = "http://press.example/portal/mobile-api/mobileBook/getBookDetail.do?pubId=" + bookid + "&loginName=" + loginName + "&siteId=" + Urls.siteId + "&token=" + token;
        LogUtil.w("图书详情接口===" + url.replace("&token=" + token, "&token=***"));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        handler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                showProgress("加载中...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // Only a response with result "1" is used. A JSONException from any missing key
                // leaves the screen as far as it was filled, and the progress dialog is still
                // closed below.
                if (arg0.result != null) {
                    try {
                        JSONObject obj = new JSONObject(arg0.result);

                        if ("1".equals(obj.getString("result"))) {
                            JSONObject data = obj.getJSONObject("data");
                            book = new ShelfBook();
                            book.setBookId(data.getString("pubId"));
                            book.setBookPrice(Util.formatNumber(""
                                    + data.getDouble("productPrice")));

                            book.setResourceName(data
                                    .getString("resourceName"));
                            book.setClassifyId(data.getString("classifyId"));

                            book.setBookMemberprice(Util.formatNumber(""
                                    + data.getDouble("memberPrice")));

                            book.setBookName(data.getString("productName"));// 图书名
                            book.setBookFileType(data.getString("bookType"));
                            book.setFreeBookFileType(data.getString("freeBookType"));
                            book.setResourceId(data.getString("resourceId"));
                            book.setBookSize(data.getString("bookSize"));
                            book.setBookAuthor(data.getString("author"));
                            book.setDownloadPath(data.getString("bookDownLoadPath"));
                            bookFreeDownLoadPath = data.getString("bookFreeDownLoadPath");
                            book.setBookCoverPath(data.getString("midPic"));
                            book.setFreeLoadPath(bookFreeDownLoadPath);
                            // When the server sends a share base URL, the pubId is appended to it;
                            // otherwise a fixed detail page URL with the pubId is used.
                            if (data.has("shareUrl")) {
                                book.setShareUrl(data.getString("shareUrl") + book.getBookId());
                            } else {
                                book.setShareUrl("http://press.example/portal/sites/site-111/pages/bookdetail.html?app=1&pubId=" + book.getBookId());
                            }
                            LogUtil.w("shareUrl: =====" + book.getShareUrl());
                            book.setLocal(false);
                            book.setPubId(data.getString("pubId"));
                            book.setColId(data.getString("colId"));
                            book.setProductId(data.getString("productId"));
                            // The star value can arrive as the text null; it is turned into "0" so
                            // that the Float parsing below still works.
                            if (data.getString("starNum").equals("null")) {
                                book.setStar("0");
                            } else {
                                book.setStar(data.getString("starNum"));
                            }
                            if (adapter != null) {
                                adapter.setBookBookInfo(book.getBookCoverPath(), book.getBookName(), book.getBookAuthor());
                            }
                            rating.setRating(Float.valueOf(book.getStar()));
                            book.setBookAbstract(data.getString("bookAbstract"));

                            // A site ID that differs from the server's reply overwrites the static
                            // Urls.siteId, so later requests read the new value.
                            String baseSite = data.getString("siteId");
                            if (!TextUtils.isEmpty(baseSite) && !baseSite.equals(Urls.siteId)) {
                                Urls.siteId = baseSite;
                            }
                            // The 5-star rating is doubled into a 10-point score rounded half-up
                            // to one decimal; for example a star value of 4.5 shows 9.0.
                            BigDecimal b = new BigDecimal(Float.valueOf(book.getStar()) * 2).setScale(1, BigDecimal.ROUND_HALF_UP);
                            point.setText(b + "分");
                            bookname.setText(book.getBookName());
                            highprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                            highprice.setText(book.getBookPrice() + "虚拟币");
                            memberprice.setText(book.getBookMemberprice() + "虚拟币");
                            Glide.with(getApplication())
                                    .load(Util.getImgUrl(book.getBookCoverPath()))
                                    .error(R.mipmap.book_no_img)
                                    .crossFade()
                                    .into(image);
                            String authorName = book.getBookAuthor();
                            if (TextUtils.isEmpty(book.getBookAuthor())) {
                                authorName = "暂无";
                            }
                            author.setText("作者：" + authorName);
                            booksize.setText(setBookSize(book.getBookSize()) + "M");
                            String bookbag = data.getString("bookBrief");
                            if (TextUtils.isEmpty(bookbag) || bookbag.equals("null")) {
                                bookbag = "";
                            }

                            Spanned span = null;
                            // On API 24 and later Html.fromHtml needs a mode flag, and the legacy
                            // mode is used there; older versions use the one-argument form.
                            if (Build.VERSION.SDK_INT >= 24) {
                                span = Html.fromHtml(bookbag, Html.FROM_HTML_MODE_LEGACY);
                            } else {
                                span = Html.fromHtml(bookbag);
                            }
                            etv.setText(span);

                            delegateSet();

                            // The server may report the book as downloaded, but without a local
                            // DownloadInfo it is treated as "0", so the buttons offer a download
                            // instead of reading a file that may not exist.
                            if (data.getString("isDownload").equals("1")) {
                                if (book.getDownloadinfo() == null) {
                                    book.setIsDownload(("0"));
                                } else {
                                    book.setIsDownload((data.getString("isDownload")));
                                }
                            } else {
                                book.setIsDownload((data.getString("isDownload")));
                            }

                            // 是否下载
                            isDownLoad = "1".equals(book.getIsDownload());

                            // A book counts as free when its member price, after
                            // Util.formatNumber, equals "0.00".
                            isFree = "0.00".equals(Util.formatNumber(book
                                    .getBookMemberprice()));
                            // 是否已添加到书架
                            isAddShelf = "1".equals(data.getString("isAddShelf"));

                            // 是否被收藏
                            isFavorite = "1".equals(data
                                    .getString("isCollect"));
                            // 是否添加了购物车
                            isCart = "1".equals(data.getString("isCart"));
                            // 是否购买
                            isBuy = "1".equals(data.getString("isBuy"));

                            LogUtil.w("onSuccess: ===isFree===" + isFree + "===isAddShelf===" + isAddShelf + "===isDownLoad===" + isDownLoad + "===isBuy===" + isBuy);

                            // Free and bought books both disable the trial and cart buttons; the
                            // main label then shows read, download, or a shelf action depending on
                            // isAddShelf and isDownLoad.
                            if (isFree) {
                                // 0元书籍
                                tv_try.setEnabled(false);
                                tv_try.setTextColor(getResources().getColor(R.color.r_gray));
                                tv_add_scart.setTextColor(getResources().getColor(R.color.r_gray));
                                tv_add_scart.setEnabled(false);
                                if (isAddShelf) {
                                    if (isDownLoad) {
                                        tv_buy.setEnabled(true);
                                        tv_buy.setText("立即阅读");
                                    } else {
                                        tv_buy.setText("立即下载");
                                    }
                                    tv_comment.setVisibility(View.VISIBLE);
                                } else {
                                    tv_buy.setText("免费获取");
                                }
                            } else {
                                // 付费书籍
                                if (isBuy) {//购买
                                    tv_try.setEnabled(false);
                                    tv_try.setTextColor(getResources().getColor(R.color.r_gray));
                                    tv_add_scart.setTextColor(getResources().getColor(R.color.r_gray));
                                    tv_add_scart.setEnabled(false);
                                    if (isAddShelf) {
                                        if (isDownLoad) {
                                            tv_buy.setEnabled(true);
                                            tv_buy.setText("立即阅读");
                                        } else {
                                            tv_buy.setText("立即下载");
                                        }
                                        tv_comment.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_buy.setText("加入书架");
                                    }
                                } else {
                                    //未购买
                                    tv_buy.setText("立即购买");
                                    if (isCart) {
                                        tv_add_scart.setText("移除购物车");
                                    } else {
                                        tv_add_scart.setText("加入购物车");
                                    }
                                    tv_try.setText("免费试读");
                                }


                            }
                            // An empty trial file type disables the trial button whatever branch
                            // ran above.
                            if (book.getFreeBookFileType().equals("")) {
                                tv_try.setText("免费试读");
                                tv_try.setEnabled(false);
                                tv_try.setTextColor(getResources().getColor(R.color.r_gray));
                            }

                            Log.w("xxy", "onSuccess: ====" + isDownLoad + "=====" + book.getIsDownload());

                            if (isDownLoad) {
                                tv_comment.setVisibility(View.VISIBLE);
                            }
                            // The local path is recomputed for the full file type. If that file is
                            // missing, any leftover download task is dropped so the buttons do not
                            // show stale progress.
                            book.setBookLocalPath(FileSystem.sharedInstance().getBookDownloadPath(book.getResourceId(), book.getBookFileType()));
                            if (!TextUtils.isEmpty(book.getBookLocalPath()))
                                if (!new File(book.getBookLocalPath()).exists()) {
                                    if (book.getDownloadinfo() != null) {
                                        DownloadInfo downloadInfo = book.getDownloadinfo();
                                        if (downloadInfo != null) {
                                            try {
                                                downloadManager.removeDownload(downloadInfo);
                                                book.setDownloadinfo(null);
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                            if (isFavorite) {
                                collection.setImageResource(R.mipmap.book_detail_collect_sel);
                            } else {
                                collection.setImageResource(R.mipmap.book_detail_collect_nor);
                            }
                            // 相关图书列表
                            if (data.has("relateBook")) {
                                showRelativelist(data
                                        .getJSONArray("relateBook"));
                            }

                            // 优惠券列表
                            if (data.has("couponList")) {
                                showSaleList(data.getJSONArray("couponList"), false);
                            }

                            // 评论列表
                            checkComment(book.getPubId());

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                closeProgress();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                closeProgress();
                Util.showToast(BookDetailManageActivity.this, "数据加载错误");
            }
        });
    }


    /**
     * Requests the first page of up to 200 comments for the given pubId and passes the data array
     * to commentlist when result is "1"; there is no paging beyond that page.
     */
    public void checkComment(String bookcode) {
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }
        String url = "http://press.example/portal/mobile-api/comment/comments.do?pubId=" + bookcode + "&pageIndex=1&pageSize=200&siteId="
                + Urls.siteId + "&token=" + UserManager.currentUserInfo.getToken();
        LogUtil.w("==查询评论列表===" + url.replace("&token=" + UserManager.currentUserInfo.getToken(), "&token=***"));

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        handler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject obj = new JSONObject(arg0.result);

                    if ("1".equals(obj.getString("result"))) {
                        JSONArray ary = obj.getJSONArray("data");
                        commentlist(ary);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Util.showToast(BookDetailManageActivity.this, "数据加载错误");
            }

        });
    }

    // 设置图书的大小 字节-M
    private String setBookSize(String size) {
        // Turns a byte count into megabytes with two decimals, half-up; for example 5242880 gives
        // 5.0. Empty input and a result of zero or less both return "0.01". It parses the book's
        // size field, which is the same value the only caller passes.
        if (TextUtils.isEmpty(size)) {
            return "0.01";
        } else {
            float fsize = Float.valueOf(book.getBookSize()) / 1024 / 1024;
            if (fsize > 0) {
                return String.valueOf(new BigDecimal(fsize).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
            } else {
                return "0.01";
            }
        }
    }

    /**
     * Download callback that sends progress to this screen. istry chooses the trial button and its
     * refreshTryBtn, or the main button and its refreshBtn. During a trial download both buttons
     * are disabled on start and enabled again on success or failure; on cancel only the main
     * button is enabled again here.
     */
    public class DownloadRequestCallBack extends RequestCallBack<File> {
        private boolean istry;

        public DownloadRequestCallBack(boolean istry) {
            super();
            this.istry = istry;
        }

        @Override
        public void onStart() {
            if (istry) {
                refreshTryBtn();
                tv_buy.setEnabled(false);
                tv_try.setEnabled(false);
            } else {
                refreshBtn();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (istry) {
                refreshTryBtn();
            } else {
                refreshBtn();
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            if (istry) {
                tv_try.setEnabled(true);
                refreshTryBtn();
                tv_buy.setEnabled(true);
            } else {
                refreshBtn();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            if (istry) {
                refreshTryBtn();
                tv_buy.setEnabled(true);
                tv_try.setEnabled(true);
            } else {
                refreshBtn();
            }
        }

        @Override
        public void onCancelled() {
            if (istry) {
                refreshTryBtn();
                tv_buy.setEnabled(true);
            } else {
                refreshBtn();
            }
        }

    }

    /**
     * Sets the trial label from the trial download state. A book marked as downloaded, or one with
     * no task, shows the plain trial label. A running task shows its percentage, and a finished
     * one enables the main button again.
     */
    private void refreshTryBtn() {
        if (book.getFreeBookFileType().equals("")) {
            tv_try.setText("试读失败");
            return;
        }
        if (isDownLoad) {
            tv_try.setText("免费试读");
        } else {
            DownloadInfo downloadinfo = book.getDownloadinfo();
            if (downloadinfo == null) {
                tv_try.setText("免费试读");
            } else {
                // A file length of 0 or less shows 0%, which also avoids dividing by zero. For
                // example, progress 512000 of 2048000 gives 512000*100/2048000 = 25, shown as 25%.
                if (downloadinfo.getFileLength() > 0) {
                    long progress = downloadinfo.getProgress() * 100
                            / downloadinfo.getFileLength();
                    tv_try.setText(progress + "%");
                    if (progress == 100) {
                        tv_buy.setEnabled(true);
                        tv_try.setText("免费试读");
                    }
                } else {
                    tv_try.setText("0%");
                }
                HttpHandler.State state = downloadinfo.getState();
                switch (state) {
                    case WAITING:

                        break;
                    case STARTED:

                        break;
                    case LOADING:
                        break;
                    case CANCELLED:

                        break;
                    // A finished trial is reported to the server through updateBookDownload and
                    // the book is marked as a trial; this runs each time the button is refreshed
                    // in this state.
                    case SUCCESS:
                        tv_try.setText("免费试读");
                        updateBookDownload(book);
                        book.setTrial(true);
                        break;
                    case FAILURE:
                        tv_try.setText("下载失败");

                        break;
                    default:

                        break;
                }
            }
        }
    }

    /**
     * Sets the main button label. The first three checks decide buy, add to shelf, or free get
     * before any download state is looked at. After that it shows read for a downloaded book,
     * download when there is no task, or a percentage.
     */
    public void refreshBtn() {
        if (!isFree && !isBuy) {
            tv_buy.setText("立即购买");
            return;
        } else if (isBuy && !isAddShelf) {//购买 未添加书架
            tv_buy.setText("加入书架");
            return;
        } else if (isFree && !isAddShelf) {
            tv_buy.setText("免费获取");
            return;
        }
        if (isDownLoad) {
            tv_buy.setEnabled(true);
            tv_buy.setText("立即阅读");
        } else {
            DownloadInfo downloadinfo = book.getDownloadinfo();
            if (downloadinfo == null) {
                tv_buy.setText("立即下载");
            } else {
                if (downloadinfo.getFileLength() > 0) {
                    long progress = downloadinfo.getProgress() * 100
                            / downloadinfo.getFileLength();
                    tv_buy.setText(progress + "%");
                } else {
                    tv_buy.setText("0%");
                }
                // While a task exists the button is disabled, and only the SUCCESS state enables
                // it again, as read.
                tv_buy.setEnabled(false);
                HttpHandler.State state = downloadinfo.getState();
                switch (state) {
                    case WAITING:

                        break;
                    case STARTED:

                        break;
                    case LOADING:
                        break;
                    case CANCELLED:

                        break;
                    case SUCCESS:
                        tv_buy.setEnabled(true);
                        tv_buy.setText("立即阅读");
                        updateBookDownload(book);
                        book.setTrial(false);
                        break;
                    case FAILURE:
                        tv_buy.setText("下载失败");

                        break;
                    default:

                        break;
                }
            }
        }
    }

    /**
     * Tells the server that this book has been downloaded for the current user. The success
     * response is ignored; a failed request shows a toast.
     */
    private void updateBookDownload(ShelfBook book) {
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }
        String url = "http://press.example/portal/mobile-api/mobileBook/updateBookDownload.do?loginName=" + UserManager.currentUserInfo.getUserAccount() + "&pubId="
                + book.getBookId() + "&siteId=" + Urls.siteId + "&token="
                + UserManager.currentUserInfo.getToken();
        LogUtil.w("===更新下载状态===" + url.replace("&token=" + UserManager.currentUserInfo.getToken(), "&token=***"));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Util.showToast(BookDetailManageActivity.this, "请求数据错误");
            }
        });
    }

    /**
     * Copies the stored book type, trial flag and reading position for this user and resource onto
     * book before reading starts. A trial row also sets type "1". With no row, book keeps its
     * current values.
     */
    protected void findDBBookProgress() {
        try {
            RelationTable relationTable = db.findFirst(Selector
                    .from(RelationTable.class)
                    .where("resourceId", "=", book.getResourceId())
                    .and(WhereBuilder.b("userId", "=", UserManager.currentUserInfo.getUserId())));

            if (relationTable != null) {
                book.setBookType(relationTable.getBookType());
                book.setTrial(relationTable.getIsTrial());
                if (relationTable.getIsTrial()) {
                    book.setType("1");
                }

                book.setReadingChapter(relationTable.getReadingChapter());
                book.setReadingCurrentPage(relationTable
                        .getReadingCurrentPage());
                book.setReadingProgress(relationTable.getReadingProgress());
                book.setReadingTotalPage(relationTable.getReadingTotalPage());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by BookCommentFragment after a comment is added. It drops the empty-list footer and
     * requests the comments again, and the list then refreshes when that response arrives.
     */
    @Override
    public void upData(BookCommentModel bookCommentModel) {
        if (fv != null) {
            clist.removeFooterView(fv);
        }
        checkComment(book.getPubId());
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels only the request handle currently stored in handler and unregisters from EventBus
     * before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        // 取消网络请求
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy:
                Intent intent2 = new Intent(BookDetailManageActivity.this,
                        ShoppingCarActivity.class);
                startActivity(intent2);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.share:
                doShare();
                break;
            case R.id.collection:
                doCollection();
                break;
            case R.id.tv_buy:// 购买 / 加入书架 / 下载 / 阅读
                btnreadClick();
                break;
            case R.id.tv_add_to_shop:
                insertCart();
                break;
            case R.id.tv_try:
                tryReadClick();
                break;
            case R.id.btn_comment:
                // The comment entry acts only when it is visible, which the purchase, shelf and
                // download paths decide. The screen it opens gets the book's ID, column, author,
                // name, abstract and cover.
                if (tv_comment.getVisibility() == View.VISIBLE) {
                    if (!UserManager.isLogin()) {
                        Util.showToast(this, "暂未登录 无法评论");
                        return;
                    }
                    Intent intent = new Intent(BookDetailManageActivity.this, BookCommActivity.class);
                    intent.putExtra("bookId", bookid);
                    intent.putExtra("colId", book.getColId());
                    intent.putExtra("author", author.getText().toString());
                    intent.putExtra("bookname", bookname.getText().toString());
                    intent.putExtra("commend", book.getBookAbstract());
                    intent.putExtra("bookpic", book.getBookCoverPath());
                    startActivity(intent);
                }
                break;
            case R.id.sale_more:
                // An empty coupon list shows a toast; otherwise updateSaleStatus reloads the
                // coupons and opens the popup.
                if (saleList != null && saleList.size() == 0) {
                    Util.showToast(this, "暂无可领优惠券");
                    return;
                }
                updateSaleStatus();
                break;
            default:
                break;

        }
    }

    /**
     * Builds the horizontal related-book gallery from pubId, bigPic and productName. A click opens
     * a new detail screen for that book and finishes this one, so the back stack does not grow
     * with each hop.
     */
    private void showRelativelist(JSONArray datas) {
        if (datas == null) {
            return;
        }
        try {
            likes = new ArrayList<>();
            for (int i = 0; i < datas.length(); i++) {
                JSONObject obj = datas.getJSONObject(i);
                Relative r = new Relative();
                r.setBookId(obj.getString("pubId"));
                r.setBookCoverPath(obj.getString("bigPic"));
                r.setBookName(obj.getString("productName"));
                likes.add(r);

            }
            GalleryAdapter ary = new GalleryAdapter(this, likes);
            ary.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent();
                    intent.putExtra("bookid", likes.get(position).getBookId());
                    intent.setClass(getApplication(), BookDetailManageActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            rcv.setAdapter(ary);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds saleList from couponList. A JSONException stops parsing but keeps the entries
     * already read, and the adapter and popup are still built from them. Only isMore true, from
     * the more button, shows the popup at the bottom of detail_layout.
     */
    private void showSaleList(JSONArray datas, boolean isMore) {
        if (saleList != null) {
            saleList.clear();
        }
        if (datas == null) {
            return;
        }
        try {
            for (int i = 0; i < datas.length(); i++) {
                SaleModel m = new SaleModel();
                JSONObject obj = datas.getJSONObject(i);
                //优惠券id
                m.setId(obj.getInt("id"));
                //优惠券名称
                m.setCouponName(obj.getString("couponName"));
                //优惠券面值
                m.setCouponPrice(obj.getDouble("couponPrice"));
                //开始时间
                m.setCouponStime(obj.getString("couponStime"));
                //结束时间
                m.setCouponEtime(obj.getString("couponEtime"));
                //使用账号类型
                m.setAccount(obj.getInt("account"));
                //使用范围
                m.setCouponRange(obj.getString("couponRange"));
                m.setType(obj.getString("type"));
                //满多少可使用
                m.setFullPrice(obj.getString("fullPrice"));
                //领取数量
                m.setPickNum(obj.getInt("pickNum"));
                //是否已领取
                m.setIsPick(obj.getString("isPick"));
                //学科名字
                m.setClassifyName(obj.getString("classifyName"));
                saleList.add(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //优惠券
        saleRcyAdapter = new SaleRcyAdapter(this, saleList);
        saleListView.setAdapter(saleRcyAdapter);
        saleWidow = new SaleWidow(this, saleList);
        if (isMore) {//点击更多显示
            saleWidow.showAtLocation((View) findViewById(R.id.detail_layout),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * A non-empty parse replaces the shared list and removes the footer. An empty one removes any
     * existing footer and adds a new footer with a no-comments text, so at most one such footer is
     * shown.
     */
    public void commentlist(JSONArray arg0) {
        if (arg0 == null) {
            return;
        }
        List<BookCommentModel> bookList = JsonParserUtil.parserBookdetailComment2(arg0);
        if (bookList.size() > 0) {
            list.clear();
            list.addAll(bookList);
            adapter.notifyDataSetChanged();
            clist.removeFooterView(fv);
        } else {
            if (clist.getFooterViewsCount() != 0) {
                clist.removeFooterView(fv);
            }
            fv = LayoutInflater.from(getApplication()).inflate(
                    R.layout.cube_views_load_more_default_footer, null);
            TextView mTv = (TextView) fv
                    .findViewById(R.id.cube_views_load_more_default_footer_text_view);
            mTv.setText("暂无评论");
            clist.addFooterView(fv);
        }
    }

    /**
     * Sharing needs a login. It marks the user as sharing, writes the bundled share icon to
     * storage to get a file path, and uses "?" as the title when the book has no name.
     */
    private void doShare() {
        if (!UserManager.isLogin()) {
            Util.showToast(this, "暂未登录 无法分享");
            return;
        }
        UserManager.currentUserInfo.setShare(true);
        String imgpath = SaveResourceImgToSDCardUtil.getInstance(this)
                .saveBitmap(R.drawable.share_icon, "share_icon_nl");
        if (book == null) return;
        String title = "?";
        if (!TextUtils.isEmpty(book.getBookName()))
            title = book.getBookName();

        // The share call passes the share URL built in netdetail and the book name alongside the
        // generated content and image path.
        ShareUtil.showShare(this, ShareUtil.getShareContentForBookDetailBean(title), imgpath, false, book.getShareUrl(), book.getBookName(), false);
    }

    /**
     * 加入购物车
     */
    private void insertCart() {
        // Adds the book to the cart or removes it, using one endpoint for both. It is refused for
        // bought books, free books, or when offline or not logged in.
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }
        if (!UserManager.isLogin()) {
            Util.showToast(this, "暂未登录 无法添加");
            return;
        }
        if (isBuy) {
            Util.showToast(this, "您已经购买这本书！");
            return;
        }
        if (isFree) {
            Util.showToast(this, "0元书籍不能加入购物车");
            return;
        }
        if (book == null) return;
        String url = "http://press.example/portal/mobile-api/mobileCart/addOrDeleteCart.do?"
                + "pubId=" + bookid + "&number=1&loginName="
                + UserManager.currentUserInfo.getUserAccount()
                + "&activityId=1&siteId=" + Urls.siteId + "&token="
                + UserManager.currentUserInfo.getToken();

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        // 发送GET请求
        handler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jobj = (JSONObject) JsonParserUtil.checkError(responseInfo.result, getApplication());
                    String msg = null;
                    if (jobj != null && jobj.has("msg")) {
                        msg = jobj.getString("msg");
                        Util.showToast(BookDetailManageActivity.this, msg);
                    }
                    // Only the add-success message switches the label to remove; any other
                    // message, or a missing one, leaves the add label.
                    if ("加入成功".equals(msg)) {
                        tv_add_scart.setText("移除购物车");
                    } else {
                        tv_add_scart.setText("加入购物车");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Util.showToast(BookDetailManageActivity.this, "请求数据错误");
            }
        });
    }

    /**
     * Toggles the favourite on the server. The reply message decides the icon and adjusts the
     * cached favourite count, which goes up on success and otherwise goes down only while it is
     * above zero, so it never goes negative.
     */
    private void doCollection() {
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }
        if (!UserManager.isLogin()) {
            Util.showToast(this, "暂未登录 无法收藏");
            return;
        }
        String productId = null;
        if (book != null) {
            productId = book.getProductId();
        }
        String url = "http://press.example/portal/mobile-api/mobileMember/addCollect.do?pubId=" + bookid + "&loginName=" + UserManager.currentUserInfo.getUserAccount() + "&productId=" + productId + "&siteId=" + Urls.siteId + "&token=" + UserManager.currentUserInfo.getToken();
        LogUtil.w("收藏~~~：" + url.replace("&token=" + UserManager.currentUserInfo.getToken(), "&token=***"));

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        // 发送GET请求
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jobj = (JSONObject) JsonParserUtil.checkError(responseInfo.result, getApplication());
                    if (jobj != null) {
                        if (jobj.has("msg")) {
                            String msg = jobj.getString("msg");
                            int size = Integer.parseInt(UserManager.currentUserInfo.getCollect());
                            if ("收藏成功".equals(msg)) {
                                collection.setImageResource(R.mipmap.book_detail_collect_sel);
                                if (size >= 0) {
                                    UserManager.currentUserInfo.setCollect(String.valueOf(size + 1));
                                }
                            } else {
                                collection.setImageResource(R.mipmap.book_detail_collect_nor);
                                if (size > 0) {
                                    UserManager.currentUserInfo.setCollect(String.valueOf(size - 1));
                                }
                            }
                            // A CollectNumEvent is posted to EventBus subscribers after every
                            // reply that has a message, whichever way the toggle went.
                            EventBus.getDefault().post(new CollectNumEvent(5));
                            Util.showToast(BookDetailManageActivity.this, jobj.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Util.showToast(BookDetailManageActivity.this, "请求数据错误");
            }
        });

    }

    /**
     * 分享至书友圈
     */
    protected void shareToBookFrends() {
        // Opens the friend-circle share fragment inside KindsFragmentActivity, passing the loaded
        // book as a Parcelable; it needs the detail to have loaded.
        if (book == null) {
            Util.showToast(this, "获取图书信息失败");
            return;
        }
        Intent intent = new Intent(this, KindsFragmentActivity.class);
        intent.putExtra("fgname", "ShareToFriendCircleFragment");
        Bundle bundle = new Bundle();
        bundle.putParcelable("book", book);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Sets isTokenValid from whether checkError accepts the reply. A failed request, or a
     * JSONException, leaves the flag unchanged.
     */
    private void checkToken() {
        String url = "http://press.example/portal/mobile-api/mobileMember/checkToken.do?" + "token=" + UserManager.currentUserInfo.getToken();
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        handler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jobj = (JSONObject) JsonParserUtil.checkError(responseInfo.result, getApplication());
                    if (jobj != null) {
                        isTokenValid = true;
                    } else {
                        isTokenValid = false;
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

    /**
     * Requests the detail again only to refresh the coupons, then opens the coupon popup and
     * reloads comments. The more button is not clickable while the request is running, so repeated
     * taps cannot stack requests or popups.
     */
    private void updateSaleStatus() {
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }
        String loginName = UserManager.currentUserInfo.getUserAccount();
        if (TextUtils.isEmpty(loginName) || loginName.equals("null")) {
            loginName = "";
        }
        String token = UserManager.currentUserInfo.getToken();
        if (TextUtils.isEmpty(token) || token.equals("null")) {
            token = "";
        }
        String url = "http://press.example/portal/mobile-api/mobileBook/getBookDetail.do?pubId=" + bookid + "&loginName=" + loginName + "&siteId=" + Urls.siteId + "&token=" + token;
        LogUtil.w("==数据详情接口===" + url.replace("&token=" + token, "&token=***"));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        handler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                saleMore.setClickable(false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                saleMore.setClickable(true);
                if (arg0.result != null) {
                    try {
                        JSONObject obj = new JSONObject(arg0.result);
                        if ("1".equals(obj.getString("result"))) {
                            JSONObject data = obj.getJSONObject("data");

                            // 优惠券列表
                            if (data.has("couponList")) {
                                showSaleList(data.getJSONArray("couponList"), true);
                            }

                            saleMore.setClickable(true);
                            checkComment(book.getPubId());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                saleMore.setClickable(true);
            }
        });

    }
}
