/*
 * Base screen for a reading menu with up to three tabs, directory, bookmarks and notes, which all
 * share one ListView. onCreate works out per-tab widths from the screen width, binds the views in
 * initWidget, and opens the directory tab by calling onClick with its view. Each tab click
 * recolours the tab labels and stores the tab's view id in currentTab, so onItemClick sends list
 * taps to the matching handler. It also builds the tab's adapter once and shows a "no data" hint
 * when the list has no adapter or an empty one. Subclasses supply the adapters and the document
 * type.
 */
package rmkj.android.ggebook.reading.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.utils.Util;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import rmkj.android.ggebook.reading.BookConfig;
import rmkj.android.ggebook.reading.adapter.DocumentBookmarkAdapter;
import rmkj.android.ggebook.reading.view.OnReadingMenuListener;

/**
 * getDocType and getDirAdapter are called from inside this onCreate, so a subclass must not make
 * them depend on state it sets only after super.onCreate returns.
 */
public abstract class ReadingMenuBaseActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, OnReadingMenuListener
{

    public static final String KEY_RESULT_DIR = "page";
    private TextView label;
    private TextView note;
    /**
     * A TextView despite its name; it shows the "no data" hint below the tabs.
     */
    private TextView hintIV;
    private TextView diretctory;
    private LinearLayout backLayout;
    private ListView mListView;

    private TextView tvBookName;
    private TextView tvBookAuthor;
    private ImageView bookCover;

    /**
     * Cached adapters. menuAdapter and bookmarkAdapter are built at most once per activity
     * instance; noteAdapter is also rebuilt by updateNoteAdapter.
     */
    private BaseAdapter menuAdapter;
    private BaseAdapter noteAdapter;
    private DocumentBookmarkAdapter bookmarkAdapter;
    /**
     * Width of one tab in pixels: screen width minus 32dp, split into three (offsetthree) or two
     * (offsettwo). For example, on a 1080px screen where Util.dpToPx(this, 32) gives 96, these are
     * 328 and 492.
     */
    private int offsetthree;
    private int offsettwo;

