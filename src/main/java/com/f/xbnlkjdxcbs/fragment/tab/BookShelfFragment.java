/*
 * Shows the signed-in user's book shelf as a three-column grid or a one-column list, with a header
 * row of up to three recently read covers. Both adapters are built on the same bookList, so the
 * shelf is always updated in place with clear/addAll/add and then a notify. netBook fetches one
 * page from the server and passes the body to FindDbTask, which saves the books into ShelfBook and
 * RelationTable rows for the current user on a background thread. FindDbTask then rebuilds
 * DBbookList from those rows and copies it into bookList on the main thread. Local files come in
 * through goSelectL, onActivityResult and handleImport, and an app update check reports download
 * progress back through EventBus. onCreateView must run initUI before initData, and both must run
 * before onActivityCreated calls initIndex and netBook.
 */
package com.f.xbnlkjdxcbs.fragment.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.BookDetailManageActivity;
import com.f.xbnlkjdxcbs.activity.LocalFileActivity;
import com.f.xbnlkjdxcbs.activity.MainActivity;
import com.f.xbnlkjdxcbs.adapter.BookShelfGridAdapter;
import com.f.xbnlkjdxcbs.adapter.BookShelfListAdapter;
import com.f.xbnlkjdxcbs.download.DownloadManager;
import com.f.xbnlkjdxcbs.download.DownloadService;
import com.f.xbnlkjdxcbs.dragutils.DragController;
import com.f.xbnlkjdxcbs.dragutils.DragLayer;
import com.f.xbnlkjdxcbs.dragutils.DragSource;
import com.f.xbnlkjdxcbs.entities.DownloadInfo;
import com.f.xbnlkjdxcbs.entities.IndexBook;
import com.f.xbnlkjdxcbs.entities.RelationTable;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.entities.UpdateMessageEvent;
import com.f.xbnlkjdxcbs.fragment.SearchFragment;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.interf.LocalBookOperatorListener;
import com.f.xbnlkjdxcbs.utils.BitmapHelp;
import com.f.xbnlkjdxcbs.utils.FileSystem;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LocalBookOperator;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.GridViewWithHeaderAndFooter;
import com.jaeger.library.StatusBarUtil;
import com.lidroid.xutils.BitmapUtils;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rmkj.android.ggebook.reading.activity.BaseActivity;
import rmkj.android.ggebook.reading.activity.ReadingHelper;

/**
 * Handles long clicks to start a drag, clicks on the toolbar buttons, and back presses forwarded
 * by MainActivity through FragmentBackClick.
 */
