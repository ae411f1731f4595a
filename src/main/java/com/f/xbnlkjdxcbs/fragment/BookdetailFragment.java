/*
 * Shows the detail page of one book and drives buying, shelving, trial reading, downloading, cart,
 * favorites, coupons, sharing and comments for it. onResume fetches the detail JSON and builds the
 * ShelfBook held in book. It fills the header views and sets flags such as isBuy, isFree and
 * isAddShelf, then delegateSet ties any running download to this fragment's
 * DownloadRequestCallBack. Clicks go through onClick to methods that read those flags, call the
 * server and update the local xUtils database and DownloadManager. Download progress comes back
 * through DownloadRequestCallBack into refreshBtn or refreshTryBtn, which relabel the buttons,
 * while comments load separately into the ListView under a header that carries the book info.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.BookDetailActivity;
import com.f.xbnlkjdxcbs.activity.CommitOrderActivity;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.activity.ShoppingCarActivity;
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
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.fragment.tab.BookStoreFragment;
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
 * Acts as the add-comment delegate of BookCommentFragment, so upData is called back after a
 * comment is posted. It is also the single click listener for every view wired in initUI,
 * dispatched by view id in onClick.
 */
public class BookdetailFragment extends FragmentBase implements
        BookCommentFragment.AddBookCommentDelegate, View.OnClickListener {
    /**
     * Publication id of the shown book. It is read once in onCreate and used by the detail,
     * purchase, cart, favorite and comment-fragment requests, so showing another book needs a new
     * fragment instance.
     */
    private String bookid;
    /**
     * xUtils database opened in initUI. It holds the ShelfBook, RelationTable and IndexBook rows
     * that insertBook writes and deleteTryReadDB removes.
     */
    private DbUtils db;
    private ImageView image, share;
    private TextView bookname, highprice, memberprice, booksize, author, point;
    private View rootView, headerview, fv;
    private Context context;
    private ListView clist;
    private BookDetailAdapter adapter;
    /**
     * handler holds whichever of the detail, purchase, cart, coupon or token requests was started
     * last, so onDestroyView can cancel only that one. commentHandler tracks the latest comment
     * request.
     */
    private HttpHandler<String> handler, commentHandler;
    /**
     * Per-book state flags, filled from the detail response in netdetail and changed by the
     * purchase and shelf callbacks; button labels and click paths are chosen from them.
     * isTokenValid starts true and only checkToken changes it. While it is false, resuming a
     * failed or cancelled download shows a re-login toast instead.
     */
    private boolean isBuy, isTryRead, isDownLoad, isAddShelf, isFree, isTokenValid = true;
    /**
     * Built fresh on every successful detail response and null before the first one, which is why
     * click handlers and delegateSet return early on null.
     */
    private ShelfBook book;
    private TextView tv_try, tv_add_scart, tv_buy, tv_comment;
    /**
     * Trial download URL from the detail response. delegateSet compares a running download's URL
     * with it to tell trial downloads from full ones, and the trial download in addShelfPost
     * starts from it.
     */
    private String bookFreeDownLoadPath;
    /**
     * Shared download manager from DownloadService. Download records are looked up by resource id
     * and carry the HttpHandler whose callback delegateSet swaps.
     */
    private DownloadManager downloadManager;
    /**
     * Sent as the shelf request's type: "1" asks for the trial copy and is also stored as the book
     * type of trial books, while "2" asks for the purchased copy.
     */
    private static final String BOOK_TYPE_TRY = "1";
    private static final String BOOK_TYPE_BUY = "2";
    /**
     * isFavorite picks the collection icon; isCart picks whether the cart button offers add or
     * remove.
     */
    private boolean isFavorite, isCart;
    private ImageButton back, shoppingcart, scart;
    private ImageView collection;
    private RatingBar rating;
    private RecyclerView rcv;
    private RecyclerView saleListView;
    private RelativeLayout saleMore, saleLayout;
    private SaleRcyAdapter saleRcyAdapter;
    private ExpandableTextView etv, etv1;
    /**
     * Related books from the last detail response. The gallery click listener reads it by position
     * at click time, so it must stay in step with the adapter built from it.
     */
    private List<Relative> likes;
    /**
     * Coupons parsed by showSaleList. The same list instance goes to SaleRcyAdapter and SaleWidow,
     * and onClick reads its size to decide whether there is anything to claim.
     */
    private List<SaleModel> saleList = new ArrayList<SaleModel>();
    /**
     * Comment models shown by the list adapter. commentlist refills this same instance in place,
     * so the adapter built in initData keeps seeing it.
     */
    private List<BookCommentModel> list = new ArrayList<BookCommentModel>();
    private SaleWidow saleWidow;
    /**
     * Read from a boolean resource in onCreate. When false, the share icon is hidden and gets no
     * click listener.
     */
    private boolean isHaveShare;

    /**
     * Resolves the book id before any view work. Arguments win, which is how related-book
     * navigation passes it; otherwise the hosting activity's intent extra with the same "bookid"
     * key is used. context is cached here for callbacks that fire after a request returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        isHaveShare = getResources().getBoolean(R.bool.is_have_share);
        if (getArguments() != null) {
            bookid = getArguments().getString("bookid");
        } else {
            bookid = getActivity().getIntent().getStringExtra("bookid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.book_detail, container, false);
        // The header is inflated with no parent and is only attached when initUI adds it to the
        // comment ListView, so the book info scrolls together with the comments.
        headerview = inflater.inflate(R.layout.book_detail_header, null);
        // initUI must run first: it finds clist, which initData then gives its adapter. The
        // ShareUtil listener sends the share sheet's share-to-friends action back to
        // shareToBookFrends for this book.
        initUI();
        initData();
        ShareUtil.setListener(new ShareUtil.ShareToFListener() {
            @Override
            public void sharetoF() {
                shareToBookFrends();
            }
        });
        return rootView;
    }

    /**
     * Links this page to any download the DownloadManager holds for the book's resource id, then
     * relabels the matching button. A ManagerCallBack with no base callback, or with one from a
     * bookshelf grid or list adapter, gets this fragment's DownloadRequestCallBack instead, so
     * later progress updates these buttons. That callback's trial flag is set when the download
     * URL equals the trial URL.
     */
    private void delegateSet() {
        if (book == null) {
            return;
        }
        book.setDownloadinfo(downloadManager.getdDownloadInfo(book
                .getResourceId()));
        // Stays empty when no download exists. An empty string never equals a non-empty trial URL,
        // so that case falls to refreshBtn below.
        String bookDownLoad = "";
        if (book.getDownloadinfo() != null) {
            DownloadInfo info = book.getDownloadinfo();
            HttpHandler<File> handler = info.getHandler();
            bookDownLoad = info.getDownloadUrl();
            if (handler != null) {
                RequestCallBack<File> callBack = handler.getRequestCallBack();
                if (callBack instanceof DownloadManager.ManagerCallBack) {
                    DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                    if (managerCallBack.getBaseCallBack() == null
                            || managerCallBack.getBaseCallBack() instanceof BookShelfGridAdapter.DownloadRequestCallBackGird
                            || managerCallBack.getBaseCallBack() instanceof BookShelfListAdapter.DownloadRequestCallBackList) {
                        managerCallBack
                                .setBaseCallBack(new DownloadRequestCallBack(
                                        bookDownLoad
                                                .equals(bookFreeDownLoadPath)));
                    }
                }
            }
        }

        // refreshTryBtn runs only when the book is not on the shelf, a trial URL exists and the
        // current download is that trial URL. For example, a shelved book or one downloading its
        // full file goes to refreshBtn.
        if (isAddShelf || TextUtils.isEmpty(bookFreeDownLoadPath)
                || !bookDownLoad.equals(bookFreeDownLoadPath)) {
            refreshBtn();
        } else {
            refreshTryBtn();
        }
    }

    private void initData() {
        // Binds the comment adapter to the shared list, which starts empty and is filled by
        // commentlist when comments arrive.
        adapter = new BookDetailAdapter(context, list);
        clist.setAdapter(adapter);
    }

    /**
     * Re-fetches the book details on every resume, so changes made on other screens, such as a
     * purchase or a cart edit, show when returning.
     */
    @Override
    public void onResume() {
        super.onResume();
        netdetail();
        if (UserManager.isLogin()) {
            // This comment request uses the book from the previous response and needs a non-empty
            // publication id. On the first resume book is still null, so only the comment request
            // at the end of netdetail runs.
            if (book != null && !"".equals(book.getPubId())) {
                checkComment(book.getPubId());
            }
        }

    }

    /**
     * Registers for EventBus, opens the database and download manager, then finds and wires the
     * views; rootView and headerview must already be inflated. The isRegistered guard keeps a
     * repeated onCreateView from registering twice, and onDestroyView unregisters.
     */
    private void initUI() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        db = DbUtils.create(context);
        downloadManager = DownloadService
                .getDownloadManager(context);
        clist = (ListView) rootView.findViewById(R.id.comment_list);
        clist.setFooterDividersEnabled(false);
        back = (ImageButton) rootView.findViewById(R.id.back);
        shoppingcart = (ImageButton) rootView.findViewById(R.id.buy);
        shoppingcart.setOnClickListener(this);
        image = (ImageView) headerview.findViewById(R.id.image);
        bookname = (TextView) headerview.findViewById(R.id.bookname);
        highprice = (TextView) headerview.findViewById(R.id.highprice);
        memberprice = (TextView) headerview.findViewById(R.id.member1price);
        booksize = (TextView) headerview.findViewById(R.id.booksize);
        author = (TextView) headerview.findViewById(R.id.author);
        point = (TextView) headerview.findViewById(R.id.tv_point);
        collection = (ImageView) rootView.findViewById(R.id.collection);
        share = (ImageView) rootView.findViewById(R.id.share);
        scart = (ImageButton) headerview.findViewById(R.id.scart);
        rating = (RatingBar) headerview.findViewById(R.id.ratingBar);
        etv = (ExpandableTextView) headerview.findViewById(R.id.expand_text_view1);
        etv1 = (ExpandableTextView) headerview.findViewById(R.id.expand_text_view2);
        saleMore = (RelativeLayout) headerview.findViewById(R.id.sale_more);
        saleLayout = (RelativeLayout) headerview.findViewById(R.id.sale_layout);
        // Sharing is offered only when the resource flag allows it; otherwise the icon is hidden
        // and never clickable.
        if (isHaveShare){
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(this);

        }else {
            share.setVisibility(View.GONE);
        }

        // Added before initData sets the adapter, the order that older ListView versions require
        // for header views.
        clist.addHeaderView(headerview);
        collection.setOnClickListener(this);
        scart.setOnClickListener(this);
        back.setOnClickListener(this);
        saleMore.setOnClickListener(this);
        tv_try = (TextView) rootView.findViewById(R.id.tv_try);
        tv_add_scart = (TextView) rootView.findViewById(R.id.tv_add_to_shop);
        tv_buy = (TextView) rootView.findViewById(R.id.tv_buy);
        tv_comment = (TextView) headerview.findViewById(R.id.btn_comment);
        tv_comment.setOnClickListener(this);
        tv_try.setOnClickListener(this);
        tv_add_scart.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        rcv = (RecyclerView) headerview.findViewById(R.id.id_recyclerview_horizontal);
        saleListView = (RecyclerView) headerview.findViewById(R.id.sale_rec);
        // Both recycler views scroll sideways: rcv shows related books and saleListView shows
        // coupons. Each needs its own layout manager instance.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcv.setLayoutManager(linearLayoutManager);
        LinearLayoutManager viewpagerLlm = new LinearLayoutManager(context);
        viewpagerLlm.setOrientation(LinearLayoutManager.HORIZONTAL);
        saleListView.setLayoutManager(viewpagerLlm);
        // The coupon strip is shown only when isHaveCoupon is set.
        if (isHaveCoupon) {
            saleLayout.setVisibility(View.VISIBLE);
        } else {
            saleLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Handles the main button by state. Bought and on the shelf means download or read. Bought but
     * not shelved, or free, means adding to the shelf as a purchased copy. Otherwise addShelf
     * opens the paid order flow. The labels set by netdetail and refreshBtn match these branches.
     */
    private void btnreadClick() {
        if (book == null)
            return;
        if (isBuy) {
            if (isAddShelf) {
                // A blank download path, or one containing the text "null" from a JSON null, means
                // there is no file to fetch.
                if (TextUtils.isEmpty(book.getDownloadPath()) || book.getDownloadPath().contains("null")) {
                    Util.showToast(getActivity(), "暂时不能下载");
                    return;
                }
                if (book.getBookFileType().equals("")) {
                    tv_buy.setText("下载失败");
                    return;
                }
                if (book == null)
                    return;
                // isDownLoad comes from the server's isDownload value, which netdetail keeps only
                // when download info exists. The local path is rebuilt from the resource id and
                // the full file type before reading.
                if (isDownLoad) {
                    // 如果已经下载了
                    book.setBookLocalPath(FileSystem.sharedInstance()
                            .getBookDownloadPath(book.getResourceId(),
                                    book.getBookFileType()));
                    ReadingHelper readerHepler = new ReadingHelper(getActivity());
                    findDBBookProgress();
                    readerHepler.startReading(book);
                } else {
                    // No download record yet: start one for the full file with a non-trial
                    // callback, so progress updates the buy button.
                    DownloadInfo downloadinfo = book.getDownloadinfo();
                    if (downloadinfo == null) {
                        // 开始下载
                        try {
                            DownloadRequestCallBack callBack = new DownloadRequestCallBack(
                                    false);
                            downloadManager.addNewDownload(
                                    book.getDownloadPath(), book,
                                    book.getBookLocalPath(), true, false, callBack);

                        } catch (DbException e) {
                            e.printStackTrace();
                            Util.showToast(getActivity(), "下载失败");
                        }

                    } else {
                        // Tapping while a download runs pauses it, tapping after a failure or
                        // cancel resumes it, and tapping after success opens the reader. One
                        // button thus acts as start, pause, resume and read.
                        HttpHandler.State state = downloadinfo.getState();
                        switch (state) {
                            case WAITING:
                            case STARTED:
                            case LOADING:
                                try {
                                    downloadManager.stopDownload(downloadinfo);
                                } catch (DbException e) {
                                    LogUtils.e(e.getMessage(), e);
                                }
                                break;
                            case CANCELLED:
                            case FAILURE:
                                //如果token无效，提醒用户重新登录
                                if (isTokenValid){
                                    try {
                                        DownloadRequestCallBack callBack = new DownloadRequestCallBack(
                                                false);
                                        downloadManager.resumeDownload(downloadinfo,
                                                callBack);
                                    } catch (DbException e) {
                                        LogUtils.e(e.getMessage(), e);
                                    }
                                }else {
                                    Util.showToast(getActivity(),"登录失效，请重新登录");
                                }
                                break;
                            case SUCCESS: {
                                ReadingHelper readerHepler = new ReadingHelper(
                                        getActivity());
                                findDBBookProgress();
                                readerHepler.startReading(book);
                            }
                            break;
                        }
                    }
                }

            } else {
                // Bought but not on the shelf yet: the shelf request with type "2" adds the
                // purchased copy.
                addShelfPost(BOOK_TYPE_BUY);// 将书籍加入书架
            }
        } else {
            // Free books go straight to the shelf as purchased copies; paid ones go through
            // addShelf, which leads to the order screen.
            if (isFree) {
                addShelfPost(BOOK_TYPE_BUY);
            } else {
                addShelf();
            }
        }
    }

    /**
     * Handles the trial button: it reads the trial if it is downloaded, and otherwise creates or
     * resumes the trial download. The local path here uses the trial file type, so it differs from
     * the full book's path.
     */
    private void tryReadClick() {
        if (book == null)
            return;
        if (TextUtils.isEmpty(book.getFreeLoadPath()) || book.getFreeLoadPath().contains("null")) {
            Util.showToast(getActivity(), "暂时不能下载");
            return;
        }
        // An empty trial file type means no trial exists, so the button is greyed out and disabled
        // instead of acting.
        if (book.getFreeBookFileType().equals("")) {
            tv_try.setText("免费试读");
            tv_try.setEnabled(false);
            tv_try.setTextColor(getResources().getColor(R.color.r_gray));
            return;
        }
        if (isDownLoad) {
            // 如果已经下载了
            book.setBookLocalPath(FileSystem.sharedInstance()
                    .getBookDownloadPath(book.getResourceId(),
                            book.getFreeBookFileType()));
            ReadingHelper readerHepler = new ReadingHelper(getActivity());
            findDBBookProgress();
            readerHepler.startReading(book);
        } else {
            DownloadInfo downloadinfo = book.getDownloadinfo();
            // Set before branching so that a resume or read below, and the trial branch of
            // addShelfPost, all use the trial file path.
            book.setBookLocalPath(FileSystem.sharedInstance()
                    .getBookDownloadPath(book.getResourceId(),
                            book.getFreeBookFileType()));
            LogUtil.w("tryReadClick: ------" + book.getBookLocalPath());

            // With no record, the trial goes through the shelf request with type "1", whose
            // success callback starts the trial download.
            if (downloadinfo == null) {
                addShelfPost(BOOK_TYPE_TRY); //做下载处理
            } else {
                HttpHandler.State state = downloadinfo.getState();
                // Unlike the buy button, every unfinished state here, running ones included,
                // resumes with a trial callback instead of pausing.
                switch (state) {
                    case WAITING:
                    case STARTED:
                    case LOADING:
                    case CANCELLED:
                    case FAILURE:
                        //如果token无效，提醒用户重新登录
                        if (isTokenValid){
                            try {
                                DownloadRequestCallBack callBack = new DownloadRequestCallBack(
                                        true);
                                downloadManager.resumeDownload(downloadinfo, callBack);
                            } catch (DbException e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                        }else {
                            Util.showToast(getActivity(),"登录失效，请重新登录");
                        }
                        break;
                    case SUCCESS:
                        ReadingHelper readerHepler = new ReadingHelper(
                                getActivity());
                        findDBBookProgress();
                        readerHepler.startReading(book);
                        break;
                }
            }
        }
    }

    /**
     * Posts the shelf request with type "1" for the trial copy or "2" for the purchased copy; it
     * needs network, a logged-in user and a loaded book. On success it updates flags and labels
     * and, for type "1", starts the trial download. For both types it writes the book to the local
     * database through insertBook.
     */
    private void addShelfPost(final String type) {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }

        if (!UserManager.isLogin()) {
            Util.showToast(getActivity(), "暂未登录 无法添加");
            return;
        }
        if (book == null)
            return;
        // The body carries the account, the book id as pubId, the requested type, the site id and
        // the session token.
        RequestParams params = new RequestParams();
        params.addBodyParameter("loginName", UserManager.currentUserInfo.getUserAccount());
        params.addBodyParameter("pubId", book.getBookId());
        params.addBodyParameter("type", type);
        params.addBodyParameter("siteId", Urls.siteId);
        params.addBodyParameter("token", UserManager.currentUserInfo.getToken());
        HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of zero stops xUtils from answering from its HTTP cache, so every call
        // reaches the server; the other requests here set the same.
        httpUtils.configCurrentHttpCacheExpiry(0L);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://bookstore.example/portal/mobile-api/mobileMember/addBookShelf.do?", params,
                new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Util.showToast(context, "请求数据错误");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {

                try {
                    // A null result from JsonParserUtil.check skips every local change, leaving
                    // flags, labels and database as they were.
                    JSONObject jsonObject = (JSONObject) JsonParserUtil.check(responseinfo.result, getActivity());
                    if (jsonObject != null) {
                        // A purchased copy turns the buy button into a download button and unhides
                        // the comment button. The book is marked non-trial so the shelf row saved
                        // below records it that way.
                        if (type.equals(BOOK_TYPE_BUY)) {
                            isBuy = true;
                            Util.showToast(context, "加入书架成功");
                            isAddShelf = true;
                            tv_buy.setText("下载书籍");
                            book.setTrial(false);
                            if (isAddShelf) {
                                tv_comment.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Trial: the book is marked trial with book type "1", and the download
                            // of bookFreeDownLoadPath starts with a trial callback, so progress
                            // shows on the try button.
                            book.setTrial(true);
                            book.setBookLocalPath(FileSystem.sharedInstance()
                                    .getBookDownloadPath(book.getResourceId(),
                                            book.getFreeBookFileType()));
                            book.setBookType(BOOK_TYPE_TRY);
                            tv_comment.setVisibility(View.VISIBLE);
                            try {
                                DownloadRequestCallBack callBack = new DownloadRequestCallBack(
                                        true);
                                downloadManager.addNewDownload(
                                        bookFreeDownLoadPath, book,
                                        book.getBookLocalPath(), true, false, callBack);

                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs after the trial fields are set, so insertBook stores them in the
                        // new RelationTable row.
                        insertBook();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When a BookBuyMessage is posted, the path switches to the user download location for the
     * full file type. deleteTryReadDB then removes the trial leftovers and the buy button is
     * relabeled. book must already be loaded, since every step reads it.
     */
    @Subscribe
    public void onEventMainThread(BookBuyMessage msg) {
        book.setBookLocalPath(FileSystem.sharedInstance()
                .getUserBookDownloadPath(book.getResourceId(),
                        book.getBookFileType()));
        deleteTryReadDB();
        refreshBtn();
    }

    /**
     * Stores the current book in the local shelf tables once. If a ShelfBook row with the same
     * resource id exists, nothing is written, the RelationTable row included. Otherwise the book
     * is saved, plus a per-user RelationTable row with chapter, page, progress and total pages at
     * zero unless one exists for this user and resource. Database errors are only printed.
     */
    private void insertBook() {
        try {
            ShelfBook t = db.findFirst(Selector.from(ShelfBook.class).where(
                    "resourceId", "=", book.getResourceId()));
            if (t != null) {
                return;
            }
            if (book != null) {
                db.saveBindingId(book);
                RelationTable ta = db.findFirst(Selector.from(
                        RelationTable.class)
                        .where("userId", "=",
                                UserManager.currentUserInfo.getUserId())
                        .and("resourceId", "=", book.getResourceId()));
                if (ta == null) {
                    ta = new RelationTable();
                    ta.setResourceId(book.getResourceId());
                    ta.setBookType(book.getBookType());
                    ta.setType(book.getType());
                    ta.setIsTrial(book.isTrial());
                    ta.setUserId(UserManager.currentUserInfo.getUserId());
                    ta.setReadingChapter(0);
                    ta.setReadingCurrentPage(0);
                    ta.setReadingProgress(0);
                    ta.setReadingTotalPage(0);
                    db.saveBindingId(ta);
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Paid-book path from the buy button. Free books are bought directly through buyBook; others
     * become a one-item order handed to CommitOrderActivity with the member price as the total.
     */
    private void addShelf() {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        if (!UserManager.isLogin()) {
            Util.showToast(getActivity(), "暂未登录 无法添加");
            return;
        }

        if (isFree) {
            buyBook(isFree);
        } else {
            // The order holds one ShoppingEntity built from the loaded book. Because ArrayList
            // implements Serializable, the list is put as a Serializable extra.
            ArrayList<ShoppingEntity> order = new ArrayList<>();
            ShoppingEntity shoppingEntity = new ShoppingEntity();
            shoppingEntity.setReleaselibID(book.getBookId());
            shoppingEntity.setResourceName(book.getResourceName());
            shoppingEntity.setMemberprice(book.getBookMemberprice());
            shoppingEntity.setBookName(book.getBookName());
            shoppingEntity.setBookAuthor(book.getBookAuthor());
            shoppingEntity.setBookCoverPath(book.getBookCoverPath());
            shoppingEntity.setClassifyId(book.getClassifyId());
            shoppingEntity.setDescribe(book.getBookAbstract());
            order.add(shoppingEntity);
            Intent intent = new Intent(getActivity(), CommitOrderActivity.class);
            intent.putExtra("list", order);
            // The price extra is the member price parsed as a double, so "12.50" gives 12.5. A
            // non-numeric price string would throw NumberFormatException here.
            intent.putExtra("price", Double.parseDouble(book.getBookMemberprice()));
            intent.putExtra("allId", book.getBookId());
            startActivity(intent);
        }

    }

    /**
     * Buys the book with a GET that carries account, book id, token and member price; for paid
     * books it first checks locally that the balance covers the price. On success the book is
     * recorded locally and switched from trial to purchased, and trial files and rows are cleared.
     * The cached balance and book count are updated and the buttons move to the download state.
     */
    private void buyBook(final boolean isFree) {
        if (!isFree) {
            //非免费，判断余额
            Double userBalance = Double.parseDouble(UserManager.currentUserInfo.getBalance());
            Double currentBookMemberPrice = Double.parseDouble(book.getBookMemberprice());
            // Both values are parsed from strings. For example, balance "5.00" and price "6.00"
            // give 5.0 < 6.0, so the purchase stops here with a low-balance toast.
            if (userBalance < currentBookMemberPrice) {
                Util.showToast(context, "虚拟币余额不足");
                return;
            }
        }
        String url = "http://bookstore.example/portal/mobile-api/mobileBook/buyBook.do?" + "siteId=" + Urls.siteId + "&loginName="
                + UserManager.currentUserInfo.getUserAccount() + "&pubIds=" + bookid
                + "&token=" + UserManager.currentUserInfo.getToken() + "&couponsId=&price=" + book.getBookMemberprice();
        // The token is masked before logging: the regex replaces everything after token= up to the
        // next & with ***.
        LogUtil.w("===购买图书===" + url.replaceAll("token=[^&]*", "token=***"));
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        // The purchase request allows 30 seconds for both connecting and reading the socket.
        http.configTimeout(30000);
        http.configSoTimeout(30000);
        handler = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgress("加载中...");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        closeProgress();
                        Util.showToast(context, "请求数据错误");

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseinfo) {
                        LogUtil.w("onSuccess: -------购买成功");
                        try {
                            JSONObject jsonObject = (JSONObject) JsonParserUtil
                                    .checkError(responseinfo.result,
                                            getActivity());
                            // Closes the progress dialog opened in onStart; the failure callback
                            // closes it too.
                            closeProgress();
                            if (jsonObject != null) {
                                insertBook();
                                book.setTrial(false);
                                isAddShelf = true;
                                isTryRead = false;
                                isDownLoad = false;
                                isBuy = true;
                                // The path moves to the user download location for the full file
                                // type before deleteTryReadDB, which deletes the file at whatever
                                // path book holds.
                                book.setBookLocalPath(FileSystem.sharedInstance().getUserBookDownloadPath(book.getResourceId(), book.getBookFileType()));
                                LogUtil.w("onSuccess: -----删除图书准备");
                                deleteTryReadDB();

                                // Free books only get a confirmation. For paid ones the server
                                // message is shown and the cached balance is reduced locally:
                                // "10.00" minus "3.50" is 6.5, formatted with "#.00" as "6.50",
                                // while a result below one loses its leading zero, so 0.5 becomes
                                // ".50".
                                if (isFree) {
                                    Util.showToast(context, "加入书架成功");
                                } else {
                                    String msg = jsonObject.getString("msg");
                                    Util.showToast(context, msg);
                                    String b = UserManager.currentUserInfo.getBalance();
                                    double bb = Double.valueOf(b);
                                    double bookMemberprice = Double.valueOf(book.getBookMemberprice());
                                    DecimalFormat df = new DecimalFormat("#.00");
                                    UserManager.currentUserInfo.setBalance(df.format(bb - bookMemberprice));
                                }
                                // The local count of the user's books goes up by one when the
                                // stored count is zero or more; a negative count is left as it is.
                                int num = Integer.parseInt(UserManager.currentUserInfo.getBookNum());
                                if (num > 0 || num == 0) {
                                    UserManager.currentUserInfo.setBookNum(String.valueOf(num + 1));
                                }
                                // The trial and cart buttons are greyed out and disabled, since
                                // neither applies to an owned book.
                                tv_buy.setText("下载书籍");
                                tv_comment.setVisibility(View.VISIBLE);
                                tv_try.setEnabled(false);
                                tv_add_scart.setEnabled(false);
                                tv_try.setTextColor(getResources().getColor(R.color.r_gray));
                                tv_add_scart.setTextColor(getResources().getColor(R.color.r_gray));
                            } else {
                                String errorMsg = JsonParser.errorMsg;
                                Util.showToast(context, errorMsg);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Removes the local copy and all local records for the book: the file at its current local
     * path, its DownloadManager entry, this user's RelationTable row, and the IndexBook and
     * ShelfBook rows for its resource id. Only that one file is deleted, so callers set
     * bookLocalPath first.
     */
    private void deleteTryReadDB() {
        File file = new File(book.getBookLocalPath());
        if (file.exists()) { // 如果文件存在，删除它。
            file.delete();
        }

        DownloadInfo downloadInfo = book.getDownloadinfo();
        // The download info reference is cleared only after removeDownload succeeds, so a failed
        // removal leaves it on the book.
        if (downloadInfo != null) {
            try {
                downloadManager.removeDownload(downloadInfo);
                book.setDownloadinfo(null);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        // The three deletes share one try block, so an exception in one skips the ones after it.
        try {
            db.delete(
                    RelationTable.class,
                    WhereBuilder
                            .b("userId", "=",
                                    UserManager.currentUserInfo.getUserId())
                            .and("resourceId", "=", book.getResourceId()));
            // 删掉索引表
            db.delete(IndexBook.class,
                    WhereBuilder.b("resourceId", "=", book.getResourceId()));
            // 删掉 书籍
            db.delete(ShelfBook.class,
                    WhereBuilder.b("resourceId", "=", book.getResourceId()));

        } catch (DbException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Loads the detail for bookid and rebuilds the page from it. It creates a new ShelfBook, fills
     * the header, derives the state flags, labels the buttons and drops stale download records,
     * then hooks running downloads through delegateSet. Last it shows related books and coupons
     * and asks for comments. A result other than "1" leaves the page unchanged.
     */
    private void netdetail() {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(context, "网络不可用");
            return;
        }

        // A missing account or token, or the text "null", is replaced with an empty string, so a
        // guest request sends empty loginName and token values instead of the word null.
        String userAccount = UserManager.currentUserInfo.getUserAccount();
        if (TextUtils.isEmpty(userAccount) || userAccount.equals("null")) {
            userAccount = "";
        }

        String token = UserManager.currentUserInfo.getToken();
        if (TextUtils.isEmpty(token) || token.equals("null")) {
            token = "";
        }

        String url = "http://bookstore.example/portal/mobile-api/mobileBook/getBookDetail.do" + "?pubId=" + bookid + "&loginName="
                + userAccount + "&siteId=" + Urls.siteId + "&token=" + token;
        LogUtil.w("==数据详情接口===" + url.replaceAll("token=[^&]*", "token=***"));
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);

        // The handler is kept so onDestroyView can cancel the request if the view goes away first.
        handler = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgress("加载中...");
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        closeProgress();
                        Util.showToast(context, "数据加载错误");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        String json = info.result;
                        if (json != null) {
                            try {
                                JSONObject obj = new JSONObject(json);
                                String result = obj.getString("result");
                                if ("1".equals(result)) {
                                    JSONObject jo = obj.getJSONObject("data");
                                    // A new ShelfBook replaces the previous one, so download info
                                    // attached earlier is gone until delegateSet attaches it again
                                    // below.
                                    book = new ShelfBook();
                                    book.setBookId(jo.getString("pubId"));
                                    // Prices arrive as numbers and are stored as strings through
                                    // Util.formatNumber; isFree is later decided by comparing the
                                    // formatted member price with "0.00".
                                    book.setBookPrice(Util.formatNumber(jo
                                            .getDouble("productPrice") + ""));
                                    book.setResourceName(jo.getString("resourceName"));
                                    book.setClassifyId(jo.getString("classifyId"));
                                    book.setBookMemberprice(Util.formatNumber(jo
                                            .getDouble("memberPrice") + ""));
                                    book.setBookName(jo.getString("productName"));
                                    book.setBookFileType(jo.getString("bookType"));
                                    book.setFreeBookFileType(jo.getString("freeBookType"));
                                    book.setResourceId(jo.getString("resourceId"));
                                    book.setBookSize(jo.getString("bookSize"));
                                    book.setBookAuthor(jo.getString("author"));
                                    book.setDownloadPath(jo.getString("bookDownLoadPath"));
                                    bookFreeDownLoadPath = jo.getString("bookFreeDownLoadPath");
                                    book.setBookCoverPath(jo.getString("midPic"));
                                    book.setFreeLoadPath(bookFreeDownLoadPath);
                                    // The share link is the server's shareUrl with the book id
                                    // appended when one is sent; otherwise a fixed detail-page
                                    // address with the id as pubId is used.
                                    if (jo.has("shareUrl")) {
                                        book.setShareUrl(jo.getString("shareUrl") + book.getBookId());
                                    } else {
                                        book.setShareUrl("http://bookstore.example/portal/sites/site-111/pages/bookdetail.html?app=1&pubId=" + book.getBookId());
                                    }
                                    LogUtil.w("onSuccess: =====" + book.getShareUrl());
                                    book.setLocal(false);
                                    book.setPubId(jo.getString("pubId"));
                                    book.setColId(jo.getString("colId"));
                                    book.setProductId(jo.getString("productId"));
                                    // A JSON null star value comes back from getString as the text
                                    // "null" and is stored as "0", so Float.valueOf below does not
                                    // fail.
                                    if (jo.getString("starNum").equals("null")) {
                                        book.setStar("0");
                                    } else {
                                        book.setStar(jo.getString("starNum"));
                                    }
                                    if (adapter != null) {
                                        adapter.setBookBookInfo(book.getBookCoverPath(),
                                                book.getBookName(), book.getBookAuthor());
                                    }


                                    rating.setRating(Float.valueOf(book.getStar()));


                                    // 图书简介
                                    book.setBookAbstract(jo.getString("bookAbstract"));
                                    // The score label is twice the star count, rounded half-up to
                                    // one decimal. For example, star "3.5" gives 7.0, shown as
                                    // "7.0分", and "4" gives "8.0分".
                                    BigDecimal b = new BigDecimal(Float.valueOf(book.getStar()) * 2).setScale(1, BigDecimal.ROUND_HALF_UP);
                                    point.setText(b + "分");
                                    bookname.setText(book.getBookName());
                                    // The list price is shown struck through next to the member
                                    // price.
                                    highprice.getPaint()
                                            .setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                    highprice.setText(book.getBookPrice() + "虚拟币");
                                    memberprice.setText(book
                                            .getBookMemberprice() + "虚拟币");
                                    Glide.with(getActivity()) //当前环境
                                            .load(Util.getImgUrl(book.getBookCoverPath())) //图片地址
                                            .error(R.mipmap.book_no_img)
                                            .crossFade() //渐入动画
                                            .into(image); //图片显示容器

                                    String auhtor = book.getBookAuthor();
                                    if (TextUtils.isEmpty(book.getBookAuthor())) {
                                        auhtor = "暂无";
                                    }
                                    author.setText("作者：" + auhtor);
                                    booksize.setText(setBookSize(book
                                            .getBookSize())
                                            + "M");
                                    // A null brief arrives as "null" and is shown as empty. The
                                    // brief is HTML, parsed in legacy mode on API 24 and later,
                                    // where the one-argument fromHtml is deprecated.
                                    String text = jo.getString("bookBrief");
                                    if (TextUtils.isEmpty(text) || text.equals("null")) {
                                        text = "";
                                    }
                                    Spanned sp;
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        sp = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
                                    } else {
                                        sp = Html.fromHtml(text);
                                    }

                                    etv.setText(sp);

                                    // 是否已下载
                                    if (jo.getString("isDownload").equals("1")) {
                                        // The server's "1" is kept only when the book carries
                                        // download info; otherwise "0" is stored, so isDownLoad
                                        // below depends on a local download record.
                                        if (book.getDownloadinfo() == null) {
                                            book.setIsDownload("0");
                                        } else {
                                            book.setIsDownload(jo
                                                    .getString("isDownload"));
                                        }
                                    } else {
                                        book.setIsDownload(jo
                                                .getString("isDownload"));
                                    }
                                    isDownLoad = "1".equals(book
                                            .getIsDownload()) ? true : false;
                                    // 是否是免费图书
                                    isFree = "0.00"
                                            .equals(Util.formatNumber(book
                                                    .getBookMemberprice()));


                                    // isFree above is true only when the formatted member price is
                                    // exactly "0.00". Each server flag here is true only for the
                                    // string "1"; any other value, "null" included, counts as
                                    // false.
                                    isAddShelf = "1".equals(jo.getString("isAddShelf"));
                                    isFavorite = "1".equals(jo.getString("isCollect"));
                                    isCart = "1".equals(jo.getString("isCart"));
                                    isBuy = "1".equals(jo.getString("isBuy"));
                                    LogUtil.w("onSuccess: ===isFree===" + isFree + "===isAddShelf==="
                                            + isAddShelf + "===isDownLoad===" + isDownLoad
                                            + "===isBuy===" + isBuy);
                                    // Free book: trial and cart do not apply, so both are greyed
                                    // out. The main button reads, downloads or offers a free get
                                    // depending on shelf and download state, and the comment
                                    // button appears once the book is shelved.
                                    if (isFree) {
                                        tv_try.setEnabled(false);
                                        tv_try.setTextColor(getResources().getColor(R.color.r_gray));
                                        tv_add_scart.setTextColor(getResources()
                                                .getColor(R.color.r_gray));
                                        tv_add_scart.setEnabled(false);
                                        if (isAddShelf) {
                                            if (isDownLoad) {
                                                tv_buy.setText("阅读图书");
                                            } else {
                                                tv_buy.setText("下载图书");
                                            }
                                            tv_comment.setVisibility(View.VISIBLE);
                                        } else {
                                            tv_buy.setText("免费获取");
                                        }

                                    } else {
                                        // Bought: same layout as a free book, except that an
                                        // unshelved book offers add to shelf. Not bought: the main
                                        // button buys, the cart button shows add or remove from
                                        // isCart, and the try button offers the trial.
                                        if (isBuy) {
                                            tv_try.setEnabled(false);
                                            tv_try.setTextColor(getResources().getColor(R.color.r_gray));
                                            tv_add_scart.setTextColor(getResources().getColor(R.color.r_gray));
                                            tv_add_scart.setEnabled(false);
                                            if (isAddShelf) {
                                                if (isDownLoad) {
                                                    tv_buy.setText("阅读图书");
                                                } else {
                                                    tv_buy.setText("下载图书");
                                                }
                                                tv_comment.setVisibility(View.VISIBLE);
                                            } else {
                                                tv_buy.setText("加入书架");
                                            }
                                        } else {
                                            tv_buy.setText("购买");
                                            if (isCart) {
                                                tv_add_scart.setText("移除购物车");
                                            } else {
                                                tv_add_scart.setText("加入购物车");
                                            }
                                            tv_try.setText("免费试读");
                                        }
                                    }
                                    // Whichever branch ran above, a book with no trial file type
                                    // ends with a disabled, grey trial button.
                                    if (book.getFreeBookFileType().equals("")) {
                                        tv_try.setText("免费试读");
                                        tv_try.setEnabled(false);
                                        tv_try.setTextColor(getResources().getColor(R.color.r_gray));
                                    }
                                    // A downloaded book shows the comment button even when it is
                                    // not flagged as shelved.
                                    if (isDownLoad) {
                                        tv_comment.setVisibility(View.VISIBLE);
                                    }


                                    // The expected local file path is built from the resource id
                                    // and the full file type. If that file is missing while a
                                    // download record exists, the record is removed, so a deleted
                                    // file is not treated as downloaded.
                                    book.setBookLocalPath(FileSystem.sharedInstance()
                                            .getBookDownloadPath(book.getResourceId(),
                                                    book.getBookFileType()));

                                    // 如果数据库记录有的话 要判断本地文件存不存在。
                                    if (!TextUtils.isEmpty(book.getBookLocalPath()) && !new File(book.getBookLocalPath()).exists()
                                    && book.getDownloadinfo() != null) {
                                        DownloadInfo downloadInfo = book.getDownloadinfo();
                                        if (downloadInfo != null) {
                                            try{
                                                downloadManager.removeDownload(downloadInfo);
                                                book.setDownloadinfo(null);
                                            }catch (DbException e){
                                                e.printStackTrace();
                                            }
                                        }

                                    }


                                    // 收藏情况
                                    if (isFavorite) {
                                        // The icon follows the server's isCollect flag on every
                                        // load.
                                        collection
                                                .setImageResource(R.mipmap.book_detail_collect_sel);
                                    } else {
                                        collection
                                                .setImageResource(R.mipmap.book_detail_collect_nor);
                                    }
                                    // Runs after the flags and local path are settled, because it
                                    // chooses between refreshBtn and refreshTryBtn from isAddShelf
                                    // and the download URL.
                                    delegateSet(); // 加载下载数据

                                    // Related books and coupons are optional keys; when one is
                                    // absent, the previously shown related list or coupons stay on
                                    // screen.
                                    if (jo.has("relateBook")) {
                                        JSONArray relateBook = jo.getJSONArray("relateBook");
                                        showRelativelist(relateBook);
                                    }
                                    if (jo.has("couponList")){
                                        JSONArray coupoList=jo.getJSONArray("couponList");
                                        showSaleList(coupoList,false);
                                    }
                                    // Comments are requested last, with the publication id from
                                    // this response.
                                    checkComment(book.getPubId());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached after any parsing outcome, including a non-"1" result or a
                        // caught JSONException, so the dialog from onStart always closes on
                        // success.
                        closeProgress();

                    }
                });
    }

    /**
     * Fetches one page of up to 200 comments for a publication and passes the data array to
     * commentlist; no later page is requested. It is public and is also called from onResume and
     * upData.
     */
    public void checkComment(String pubId) {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(context, "网络不可用");
            return;
        }
        String url = "http://bookstore.example/portal/mobile-api/comment/comments.do" + "?pubId=" + pubId + "&pageIndex=1" + "&pageSize=200"
                + "&siteId=" + Urls.siteId + "&token=" + UserManager.currentUserInfo.getToken();

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);

        commentHandler = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Util.showToast(context, "数据加载错误");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        String json = info.result;
                        try {
                            JSONObject obj = new JSONObject(json);
                            String result = obj.getString("result");
                            // Only a result of "1" updates the list; other results and parse
                            // errors leave the current comments shown.
                            if ("1".equals(result)) {
                                JSONArray allCommentarr = obj.getJSONArray("data");
                                commentlist(allCommentarr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Converts the byte count in book.getBookSize() to megabytes with two decimals, rounded
     * half-up; the parameter is only checked for emptiness. For example, "1536000" is 1.46484375
     * MB and returns "1.46", and "2097152" returns "2.0" because the rounded value passes through
     * doubleValue. Empty input, or a result of zero or less, returns "0.01".
     */
    private String setBookSize(String bookSize) { // 计算MB
        if (TextUtils.isEmpty(bookSize)) {
            return "0.01";
        }
        float size = Float.valueOf(book.getBookSize()) / 1024 / 1024;
        if (size > 0) {
            return String
                    .valueOf(new BigDecimal(size)
                            .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        } else {
            return "0.01";
        }
    }

    /**
     * Relabels the trial button from the trial download: no trial file type shows the failure
     * text, a finished or absent download shows the trial label, and a running one shows percent
     * progress. On SUCCESS it also reports the download to the server and marks the book as trial,
     * and does so again each time it sees the finished record.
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
                if (downloadinfo.getFileLength() > 0) {
                    // Progress is downloaded bytes times 100 divided by the total in long
                    // arithmetic, then cast to int. For example, 512000 of 2048000 gives 25, shown
                    // as "25%"; at 100 the label turns back to the trial text.
                    int progress = (int) (downloadinfo.getProgress() * 100 / downloadinfo
                            .getFileLength());
                    tv_try.setText(progress + "%");
                    if (progress == 100) {
                        tv_try.setText("免费试读");
                    }
                } else {
                    tv_try.setText("0%");
                }
                // The state switch runs after the percent label, so FAILURE and SUCCESS overwrite
                // it.
                HttpHandler.State state = downloadinfo.getState();
                switch (state) {
                    case FAILURE:
                        tv_try.setText("下载失败");
                        break;
                    case SUCCESS:
                        tv_try.setText("免费试读");
                        updateBookDownload(book);
                        book.setTrial(true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Relabels the main button from the flags and the full download. Neither free nor bought shows
     * buy; bought or free but not shelved shows add to shelf or free get. Shelved shows read when
     * downloaded, download with no record, and otherwise percent progress, failure or read.
     * Percent uses the same arithmetic as refreshTryBtn.
     */
    public void refreshBtn() {
        if (isFree || isBuy) {
            if (isBuy && !isAddShelf) {
                tv_buy.setText("加入书架");
            } else if (isFree && !isAddShelf) {
                tv_buy.setText("免费获取");
            } else {
                if (isDownLoad) {
                    tv_buy.setText("阅读书籍");
                } else {
                    DownloadInfo downloadinfo = book.getDownloadinfo();
                    if (downloadinfo == null) {
                        tv_buy.setText("下载书籍");
                    } else {
                        if (downloadinfo.getFileLength() > 0) {
                            int progress = (int) (downloadinfo.getProgress() * 100 / downloadinfo
                                    .getFileLength());
                            tv_buy.setText(progress + "%");
                        } else {
                            tv_buy.setText("0%");
                        }
                        HttpHandler.State state = downloadinfo.getState();
                        switch (state) {
                            case FAILURE:
                                tv_buy.setText("下载失败");
                                break;
                            // SUCCESS also reports the download and clears the trial mark, which
                            // runs again on every later call while the record stays finished.
                            case SUCCESS:
                                tv_buy.setText("阅读书籍");

                                updateBookDownload(book);
                                book.setTrial(false);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } else {
            tv_buy.setText("购买");
        }
    }

    /**
     * Tells the server that the user has downloaded the book. Only a failure is surfaced, as a
     * toast, and the success response is ignored; offline, the call is skipped after a toast.
     */
    private void updateBookDownload(ShelfBook book) {
        if (!Util.isNetworkAvailable(context)) {
            Util.showToast(context, "网络不可用");
            return;
        }
        String uid = UserManager.currentUserInfo.getUserAccount();
        String url = "http://bookstore.example/portal/mobile-api/mobileBook/updateBookDownload.do" + "?loginName=" + uid + "&pubId="
                + book.getBookId() + "&siteId=" + Urls.siteId + "&token="
                + UserManager.currentUserInfo.getToken();
        LogUtil.w("===更新下载状态===" + url.replaceAll("token=[^&]*", "token=***"));
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Util.showToast(context, "请求数据错误");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

            }
        });
    }

    /**
     * Download listener that mirrors progress on this page. With istry true it drives
     * refreshTryBtn and locks both buttons while the trial downloads; otherwise it drives
     * refreshBtn. delegateSet attaches it to downloads started elsewhere, and the click handlers
     * create it for new or resumed ones.
     */
    public class DownloadRequestCallBack extends RequestCallBack<File> {

        private boolean istry;

        public DownloadRequestCallBack(boolean b) {
            this.istry = b;
        }

        /**
         * Both buttons are disabled for the whole trial download, so a tap cannot start another
         * request from either one meanwhile.
         */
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

        /**
         * Success re-enables both buttons around the trial relabel.
         */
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

        /**
         * On failure both buttons are re-enabled, so the trial can be retried from its button.
         */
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

        /**
         * On cancel only the buy button is re-enabled here; the trial button keeps its current
         * enabled state.
         */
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
     * Copies this user's saved reading position and trial state for the resource from
     * RelationTable into book, so the reader opens where reading stopped; it is called right
     * before each startReading. A trial row also sets the book's type to "1". With no row, the
     * book keeps its current values.
     */
    protected void findDBBookProgress() {
        try {
            RelationTable table = db.findFirst(Selector
                    .from(RelationTable.class)
                    .where("resourceId", "=", book.getResourceId())
                    .and(WhereBuilder.b("userId", "=",
                            UserManager.currentUserInfo.getUserId())));
            if (table != null) {
                book.setBookType(table.getBookType());
                book.setTrial(table.getIsTrial());
                if (table.getIsTrial()) {
                    book.setType(BOOK_TYPE_TRY);
                }

                book.setReadingChapter(table.getReadingChapter());
                book.setReadingCurrentPage(table.getReadingCurrentPage());
                book.setReadingProgress(table.getReadingProgress());
                book.setReadingTotalPage(table.getReadingTotalPage());
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called by BookCommentFragment after a comment is added. It removes the no-comments footer if
     * one exists and reloads comments from the server; the adapter is notified now and again when
     * the new list arrives.
     */
    @Override
    public void upData(BookCommentModel model) {
        if (fv != null) {
            clist.removeFooterView(fv);
        }
        checkComment(book.getPubId());
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels the last tracked general request and the last comment request, drops the view
     * references and unregisters from EventBus, so posted events stop reaching this fragment.
     * Requests not stored in a handler field, such as the shelf and favorite posts, are not
     * cancelled here.
     */
    @Override
    public void onDestroyView() {
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        if (commentHandler != null && !commentHandler.isCancelled()) {
            commentHandler.cancel();
        }
        headerview = null;
        rootView = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // When nested, Back pops the parent fragment's child back stack. Otherwise it pops the
            // activity back stack, and finishes the activity when that stack is empty.
            case R.id.back:
                if (getParentFragment() != null) {
                    getParentFragment().getChildFragmentManager().popBackStack();
                } else {
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    int stackCount = manager.getBackStackEntryCount();
                    if (stackCount > 0) {
                        manager.popBackStack();
                    } else {
                        getActivity().finish();
                    }
                }
                break;
            case R.id.btn_comment:
                // The comment button acts only while visible, which netdetail and the shelf and
                // purchase callbacks arrange once the book is owned, shelved or downloaded. The
                // new BookCommentFragment gets the book and column ids and this fragment as its
                // delegate.
                if (tv_comment.getVisibility() == View.VISIBLE) {
                    if (UserManager.isLogin()) {
                        // Inside a BookStoreFragment the comment page is pushed with goFragment;
                        // otherwise KindsFragmentActivity or BookDetailActivity swaps it in, and
                        // any other host does nothing.
                        if (getParentFragment() instanceof BookStoreFragment) {
                            BookStoreFragment parentFragment = ((BookStoreFragment) getParentFragment());
                            BookCommentFragment fragment = new BookCommentFragment();
                            fragment.setAddCommentDelegate(this);
                            Bundle bundle = new Bundle();
                            bundle.putString("bookId", bookid);
                            bundle.putString("colId", book.getColId());
                            fragment.setArguments(bundle);
                            parentFragment.goFragment(fragment);
                        } else {
                            if (getActivity() != null && getActivity() instanceof KindsFragmentActivity) {
                                KindsFragmentActivity activity = (KindsFragmentActivity) getActivity();
                                BookCommentFragment fragment = new BookCommentFragment();
                                fragment.setAddCommentDelegate(this);
                                Bundle bundle = new Bundle();
                                bundle.putString("bookId", bookid);
                                bundle.putString("colId", book.getColId());
                                fragment.setArguments(bundle);
                                activity.switchContent(fragment);
                            } else if (getActivity() != null && getActivity() instanceof BookDetailActivity) {
                                BookDetailActivity activity = (BookDetailActivity) getActivity();
                                BookCommentFragment fragment = new BookCommentFragment();
                                fragment.setAddCommentDelegate(this);
                                Bundle bundle = new Bundle();
                                bundle.putString("bookId", bookid);
                                bundle.putString("colId", book.getColId());
                                fragment.setArguments(bundle);
                                activity.switchContent(fragment);
                            }


                        }
                    } else {
                        Util.showToast(getActivity(), "暂未登录 无法评论");
                    }

                }
                break;
            case R.id.buy:
                Intent intent = new Intent(getActivity(), ShoppingCarActivity.class);
                startActivity(intent);
                break;
            case R.id.collection:
                doCollection();
                break;
            case R.id.sale_more:
                // An empty coupon list shows a toast and stops. Otherwise the details are fetched
                // again to get the current pick states, and the coupon popup opens.
                if (saleList != null) {
                    if (saleList.size() == 0) {
                        Util.showToast(getActivity(), "暂无可领优惠券");
                        return;
                    }
                }
                updateSaleStatus();
                break;
            case R.id.share:
                doShare();
                break;
            case R.id.tv_add_to_shop:
                insertCart();
                break;
            case R.id.tv_buy:
                btnreadClick();
                break;
            case R.id.tv_try:
                tryReadClick();
                break;

        }
    }


    /**
     * Parses related books into likes and shows them in the horizontal gallery. Tapping one opens
     * a new BookdetailFragment with that book's id under the "bookid" argument that onCreate
     * reads, through the parent BookStoreFragment or a supported host activity. A JSONException
     * skips setting the adapter, so the previous gallery stays.
     */
    private void showRelativelist(JSONArray relateBook) {
        if (relateBook == null) {
            return;
        }
        try {
            likes = new ArrayList<Relative>();
            for (int i = 0; i < relateBook.length(); i++) {
                JSONObject jsonObject = relateBook.getJSONObject(i);
                Relative relative = new Relative();
                relative.setBookId(jsonObject.getString("pubId"));
                relative.setBookCoverPath(jsonObject.getString("bigPic"));
                relative.setBookName(jsonObject.getString("productName"));
                likes.add(relative);
            }
            GalleryAdapter mAdapter = new GalleryAdapter(context, likes);
            mAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (getParentFragment() instanceof BookStoreFragment) {
                        BookStoreFragment parentFragment = ((BookStoreFragment) getParentFragment());
                        BookdetailFragment bf = new BookdetailFragment();
                        Bundle b = new Bundle();
                        b.putString("bookid", likes.get(position).getBookId());
                        bf.setArguments(b);
                        parentFragment.goFragment(bf);
                    } else {
                        if (getActivity() != null && getActivity() instanceof KindsFragmentActivity) {
                            KindsFragmentActivity activity = (KindsFragmentActivity) getActivity();
                            BookdetailFragment bf = new BookdetailFragment();
                            Bundle b = new Bundle();
                            b.putString("bookid", likes.get(position).getBookId());
                            bf.setArguments(b);
                            activity.switchContent(bf);
                        } else if (getActivity() != null && getActivity() instanceof BookDetailActivity) {
                            BookDetailActivity activity = (BookDetailActivity) getActivity();
                            BookdetailFragment bf = new BookdetailFragment();
                            Bundle b = new Bundle();
                            b.putString("bookid", likes.get(position).getBookId());
                            bf.setArguments(b);
                            activity.switchContent(bf);
                        }

                    }
                }
            });
            rcv.setAdapter(mAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the coupon list from JSON, shows it in the horizontal strip and builds a fresh
     * SaleWidow; with showSaleWindow true, the popup opens at the bottom of the detail layout. The
     * list is cleared first, so coupons from an earlier response never mix in. A JSONException
     * partway through keeps the coupons parsed so far.
     */
    private void showSaleList(JSONArray couponList,boolean showSaleWindow) {
        if (saleList!=null){
            saleList.clear();
        }
        // A null array leaves the list empty but returns before the adapters are rebuilt.
        if (couponList == null) {
            return;
        }
        try {
            for (int i = 0; i < couponList.length(); i++) {
                SaleModel saleModel = new SaleModel();
                JSONObject jsonObject = couponList.getJSONObject(i);
                saleModel.setId(jsonObject.getInt("id"));
                saleModel.setCouponName(jsonObject.getString("couponName"));
                saleModel.setCouponPrice(jsonObject.getDouble("couponPrice"));
                saleModel.setCouponStime(jsonObject.getString("couponStime"));
                saleModel.setCouponEtime(jsonObject.getString("couponEtime"));
                saleModel.setAccount(jsonObject.getInt("account"));
                saleModel.setCouponRange(jsonObject.getString("couponRange"));
                saleModel.setType(jsonObject.getString("type"));
                saleModel.setFullPrice(jsonObject.getString("fullPrice"));
                saleModel.setPickNum(jsonObject.getInt("pickNum"));
                saleModel.setIsPick(jsonObject.getString("isPick"));
                saleModel.setClassifyName(jsonObject.getString("classifyName"));
                saleList.add(saleModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        saleRcyAdapter = new SaleRcyAdapter(context, saleList);
        saleListView.setAdapter(saleRcyAdapter);
        saleWidow = new SaleWidow(context, saleList);
        if (showSaleWindow){
            saleWidow.showAtLocation((View) rootView.findViewById(R.id.detail_layout), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Shows parsed comments. A non-empty result replaces the list contents and notifies the
     * adapter. An empty one leaves the current list as it is and adds a no-comments footer,
     * removing any existing footer first so only one shows.
     */
    public void commentlist(JSONArray commentJson) {
        if (commentJson == null) {
            return;
        }
        List<BookCommentModel> newlist = JsonParserUtil
                .parserBookdetailComment2(commentJson);
        if (newlist.size() > 0) {
            list.clear();
            list.addAll(newlist);
            adapter.notifyDataSetChanged();
        } else {
            if (clist.getFooterViewsCount() != 0) {
                clist.removeFooterView(fv);
            }
            fv = LayoutInflater.from(getActivity()).inflate(
                    R.layout.cube_views_load_more_default_footer, null);
            TextView tvLoad = (TextView) fv
                    .findViewById(R.id.cube_views_load_more_default_footer_text_view);
            tvLoad.setText("暂无评论");
            clist.addFooterView(fv);
        }
    }

    /**
     * 分享到社交平台
     */
    private void doShare() {
        // Shares the book to social platforms through ShareUtil. It needs a logged-in user and a
        // loaded book, marks the user as sharing, saves the share icon bitmap for the share sheet,
        // and uses "?" as the title when the name is empty.
        if (!UserManager.isLogin()) {
            Util.showToast(getActivity(), "暂未登录 无法分享");
            return;
        }
        UserManager.currentUserInfo.setShare(true);
        String icon = SaveResourceImgToSDCardUtil.getInstance(getActivity()).saveBitmap(R.drawable.share_icon, "share_icon");
        String title = "";
        if (book == null) {
            return;
        }
        if (TextUtils.isEmpty(book.getBookName())) {
            title = "?";
        } else {
            title = book.getBookName();
        }

        String content = ShareUtil.getShareContentForBookDetailBean(title);
        ShareUtil.showShare(getActivity(), content, icon, false, book.getShareUrl(), book.getBookName(), false);
    }

    /**
     * Toggles the book in the server cart with a single request, and the reply message sets the
     * button label. Owned and free books are turned away locally before any request.
     */
    private void insertCart() {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }

        if (!UserManager.isLogin()) {
            Util.showToast(getActivity(), "暂未登录 无法添加");
            return;
        }
        if (isBuy) {
            Util.showToast(getActivity(), "您已经购买这本书！");
            return;
        }
        if (isFree) {
            Util.showToast(getActivity(), "0元书籍不能加入购物车");
            return;
        }

        if (book == null)
            return;
        String url = "http://bookstore.example/portal/mobile-api/mobileCart/addOrDeleteCart.do" + "?pubId=" + bookid
                + "&number=1" + "&loginName="
                + UserManager.currentUserInfo.getUserAccount() + "&activityId=1" + "&siteId=" + Urls.siteId
                + "&token=" + UserManager.currentUserInfo.getToken();
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        handler = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Util.showToast(getActivity(), "请求数据错误");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseinfo) {

                        try {
                            JSONObject jsonObject = (JSONObject) JsonParserUtil
                                    .checkError(responseinfo.result,
                                            getActivity());
                            String msg = null;
                            if (jsonObject != null && jsonObject.has("msg")) {
                                msg = jsonObject.getString("msg");
                                Util.showToast(getActivity(), msg);
                            }

                            // The label switches to remove only for the message "加入成功"; any other
                            // message, or none, shows the add label.
                            if ("加入成功".equals(msg)) {
                                tv_add_scart.setText("移除购物车");
                            } else {
                                tv_add_scart.setText("加入购物车");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void doCollectionPost() {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        if (!UserManager.isLogin()) {
            Util.showToast(getActivity(), "暂未登录 无法收藏");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("loginName", UserManager.currentUserInfo.getUserAccount());
        params.addBodyParameter("pubId", book.getBookId());
        params.addBodyParameter("productId", book.getProductId());
        params.addBodyParameter("siteId", Urls.siteId);
        params.addBodyParameter("token", UserManager.currentUserInfo.getToken());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0L);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://bookstore.example/portal/mobile-api/mobileMember/addCollect.do?", params,
                new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Util.showToast(context, "请求数据错误");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {

                try {
                    JSONObject jsonObject = (JSONObject) JsonParserUtil.checkError(responseinfo.result, getActivity());
                    if (jsonObject != null && jsonObject.has("msg")) {
                        String msg = jsonObject.getString("msg");
                        int num = Integer.parseInt(UserManager.currentUserInfo.getCollect());
                        if ("收藏成功".equals(msg)) {
                            collection.setImageResource(R.mipmap.book_detail_collect_sel);
                            if (num >= 0) {
                                num += 1;
                                UserManager.currentUserInfo.setCollect(String.valueOf(num));
                            }
                        } else {
                            collection.setImageResource(R.mipmap.book_detail_collect_nor);
                            if (num > 0) {
                                num -= 1;
                                UserManager.currentUserInfo.setCollect(String.valueOf(num));
                            }
                        }
                        Util.showToast(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Toggles the favorite state on the server. The reply message sets the icon and the cached
     * favorite count: "收藏成功" adds one, and any other message subtracts one but never goes below
     * zero. A CollectNumEvent is then posted on the default EventBus.
     */
    private void doCollection() {

        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        if (!UserManager.isLogin()) {
            Util.showToast(getActivity(), "暂未登录 无法收藏");
            return;
        }
        // pid stays null when the book has not loaded, and string concatenation then sends it as
        // the text "null".
        String pid = null;
        if (book != null) {
            pid = book.getProductId();
        }
        String url = "http://bookstore.example/portal/mobile-api/mobileMember/addCollect.do" + "?pubId=" + bookid + "&loginName="
                + UserManager.currentUserInfo.getUserAccount() + "&productId="
                + pid + "&siteId=" + Urls.siteId + "&token="
                + UserManager.currentUserInfo.getToken();
        LogUtil.e("收藏~~~：" + url.replaceAll("token=[^&]*", "token=***"));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0L);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Util.showToast(context, "请求数据错误");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {

                try {
                    JSONObject jsonObject = (JSONObject) JsonParserUtil.checkError(responseinfo.result, getActivity());
                    if (jsonObject != null && jsonObject.has("msg")) {
                        String msg = jsonObject.getString("msg");
                        int num = Integer.parseInt(UserManager.currentUserInfo.getCollect());
                        if ("收藏成功".equals(msg)) {
                            collection.setImageResource(R.mipmap.book_detail_collect_sel);
                            if (num >= 0) {
                                num += 1;
                                UserManager.currentUserInfo.setCollect(String.valueOf(num));
                            }
                        } else {
                            collection.setImageResource(R.mipmap.book_detail_collect_nor);
                            if (num > 0) {
                                num -= 1;
                                UserManager.currentUserInfo.setCollect(String.valueOf(num));
                            }
                        }
                        EventBus.getDefault().post(new CollectNumEvent(5));
                        Util.showToast(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the share-to-friends screen inside KindsFragmentActivity, naming the fragment with the
     * fgname extra and passing the loaded book as a Parcelable. Without a book it only shows a
     * toast.
     */
    protected void shareToBookFrends() {
        if (book == null) {
            Util.showToast(getActivity(), "获取图书信息失败");
            return;
        }
        Intent intent = new Intent(context, KindsFragmentActivity.class);
        intent.putExtra("fgname", "ShareToFriendCircleFragment");
        Bundle bundle = new Bundle();
        bundle.putParcelable("book", book);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Sets isTokenValid from whether checkError accepts the token-check response. On network
     * failure or a JSONException the flag keeps its previous value.
     */
    private void checkToken() {
        String url = "http://bookstore.example/portal/mobile-api/mobileMember/checkToken.do" + "?token=" + UserManager.currentUserInfo.getToken();
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0L);
        handler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = (JSONObject) JsonParserUtil.checkError(responseInfo.result, getActivity());
                    if (jsonObject != null) {
                        isTokenValid = true;
                    }else {
                        isTokenValid = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls the same detail endpoint as netdetail but uses only its coupon list, rebuilding the
     * coupons and opening the popup, then reloads comments. The more-coupons row stays unclickable
     * while the request runs, so repeated taps do not stack requests.
     */
    private void updateSaleStatus(){
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(context, "网络不可用");
            return;
        }

        String userAccount = UserManager.currentUserInfo.getUserAccount();
        if (TextUtils.isEmpty(userAccount) || userAccount.equals("null")) {
            userAccount = "";
        }

        String token = UserManager.currentUserInfo.getToken();
        if (TextUtils.isEmpty(token) || token.equals("null")) {
            token = "";
        }

        String url = "http://bookstore.example/portal/mobile-api/mobileBook/getBookDetail.do" + "?pubId=" + bookid + "&loginName="
                + userAccount + "&siteId=" + Urls.siteId + "&token=" + token;
        LogUtil.w("==数据详情接口===" + url.replaceAll("token=[^&]*", "token=***"));
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);

        handler = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        saleMore.setClickable(false);
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        saleMore.setClickable(true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        saleMore.setClickable(true);
                        String json = info.result;
                        if (json != null) {
                            try {
                                JSONObject obj = new JSONObject(json);
                                String result = obj.getString("result");
                                if ("1".equals(result)) {
                                    JSONObject jo = obj.getJSONObject("data");
                                    if (jo.has("couponList")){
                                        JSONArray coupoList=jo.getJSONArray("couponList");
                                        showSaleList(coupoList,true);
                                    }
                                    saleMore.setClickable(true);
                                    checkComment(book.getPubId());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

}