    /**
     * Holds the view id of the selected tab, not its index. It stays 0 until a tab is chosen, and
     * onItemClick ignores taps while it is 0.
     */
    private int currentTab = 0;
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading_act_menu);
        DisplayMetrics p = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(p);
        int winW = p.widthPixels;
        offsetthree = (winW - Util.dpToPx(this, 32)) / 3;
        offsettwo = (winW - Util.dpToPx(this, 32)) / 2;
        initWidget(getDocType());
        // Must run after initWidget, because onClick uses label, note, diretctory, mListView and
        // hintIV, which are assigned there.
        onClick(findViewById(R.id.reading_menu_tv_directory));
        mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(2);

    }

    public void setBookAuthor(String authorName)
    {
        tvBookAuthor.setText(authorName);
    }

    public void setBookName(String bookName)
    {
        tvBookName.setText(bookName);
    }

    /**
     * Glide loads the URL built by Util.getImgUrl with a cross-fade and uses the epub cover
     * drawable on failure. Like the other setters, it needs initWidget to have run so that
     * bookCover is bound.
     */
    public void setBookCover(String url)
    {
        Glide.with(this)
                .load(Util.getImgUrl(url))
                .crossFade()
                .error(R.drawable.general__shared__cover_epub)
                .into(bookCover);
    }

    /**
     * Binds the views and registers this activity as the listener for both back controls, the note
     * tab and list item taps.
     */
    public void initWidget(BookConfig.DOC_TYPE type)
    {
        findViewById(R.id.mlback).setOnClickListener(this);
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.reading_menu_lv_list);
        mListView.setOnItemClickListener(this);
        tvBookName = (TextView) findViewById(R.id.tv_menu_name);
        tvBookAuthor = (TextView) findViewById(R.id.tv_menu_author);
        findViewById(R.id.reading_menu_tv_note).setOnClickListener(this);
        hintIV = (TextView) findViewById(R.id.reading_menu_hint);

        diretctory = (TextView) findViewById(
                R.id.reading_menu_tv_directory);

        label = (TextView) findViewById(R.id.reading_menu_tv_bookmark);

        note = (TextView) findViewById(R.id.reading_menu_tv_note);

        bookCover = (ImageView) findViewById(R.id.book_cover);
        switch (type)
        {
            // PDF has no note tab, which leaves two tabs and matches the use of offsettwo in
            // onTabChange.
            case PDF:
                findViewById(R.id.reading_menu_tv_note).setVisibility(
                        View.GONE);
                break;
            case EPUB:
                break;

            default:
                break;
        }

    }

    /**
     * Handles the back controls and the three tabs. The hint check after the switch always runs,
     * so it reflects whatever adapter the list holds once the switch is done.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.back_layout:
                // Closes the menu through the swipe-back layout; both back controls do the same
                // thing.
                scrollToFinishActivity();
                break;
            case R.id.mlback:
                scrollToFinishActivity();
                break;
            case R.id.reading_menu_tv_directory:
                // Storing the view id here lets onItemClick tell which list is showing.
                currentTab = v.getId();
                label
                        .setTextColor(getResources().getColor(
                                R.color.s_lit_content_color));
                note
                        .setTextColor(getResources().getColor(
                                R.color.s_lit_content_color));
                diretctory
                        .setTextColor(getResources().getColor(
                                R.color.s_red_start));
                onTabChange(0);
                if (menuAdapter == null)
                {
                    menuAdapter = getDirAdapter();
                }
                // The divider is set again on each tab switch: opaque ARGB colour 0xffe1e0c1, 1px
                // high.
                mListView.setDivider(new ColorDrawable(0xffe1e0c1));
                mListView.setDividerHeight(1);
                mListView.setAdapter(menuAdapter);
                break;
            case R.id.reading_menu_tv_bookmark:
                currentTab = v.getId();
                // The inner switch has only a default branch, so the bookmark tab behaves the same
                // for every document type.
                switch (getDocType())
                {
                    default:

                        note
                                .setTextColor(getResources().getColor(
                                        R.color.s_lit_content_color));

                        diretctory
                                .setTextColor(getResources().getColor(
                                        R.color.s_lit_content_color));

                        label.setTextColor(getResources().getColor(
                                R.color.s_red_start));
                        onTabChange(1);
                        if (bookmarkAdapter == null)
                        {
                            bookmarkAdapter = getMarkAdapter();
                        }
                        mListView.setDivider(new ColorDrawable(0xffe1e0c1));
                        mListView.setDividerHeight(1);
                        mListView.setAdapter(bookmarkAdapter);
                        // The listener is set again on every bookmark tab selection. Choosing an
                        // entry goes to the subclass's onBookMarkItemClick.
                        bookmarkAdapter
                                .SetOnItemClickListener(new DocumentBookmarkAdapter.OnItemClickListener()
                                {
                                    @Override
                                    public void onItemClick(int position)
                                    {
                                        // Passes the position as both position and id, with a null
                                        // view, so onBookMarkItemClick must not use the view
                                        // argument.
                                        onBookMarkItemClick(mListView, null, position, position);
                                    }
                                });

                        break;
                }
                break;
            case R.id.reading_menu_tv_note:
                currentTab = v.getId();
                diretctory
                        .setTextColor(getResources().getColor(
                                R.color.s_lit_content_color));
                label
                        .setTextColor(getResources().getColor(
                                R.color.s_lit_content_color));
                note
                        .setTextColor(getResources()
                                .getColor(R.color.s_red_start));
                onTabChange(2);
                // EPUB shows notes, and PDF clears the list so the hint appears. For any other
                // type the list keeps the adapter left by the previous tab.
                switch (getDocType())
                {
                    case EPUB:
                        if (noteAdapter == null)
                        {
                            noteAdapter = getNoteAdapter();
                        }
                        mListView.setDivider(new ColorDrawable(0xffe1e0c1));
                        mListView.setDividerHeight(1);
                        mListView.setAdapter(noteAdapter);
                        break;
                    case PDF:
                        mListView.setAdapter(null);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Both a missing adapter and an empty one show the same "no data" hint.
        if (mListView.getAdapter() == null)
        {
            hintIV.setVisibility(View.VISIBLE);
            hintIV.setText("没有数据");
        }
        else if (mListView.getAdapter().getCount() == 0)
        {
            hintIV.setVisibility(View.VISIBLE);
            hintIV.setText("没有数据");
        }
        else
        {
            hintIV.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds the note adapter and puts it in the list whatever tab is current. The hint is not
     * updated here.
     */
    public void updateNoteAdapter()
    {
        noteAdapter = getNoteAdapter();
        mListView.setAdapter(noteAdapter);
    }

    protected abstract BaseAdapter getDirAdapter();

    protected abstract BaseAdapter getBookMarkAdapter();

    /**
     * Supplies the bookmark tab's adapter. It is requested once, and onClick attaches its item
     * listener each time the tab is chosen.
     */
    protected abstract DocumentBookmarkAdapter getMarkAdapter();

    protected abstract BaseAdapter getNoteAdapter();

    /**
     * Decides the tab width used in onTabChange and what the note tab shows; it is called in
     * onCreate and on every tab switch.
     */
    public abstract BookConfig.DOC_TYPE getDocType();

    /**
     * Index (0 to 2) of the tab the indicator last moved to. It changes only when a
     * TranslateAnimation is created.
     */
    int currentIndex = 0;

    /**
     * Chooses the tab width for the document type, then builds a horizontal TranslateAnimation
     * from the old tab's x position (currentIndex times offset) to the new one's. For example,
     * with EPUB and offset 328, going from tab 0 to tab 2 moves from 0 to 656. Choosing the tab
     * that is already current builds no animation.
     */
    private void onTabChange(int index)
    {
        int offset = 0;
        // Any other type leaves offset at 0, so every animation would start and end at x 0.
        switch (getDocType())
        {
            case EPUB:
                offset = offsetthree;
                break;
            case TEXT:
                offset = offsetthree;
                break;
            case PDF:
                offset = offsettwo;
                break;
        }

        Animation animation = null;
        switch (index)
        {

            case 0:
                if (currentIndex == 1)
                {
                    animation = new TranslateAnimation(
                            //从……
                            offset,
                            //移到……
                            0,
                            //从……
                            0,
                            //移到...
                            0);
                }
                else if (currentIndex == 2)
                {
                    animation = new TranslateAnimation(
                            //从……
                            offset * 2,
                            //移到……
                            0,
                            //从……
                            0,
                            //移到...
                            0);
                }
                break;
            case 1:
                if (currentIndex == 0)
                {
                    animation = new TranslateAnimation(
                            //从……
                            0,
                            //移到……
                            offset,
                            //从……
                            0,
                            //移到...
                            0);
                }
                else if (currentIndex == 2)
                {
                    animation = new TranslateAnimation(
                            //从……
                            offset * 2,
                            //移到……
                            offset + 0,
                            //从……
                            0,
                            //移到...
                            0);
                }
                break;
            case 2:
                if (currentIndex == 0)
                {
                    animation = new TranslateAnimation(
                            //从……
                            0,
                            //移到……
                            offset * 2,
                            //从……
                            0,
                            //移到...
                            0);
                }
                else if (currentIndex == 1)
                {
                    animation = new TranslateAnimation(
                            //从……
                            offset,
                            //移到……
                            offset * 2,
                            //从……
                            0,
                            //移到...
                            0);
                }
                break;

            default:

                break;
        }
        // Re-selecting the current tab returns here, which leaves currentIndex unchanged.
        if (animation == null)
        {
            return;
        }
        currentIndex = index;
        // The animation is set to keep its end position and to last 300 ms.
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);

    }

    /**
     * Dispatches by the stored tab id. Before any tab is chosen, or for an unknown id, taps do
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        switch (currentTab)
        {
            case R.id.reading_menu_tv_directory:
                onDirItemClick(parent, view, position, id);
                break;
            case R.id.reading_menu_tv_bookmark:
                onBookMarkItemClick(parent, view, position, id);
                break;
            case R.id.reading_menu_tv_note:
                onNoteItemClick(parent, view, position, id);
                break;

            default:
                break;
        }
    }

    /**
     * This menu screen supplies no centre title.
     */
    @Override
    public String getActivityCenterTitle()
    {
        return null;
    }
}