public class BookShelfFragment extends FragmentBase implements OnLongClickListener,
        OnClickListener, MainActivity.FragmentBackClick {

    /**
     * xUtils database holding the ShelfBook, RelationTable and IndexBook tables; it is created in
     * initData, so every query needs onCreateView to have run first.
     */
    private DbUtils db;
    /**
     * Both adapters receive this same list instance when built, so its contents are replaced
     * rather than the field being reassigned; a new list would leave the adapters showing the old
     * one.
     */
    private ArrayList<ShelfBook> bookList = new ArrayList<ShelfBook>();
    /**
     * Filled by findDBBook on the FindDbTask background thread and copied into bookList only in
     * onPostExecute, so the adapters never see it half built.
     */
    private List<ShelfBook> DBbookList = new ArrayList<ShelfBook>();
    private GridViewWithHeaderAndFooter bookshelf;
    private View rootView;
    private View headerView;
    private BookShelfGridAdapter gridAdapter;

    private BaseAdapter currentAdapter;
    private MainActivity mainActivity;
    private ImageButton importlocal;
    private ImageButton searchbtn;
    private DragController mDragController;   // Object that sends out drag-drop events while a view is being moved.
    private DragLayer mDragLayer;
    /**
     * When false, onLongClick returns false and no drag begins.
     */
    private boolean mLongClickStartsDrag = true;
    private BitmapUtils bitmapUtils;
    private ImageView lastread1, lastread2, lastread3;
    /**
     * Slot i of this list shows indexBooks.get(i); the order of adds in initUI fixes which header
     * image is first.
     */
    private List<ImageView> indexlist = new ArrayList<ImageView>(LATER_READ_SIZE);
    private TextView tvnull;
    public ReadingHelper readingHelper = null;


    private List<ShelfBook> indexBooks = new ArrayList<ShelfBook>();
    /**
     * How many recent entries are shown, capped at LATER_READ_SIZE by initIndex; zero shows the
     * empty-header text instead.
     */
    private int indexCount = 0;

    /**
     * Makes only the first request's onStart show the progress dialog; later page loads run
     * without it.
     */
    private boolean showFirst = true;
    private TextView footerTextView;
    private View footer;
    private HttpHandler<String> handler;
    /**
     * One-based page number sent to the server; the footer click advances it only after a
     * successful load.
     */
    private int pageIndex = 1;
    /**
     * True while the grid adapter is attached; restored from and saved to UserManager so the mode
     * persists across launches.
     */
    private boolean isGrid = true;
    /**
     * Number of books parsed from the last response, compared against the page size of 200 to
     * decide the footer state.
     */
    private int pageCount;
    /**
     * Also the initial capacity of indexlist and the number of header slots initUI adds.
     */
    private static final int LATER_READ_SIZE = 3;


    /**
     * The cast requires the host activity to be MainActivity; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The root view is cached in the fragment, so inflation, initUI and initData run once per
        // fragment instance even when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bookshelffragment, container, false);
            headerView = inflater.inflate(R.layout.bookshelfheader, null);
            initUI();
            initData();
        }
        // A cached view may still be attached to its previous container, and Android refuses to
        // add a view that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.black), 100);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initIndex reads db, which initData created in onCreateView; that method runs before this
        // one, so the order holds.
        mainActivity.setFBackListener(this);
        initIndex();
        netBook();
    }

    /**
     * Creates the helpers and finds the views; adapters, header and footer are attached later in
     * initData.
     */
    private void initUI() {
        readingHelper = new ReadingHelper(getActivity());
        // findDBBook reads download state from this manager, so it must be set before any
        // FindDbTask runs.
        downloadManager = DownloadService.getDownloadManager(getActivity());
        mDragController = new DragController(getActivity());
        mDragLayer = (DragLayer) rootView.findViewById(R.id.drag_layer);
        // Controller and layer are linked both ways: the layer receives drag events and the
        // controller reports to the layer as its listener.
        mDragLayer.setDragController(mDragController);
        mDragController.setDragListener(mDragLayer);

        lastread1 = (ImageView) headerView.findViewById(R.id.lastread1);
        lastread2 = (ImageView) headerView.findViewById(R.id.lastread2);
        lastread3 = (ImageView) headerView.findViewById(R.id.lastread3);
        indexlist.add(lastread1);
        indexlist.add(lastread2);
        indexlist.add(lastread3);
        tvnull = (TextView) headerView.findViewById(R.id.indexnull);
        footer = LayoutInflater.from(getActivity()).inflate(
                R.layout.cube_views_load_more_default_footer, null);
        footerTextView = (TextView) footer
                .findViewById(R.id.cube_views_load_more_default_footer_text_view);
        // The footer starts hidden; FindDbTask.onPostExecute shows it only when the first page
        // comes back full.
        footerTextView.setText("点击加载更多");
        footer.setVisibility(View.GONE);
        footer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                footerTextView.setText("加载中...");
                // After a failed load the same page is requested again; for example, if page 2
                // failed, the next click asks for page 2 rather than page 3.
                if (isLoadSuc) {
                    pageIndex += 1;
                }
                netBook();


            }

        });
        importlocal = (ImageButton) rootView.findViewById(R.id.importlocalbtn);
        this.searchbtn = (ImageButton) rootView.findViewById(R.id.search_btn);

        btn_gol = (ImageView) rootView.findViewById(R.id.button1_gol);
        btn_gol.setOnClickListener(this);
        searchbtn.setOnClickListener(this);
        importlocal.setOnClickListener(this);
        bookshelf = (GridViewWithHeaderAndFooter) rootView
                .findViewById(R.id.bookshelf_grid);

    }


    @Override
    public void onClick(View v) {
        // Search opens as a child fragment and receives the current bookList as a parcelable list
        // under the key "books".
        switch (v.getId()) {
            case R.id.search_btn:
                SearchFragment sf = new SearchFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("books",bookList);
                sf.setArguments(bundle);
                goFragment(sf);
                break;
            case R.id.importlocalbtn:
                goSelectL();
                break;
            case R.id.button1_gol:
                togglegl();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Drops the previous user's books from memory when nobody is signed in.
        if (!UserManager.isLogin()) {
            bookList.clear();
        }

    }

    /**
     * Adds the fragment over drag_layer instead of replacing it, and puts it on the back stack so
     * onBackClick and clearWindow can remove it.
     */
    private void goFragment(Fragment f) {
        FragmentManager fManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.add(R.id.drag_layer, f);
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss lets the transaction go through even after the activity has
        // saved its state, where a plain commit would throw.
        fragmentTransaction.commitAllowingStateLoss();

    }


    /**
     * Sends the paths of books already imported into the file picker under "selectedFiles", and
     * the picker returns its selection under the same key.
     */
    private void goSelectL() {
        // A null SD card root means no external storage, so a toast is shown and the picker is not
        // opened.
        if (FileSystem.sharedInstance().getSDCardRoot() == null) {
            Util.showToast(getActivity(), "该手机无存储卡，无法使用该功能");
            return;
        }
        Intent intent = new Intent(getActivity(), LocalFileActivity.class);
        intent.putStringArrayListExtra("selectedFiles",
                generate(getLocalBook()));
        startActivityForResult(intent, REQUEST_IMPORT);
    }

    public final int REQUEST_IMPORT = 0x10;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two results are handled: the local-file import and a return from the reader with the
        // book that was open.
        switch (requestCode) {
            case REQUEST_IMPORT:
                // Only an OK result carries a usable file list; cancelling the picker imports
                // nothing.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                ArrayList<String> selectedFiles = data.getStringArrayListExtra("selectedFiles");
                if (selectedFiles == null) {
                    return;
                }
                handleImport(selectedFiles);
                break;
            case BaseActivity.REQUEST_READING:
                if (data != null) {
                    ShelfBook openBook = data.getParcelableExtra("activity_book_key");
                    if (openBook != null) {
                        // A trial book that comes back marked for purchase opens its detail screen
                        // by bookId; any other book only has its reading position copied into the
                        // shelf.
                        if (openBook.isTryBuy()) {
                            Intent intent = new Intent(getActivity(), BookDetailManageActivity.class);
                            intent.putExtra("bookid", openBook.getBookId());
                            startActivity(intent);
                        } else {
                            updataReadBook(openBook);
                        }

                    }
                }
                break;

        }
    }

    /**
     * 返回书架对书籍阅读进度进行更新
     * @param openBook
     */
    private void updataReadBook(ShelfBook openBook) {
        // Matches by bookId and copies chapter, current page, progress and total page into the
        // first match only; with no match the list is unchanged and only refreshed.
        for(int i=0;i<bookList.size();i++){
            ShelfBook book = bookList.get(i);
            if(book.getBookId().equals(openBook.getBookId())){
                book.setReadingChapter(openBook.getReadingChapter());
                book.setReadingCurrentPage(openBook.getReadingCurrentPage());
                book.setReadingProgress(openBook.getReadingProgress());
                book.setReadingTotalPage(openBook.getReadingTotalPage());
                break;
            }
        }
        // Only the adapter currently attached is notified; the other picks up the changes when
        // togglegl attaches it.
        if (isGrid) {
            gridAdapter.notifyDataSetChanged();
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the books collected by the last handleImport and refreshes the visible adapter; it
     * runs from the import-complete callback.
     */
    protected void upDataShelf() {
        for(ShelfBook sb : addList){
            bookList.add(sb);
        }
            if (isGrid) {
                gridAdapter.notifyDataSetChanged();
            } else {
                listAdapter.notifyDataSetChanged();
            }

    }

    /**
     * Maps books to their local file paths in list order; a null list, which getLocalBook returns
     * on a database error, gives an empty list.
     */
    private ArrayList<String> generate(List<ShelfBook> ssecialTexts) {
        ArrayList<String> localPaths = new ArrayList<String>();
        if (ssecialTexts != null) {
            for (int i = 0; i < ssecialTexts.size(); i++) {
                localPaths.add(ssecialTexts.get(i).getBookLocalPath());
            }
        }
        return localPaths;
    }

    private ImageView btn_gol;
    private BookShelfListAdapter listAdapter;


    /**
     * The list adapter is built lazily on first use, since the fragment may never leave grid mode.
     */
    private void togglegl() {
        if (listAdapter == null) {
            listAdapter = new BookShelfListAdapter(getActivity(), bookList, this);
        }
        // Going to list mode hides the recent-reading header and uses one column; going back shows
        // it with three columns. The button gets the other mode's icon each time.
        if (isGrid) {
            btn_gol.setImageResource(R.drawable.bookshelf__book_sort_view__grid);
            headerView.setVisibility(View.GONE);
            bookshelf.setNumColumns(1);
            listAdapter.notifyDataSetChanged();
            bookshelf.setAdapter(listAdapter);
            currentAdapter = listAdapter;
        } else {
            btn_gol.setImageResource(R.drawable.bookshelf__book_sort_view__list);
            headerView.setVisibility(View.VISIBLE);
            bookshelf.setNumColumns(3);
            gridAdapter.notifyDataSetChanged();
            bookshelf.setAdapter(gridAdapter);
            currentAdapter = gridAdapter;
        }
        // The flag is flipped only after the switch, so it names the mode now on screen before it
        // is saved.
        isGrid = !isGrid;
        UserManager.saveMode(getActivity(), isGrid);
    }

    public BaseAdapter getCurrentAdapter() {
        return currentAdapter;
    }


    /**
     * Registers for UpdateMessageEvent and opens the database, then attaches the header and footer
     * and restores the saved display mode.
     */
    private void initData() {
        EventBus.getDefault().register(this);
        bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
        db = DbUtils.create(getActivity());

        if (headerView != null) {
            bookshelf.addHeaderView(headerView);
        }
        bookshelf.addFooterView(footer);
        // The saved mode decides which adapter is attached first; list mode also needs the single
        // column set here, because togglegl is not called.
        isGrid = UserManager.getMode(getActivity());
        if (gridAdapter == null) {
            gridAdapter = new BookShelfGridAdapter(getActivity(), bookList, this);
        }

        if (isGrid) {
            bookshelf.setAdapter(gridAdapter);
            currentAdapter = gridAdapter;
        } else {
            if (listAdapter == null) {
                listAdapter = new BookShelfListAdapter(getActivity(), bookList, this);
            }
            bookshelf.setNumColumns(1);
            bookshelf.setAdapter(listAdapter);
            currentAdapter = listAdapter;
        }
        // Touching the first tab while isActivityShow is set clears the child fragments; returning
        // false lets the tab handle the touch as usual.
        mainActivity.getmTabHost().getTabWidget().getChildTabViewAt(0).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isActivityShow) {
                    clearWindow();
                }
                return false;
            }
        });
    }

    /**
     * popBackStack only queues the pop, so the entry count stays the same during the loop and one
     * pop is queued for each entry.
     */
    private void clearWindow() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            for (int i = 0; i < getChildFragmentManager().getBackStackEntryCount(); i++) {
                getChildFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Loads this user's IndexBook records newest first (orderBy with true sorts descending), keeps
     * at most three, and resolves each one to its ShelfBook by resourceId. For example, five
     * records give indexCount 3, and two records give 2 with the third slot left blank.
     */
    private void initIndex() {
        try {
            List<IndexBook> books = db.findAll(Selector.from(IndexBook.class).where("userId","=",UserManager.currentUserInfo.getUserId()).orderBy("readTime",true));
            if (books!=null) {
                if (books.size()>LATER_READ_SIZE) {
                    indexCount = LATER_READ_SIZE;
                }else{
                    indexCount = books.size();
                }
               indexBooks.clear();
                for (int i = 0; i < indexCount; i++) {
                    IndexBook indexBook = books.get(i);
                    ShelfBook sb = db.findFirst(Selector.from(ShelfBook.class).where("resourceId","=",indexBook.getResourceId()));
                    // A record whose ShelfBook row is missing is skipped, so indexBooks can be
                    // shorter than the number of records read.
                    if (sb!=null) {
                        indexBooks.add(sb);
                    }
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

        if (indexlist.size() == 0) {
            ImageView idxImageView = indexlist.get(0);
            idxImageView.setImageResource(0);
            idxImageView.setImageDrawable(null);
        }
        // Every slot is blanked and disabled first so covers and clicks from an earlier call do
        // not linger in slots that are now unused.
        for (int i = 0; i < indexlist.size(); i++) {
            ImageView idxImageView = indexlist.get(i);
            idxImageView.setImageResource(0);
            idxImageView.setImageDrawable(null);
            idxImageView.setEnabled(false);
        }
        if (indexCount != 0) {
            tvnull.setVisibility(View.GONE);
            for (int i = 0; i < indexCount; i++) {
                final ShelfBook book = indexBooks.get(i);
                ImageView idxImageView = indexlist.get(i);
                idxImageView.setEnabled(true);
                // With no cover path the placeholder is chosen by file type; a type other than
                // epub, txt or pdf leaves the slot empty.
                if (TextUtils.isEmpty(book.getBookCoverPath())) {
                    if (book.getBookFileType().equalsIgnoreCase("epub")) {
                        idxImageView
                                .setImageResource(R.drawable.general__shared__cover_epub);
                    } else if (book.getBookFileType().equalsIgnoreCase("txt")) {
                        idxImageView
                                .setImageResource(R.drawable.general__shared__cover_txt);
                    } else if (book.getBookFileType().equalsIgnoreCase("pdf")) {
                        idxImageView
                                .setImageResource(R.drawable.general__shared__cover_pdf);
                    }
                } else {
                    // A local book whose cover file is gone falls back to the type placeholder;
                    // otherwise Glide loads the cover URL and shows book_no_img if loading fails.
                    if (book.isLocal() && !new File(book.getBookCoverPath()).exists()) {
                        if (book.getBookFileType().equalsIgnoreCase("epub")) {
                            idxImageView
                                    .setImageResource(R.drawable.general__shared__cover_epub);
                        } else if (book.getBookFileType().equalsIgnoreCase("txt")) {
                            idxImageView
                                    .setImageResource(R.drawable.general__shared__cover_txt);
                        } else if (book.getBookFileType().equalsIgnoreCase("pdf")) {
                            idxImageView
                                    .setImageResource(R.drawable.general__shared__cover_pdf);
                        }
                    } else {
                        Glide.with(getActivity()).load(Util.getImgUrl(book.getBookCoverPath())).error(R.mipmap.book_no_img).crossFade().into(idxImageView);
                    }

                }
                // The listener captures this slot's book, so a later initIndex call replaces it
                // together with the cover.
                idxImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        readingHelper.startReading(book);
                    }
                });

            }

        } else {
            tvnull.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records that the book was just read: an existing record for this user and resource gets a
     * new readTime, otherwise a record is inserted. The header is then rebuilt so the book moves
     * to the first slot.
     */
    public void checkIndex(ShelfBook book) {

        try {
            IndexBook indexBook = db.findFirst(Selector.from(IndexBook.class).where("resourceId","=",book.getResourceId()).and("userId","=",UserManager.currentUserInfo.getUserId()));
            if (indexBook != null) {
                indexBook.setReadTime(System.currentTimeMillis());
                db.update(indexBook, "readTime");
            } else {
                IndexBook nBook = new IndexBook();
                nBook.setBookId(book.getBookId());
                nBook.setResourceId(book.getResourceId());
                nBook.setReadTime(System.currentTimeMillis());
                nBook.setUserId(UserManager.currentUserInfo.getUserId());
                db.saveBindingId(nBook);
            }

            initIndex();
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Written by netBook and FindDbTask and read by the footer click to decide whether to advance
     * pageIndex.
     */
    private boolean isLoadSuc;

    /**
     * The parameter is the raw JSON body, or "" when offline or after a failed request. An empty
     * string skips parsing, but the shelf is still rebuilt from the database.
     */
    private class FindDbTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {

            // A null parse result marks the load as failed; a parsed empty list still counts as
            // success with pageCount 0.
            if (!TextUtils.isEmpty(params[0])) {
                List<ShelfBook> list = JsonParserUtil.parserShelfList(
                        params[0], getActivity());

                if (list != null) {
                    isLoadSuc = true;
                    pageCount = list.size();
                    for (int i = 0; i < list.size(); i++) {
                        ShelfBook sb = list.get(i);
                        try {
                            ShelfBook sbt = db.findFirst(Selector.from(ShelfBook.class).where("resourceId","=",sb.getResourceId()));
                            // Book rows are stored once per resourceId and not overwritten
                            // afterwards; the values that differ per user live in RelationTable.
                            if (sbt==null) {
                                db.saveBindingId(sb);
                            }
                            RelationTable relationTable = db.findFirst(Selector.from(RelationTable.class).where("userId","=",UserManager.currentUserInfo.getUserId()).and("resourceId","=",sb.getResourceId()));
                            // A new relation links the book to the current user and stores its
                            // type, trial flag, share URL and texts.
                            if (relationTable==null) {
                                RelationTable relation = new RelationTable();
                                relation.setBookId(sb.getBookId());
                                relation.setResourceId(sb.getResourceId());
                                relation.setBookType(sb.getBookType());
                                relation.setType(sb.getType());
                                relation.setIsTrial(sb.isTrial());
                                relation.setUserId(UserManager.currentUserInfo.getUserId());
                                relation.setShareUrl(sb.getShareUrl());
                                LogUtil.w("doInBackground book:"+sb.getBookBrief());
                                relation.setBookAbstract(sb.getBookAbstract());
                                relation.setBookBrief(sb.getBookBrief());
                                db.saveBindingId(relation);
                                LogUtil.w("doInBackground:"+relation.getBookBrief());
                            }else{
                                // For an existing relation only bookType and type are refreshed,
                                // so the reading progress stored on it is kept.
                                relationTable.setBookType(sb.getBookType());
                                relationTable.setType(sb.getType());
                                db.update(relationTable, "bookType","type");
                            }
                        } catch (DbException e) {
                            // A database error skips only this book; the loop goes on with the
                            // rest.
                            e.printStackTrace();
                        }

                    }
                } else {
                    isLoadSuc = false;
                }
            }
            // Always runs, so the shelf shows stored books offline and after failures.
            findDBBook();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread, where it is safe to replace the adapter's contents.
            bookList.clear();
            bookList.addAll(DBbookList);
            closeProgress();
            if (isGrid) {
                gridAdapter.notifyDataSetChanged();
            } else {
                listAdapter.notifyDataSetChanged();
            }
            // Pages hold 200 books. A full first page shows the footer; a later page with fewer
            // than 200 shows the all-loaded text, and a full later page restores the load-more
            // text. A first page under 200 keeps the footer hidden.
            if (pageIndex == 1 && pageCount >= 200) {
                footer.setVisibility(View.VISIBLE);
            }
            if (pageIndex != 1 && pageCount < 200) {
                footerTextView.setText("全部数据加载完毕");
            } else if (pageIndex != 1) {
                footerTextView.setText("点击加载更多");
            }



        }
    }

    /**
     * Offline goes straight to the database; signed out does nothing. Otherwise it requests page
     * pageIndex of 200 books with type 3, the site id and the user's token.
     */
    private void netBook() {
        if (!Util.isNetworkAvailable(getActivity())) {
            new FindDbTask().execute("");
            isLoadSuc = false;
            return;
        }
        if (!UserManager.isLogin()) {
            return;
        }
        String shelfUrl = "http://books.example/portal/mobile-api/mobileMember/getBookShelfList.do"
                + "?loginName="
                + UserManager.currentUserInfo.getUserAccount()
                + "&pageIndex=" + pageIndex
                + "&pageSize=" + "200" + "&type=3" + "&siteId="
                + Urls.siteId;
        String url = shelfUrl + "&token=" + UserManager.currentUserInfo.getToken();
        // the token is left out of the logged address
        LogUtil.w("===获取书架列表===" + shelfUrl);
        Log.w("xxy", "===获取书架列表===" + shelfUrl);
        HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of 0 keeps xUtils from answering with a cached copy, so every page is
        // fetched fresh.
        httpUtils.configCurrentHttpCacheExpiry(0);
        // The handler is kept so onDestroy can cancel the request if it is still running.
        handler = httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (showFirst) {
                            showProgress("加载中...");
                            showFirst = false;
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The response body is handed over unparsed; parsing and database work
                        // happen off the main thread in the task.
                        new FindDbTask().execute(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String strMsg) {
                        // On failure the task still runs with "" so the shelf shows what is
                        // already stored.
                        new FindDbTask().execute("");
                        isLoadSuc = false;
                        return;
                    }
                });
    }

    /**
     * 删除图书
     *
     * @param book
     */
    public void deleteShelfBook(ShelfBook book) {

        // Removes this user's relation and every IndexBook record for the resource, rebuilds the
        // header, deletes the book row and drops it from bookList.
        if (book != null) {
            try {
                db.delete(RelationTable.class,WhereBuilder.b("userId","=",UserManager.currentUserInfo.getUserId()).and("resourceId","=",book.getResourceId()));
                db.delete(IndexBook.class, WhereBuilder.b("resourceId", "=",book.getResourceId()));
                initIndex();
                db.delete(book);
                bookList.remove(book);
                RequestParams params = new RequestParams();
                params.addBodyParameter("loginName",
                        UserManager.currentUserInfo.getUserAccount());
                params.addBodyParameter("pubId", book.getBookId());
                params.addBodyParameter("siteId", Urls.siteId);
                params.addBodyParameter("token", UserManager.currentUserInfo.getToken());
                HttpUtils http = new HttpUtils();
                // The server delete is sent with no callback, so its outcome is not checked, and
                // the local rows are removed whatever the server answers.
                http.send(HttpRequest.HttpMethod.POST,
                        "http://books.example/portal/mobile-api/mobileMember/deleteBookShelf.do?",
                        params, null);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }


    }

    private DownloadManager downloadManager;

    /**
     * 查找本地书架图书
     */
    protected void findDBBook() {
        try {
            if (DBbookList != null) {
                DBbookList.clear();
            }

            if (UserManager.isLogin()) {
                List<RelationTable> rTables = db.findAll(Selector.from(RelationTable.class).where("userId", "=", UserManager.currentUserInfo.getUserId()).orderBy("id", true));
                List<String> fileIds = new ArrayList<String>();
                if(rTables!=null){

                for(int i=0;i<rTables.size();i++){
                    RelationTable rtable = rTables.get(i);
                    ShelfBook sb = db.findFirst(Selector.from(ShelfBook.class).where("resourceId","=",rtable.getResourceId()));
                        // Relations whose book row is missing are skipped.
                        if (sb!=null) {
                        sb.setBookType(rtable.getBookType());
                        sb.setTrial(rtable.getIsTrial());
                            sb.setReadingChapter(rtable.getReadingChapter());
                            sb.setReadingCurrentPage(rtable.getReadingCurrentPage());
                            sb.setReadingProgress(rtable.getReadingProgress());
                            sb.setReadingTotalPage(rtable.getReadingTotalPage());
                            sb.setShareUrl(rtable.getShareUrl());
                            sb.setType(rtable.getType());
                            sb.setBookAbstract(rtable.getBookAbstract());
                            sb.setBookBrief(rtable.getBookBrief());
                        LogUtil.w("findDBBook: ========"+rtable.getBookBrief());
                            DownloadInfo info = downloadManager.getdDownloadInfo(sb.getResourceId());
                        // Only finished downloads contribute their file id to fileIds.
                        if (info!=null&&info.getState()==HttpHandler.State.SUCCESS) {
                            fileIds.add(info.getFileId());
                        }
                        sb.setDownloadinfo(info);
                        DBbookList.add(sb);
                        }
                  }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns every imported local book, or null if the query fails.
     */
    private List<ShelfBook> getLocalBook() {
        List<ShelfBook> ssecialTexts1 = null;
        try {
            ssecialTexts1 = db.findAll(Selector.from(ShelfBook.class).where("isLocal","=",true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ssecialTexts1;
    }

    @Override
    public boolean onLongClick(View v) {
        // Drags start only in touch mode; with keyboard or trackball focus the long click is not
        // consumed.
        if (mLongClickStartsDrag) {
            if (!v.isInTouchMode()) {
                return false;
            }
            return startDrag(v);
        }
        return false;
    }

    /**
     * The view must implement DragSource; it is passed as both the source and the drag info, and
     * the move action is requested.
     */
    private boolean startDrag(View v) {
        DragSource dragSource = (DragSource) v;
        mDragController.startDrag(v, dragSource, dragSource,
                DragController.DRAG_ACTION_MOVE);
        return true;
    }

    /**
     * Unregisters from EventBus and closes open dialogs so none stay attached to a window that is
     * going away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the shelf request still in flight so its callback does not start a FindDbTask
        // after the fragment is gone.
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        super.onDestroy();
    }


    /**
     * Pops one child fragment and consumes the back press; false lets MainActivity handle it.
     */
    @Override
    public boolean onBackClick() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /**
     * 检查版本更新
     */
    private void checkVersion() {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        if (!UserManager.isLogin()) {
            return;
        }
        String url = "http://reader.example/andriodUpdate.do?number=" + Util.getVersionCode(getActivity());
        Log.i("TAG", "URL========" + url);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            if (TextUtils.isEmpty(responseInfo.result)) {
                                Util.showToast(mainActivity, "检查更新失败");
                                return;
                            }

                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            if ("1".equals(jsonObject.getString("result"))) {
                                boolean isNew = jsonObject.getBoolean("isnew");
                                jsonObject.getString("path");
                                String url = jsonObject.getString("path");//下载更新url
                                if (!isNew) {
                                    showUpdateDialog(url);//进入更新dialog
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String strMsg) {
                        Util.showToast(mainActivity, "请求数据错误");
                        return;
                    }
                });
    }

    private AlertDialog updateDialog;
    private AlertDialog downloadDialog;
    private ProgressBar progressBar;

    /**
     * The custom layout is set on the dialog window after show(), which replaces the default alert
     * content with the two buttons.
     */
    private void showUpdateDialog(final String url) {
        updateDialog = new AlertDialog.Builder(mainActivity).create();
        updateDialog.show();
        Window window = updateDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_update);
        TextView now_download = (TextView) window.findViewById(R.id.now_download);
        TextView now_cancel = (TextView) window.findViewById(R.id.now_cancel);
        now_download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is opened before the download starts so progressBar is
                // assigned before the first progress event arrives.
                showDownLoadDialog();
                download(url);//开始下载
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
            }
        });

        now_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
            }
        });
    }

    /**
     * 下载Dialog
     */
    private void showDownLoadDialog() {
        // Stores the bar in progressBar for setProgress to update. The close icon only dismisses
        // the dialog; the download itself goes on.
        downloadDialog = new AlertDialog.Builder(getActivity()).create();
        downloadDialog.show();
        Window window = downloadDialog.getWindow();
        window.setContentView(R.layout.alert_downloading_dialog);
        progressBar = (ProgressBar) window.findViewById(R.id.numberProgessBar);
        ImageView cancel_dialog = (ImageView) window.findViewById(R.id.cancel_dialog);
        cancel_dialog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
            }
        });
    }

    /**
     * Saves the file to the APK path and reports progress through EventBus as whole percentages.
     */
    protected void download(String url) {
        HttpUtils utils = new HttpUtils();
        utils.download(url, FileSystem.sharedInstance()
                .getApkPath(), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The FINISH event is not acted on by setProgress, which handles only ING events;
                // installation starts when an ING event reports 100.
                EventBus.getDefault().post(new UpdateMessageEvent(UpdateMessageEvent.FINISH, 3, "0"));

            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Multiplying before dividing keeps integer precision: 512000 of 2048000 bytes
                // gives 51200000 / 2048000 = 25.
                long aa = current * 100;
                long bb = aa / total;
                Log.i("TAG", "Total===" + total + " current==" + current + "<><><>" + bb);
                EventBus.getDefault().post(new UpdateMessageEvent(UpdateMessageEvent.ING, (int) bb, "0"));
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }


    /**
     * Delivered on the main thread, so the dialog and progress bar can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setProgress(UpdateMessageEvent eventMessage) {
        if (eventMessage.type == UpdateMessageEvent.ING) {
            int progress = eventMessage.message;
            if (downloadDialog.isShowing()) {
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }
            // At 100 percent, when current equals total, the dialog closes and the installer is
            // launched.
            if (progress == 100) {
                downloadDialog.dismiss();
                installApk();

            }

        }
    }

    /**
     * 安装
     */
    private void installApk() {
        File file = new File(FileSystem.sharedInstance().getApkPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Clears the three book tables for all users and then the stored book files.
     */
    private void deleteAllBooksInfo() {

        try {
            db.deleteAll(IndexBook.class);
            db.deleteAll(RelationTable.class);
            db.deleteAll(ShelfBook.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        FileSystem.sharedInstance().clearBookFiles();
    }

    private void handleImport(ArrayList<String> selectedFiles) {
        // 判断是否重复添加
        // 1、扫描出来的对比文件名
        // 2、文件名相同则认为重复
        // 如果重复则直接不提交给存储器
        // 否则存储
        Map<String, String> files = new HashMap<String, String>();
        // addList is shared with the listener and upDataShelf, so it is reset before each import.
        addList.clear();

        List<ShelfBook> books = getLocalBook();
        // Using paths as map keys drops repeats in the selection. For example, selecting a, b, b
        // with a already imported leaves only b to import.
        for (int count = 0; count < selectedFiles.size(); count++) {
            files.put(selectedFiles.get(count), selectedFiles.get(count));
        }
        if (books != null) { // 去掉重复文件
            for (int count = 0; count < books.size(); count++) {
                if (files.containsKey(books.get(count).getBookLocalPath())) {
                    files.remove(books.get(count).getBookLocalPath());
                }
            }
            // HashMap key order is not defined, so books may be appended in an order that differs
            // from the selection.
            for (String path : files.keySet()) {
                addList.add(ShelfBook.createFromLocalPath(path));
            }
        } else {
            for (String path : files.keySet()) {
                addList.add(ShelfBook.createFromLocalPath(path));
            }
        }
        // The listener shows progress as current/max while the import runs; on completion it saves
        // all new books at once, closes the progress dialog and appends them to the shelf.
        LocalBookOperator operator = new LocalBookOperator(new LocalBookOperatorListener() {
            @Override
            public void onOperating(int max, int current) {
                showProgress("正在导入 " + current + "/" + max);
            }

            @Override
            public void onOperateComplete() {
                try {
                    db.saveBindingIdAll(addList);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                closeProgress();
                upDataShelf();
            }

            @Override
            public void onOperateBegin() {
                showProgress("开始导入");
            }
        });
        // The operator works on the same addList objects that the complete callback saves and
        // upDataShelf appends.
        operator.addLocalBooks(addList);
        operator.start();




    }

    /**
     * Books from the current import, shared by handleImport, the operator callbacks and
     * upDataShelf.
     */
    private List<ShelfBook> addList = new ArrayList<ShelfBook>();

}
