/*
 * Builds a two-tab reading menu with a table of contents supplied by subclasses and a bookmark
 * list loaded through ReadingManager for the current user and book. onCreate measures the screen
 * and sizes the sliding highlight image, then wires the views and reads the container and ids from
 * the intent. It then performs a click on the contents tab so that tab is shown first. onClick
 * switches tabs: it stores the clicked view id in currentTab, slides the highlight through
 * onTabChange and swaps the ListView adapter. onItemClick uses that id to route row taps to
 * onDirItemClick or onBookMarkItemClick. Long-pressing a bookmark opens a popup that deletes one
 * mark or all marks and then rebinds the list.
 */
package org.readium.sdk.android.launcher.reading.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.launcher.ContainerHolder;
import org.readium.sdk.android.launcher.R;
import org.readium.sdk.android.launcher.read.db.ReadingManager;
import org.readium.sdk.android.launcher.read.db.ReadingMark;
import org.readium.sdk.android.launcher.reading.adapter.YzBookmarkAdapter;
import org.readium.sdk.android.launcher.reading.view.OnReadingMenuListenerYz;
import org.readium.sdk.android.launcher.reading.view.ScalePopupBookMark;
import org.readium.sdk.android.util.ConfigUtils;
import org.readium.sdk.android.util.ToastUtils;

/**
 * 阅读菜单，用于阅读书籍的时候使用
 */
public abstract class ReadingMenuBaseActivityYz extends BaseActivityYz implements AdapterView.OnItemClickListener,View.OnClickListener,OnReadingMenuListenerYz{
    protected long containerId;
    protected org.readium.sdk.android.Package pckg;
    protected Context context;
    public  ListView mListView;
    protected Toolbar toolbarMenu;
    private BaseAdapter menuAdapter;
    private BaseAdapter bookmarkAdapter;
    private TextView tvBookName;
    protected ReadingManager dbManager;
    protected List<ReadingMark> markList;
    protected String userId;
    protected String bookId;
    /**
     * Holds the view id of the selected tab, not an index. The starting 0 matches no tab, so
     * onItemClick ignores taps until a tab has been clicked.
     */
    private int currentTab = 0;
    private TextView hintIV;
    private TextView tvBookAuthor;
    private TextView diretctory;
    private TextView label;
    private TextView note;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_activity_menu_yz);
        context = this;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth  = dm.widthPixels;

        tabWidth = dpToPx(this, 100);
        // Margin that centres each tab in its half of the screen. For example, with screenWidth
        // 1080 and tabWidth 300, (1080-300-300)/4 = 120, which equals (540-300)/2.
        offsetm= (screenWidth - tabWidth - tabWidth) / 4;

        // initWidget must run after tabWidth and offsetm are computed, because it sizes and
        // positions the highlight. It must also run before getIntentData, which writes the title
        // into tvBookName.
        initWidget();
        getIntentData();

        // Runs the contents-tab branch of onClick, which builds the subclass adapter from pckg, so
        // it has to come after getIntentData.
        onClick(findViewById(R.id.yz_read_menu_tv_directory));
        ConfigUtils.setStatusBarColor(this, toolbarMenu);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /** 获取传递的数据 */
    private void getIntentData(){
        Bundle extras = getIntent().getExtras();

        // With no extras, containerId stays 0 and pckg, userId and bookId stay null.
        if (extras != null) {
            containerId = extras.getLong("container_id");
            Container container = ContainerHolder.getInstance().get(extras.getLong("container_id"));

            // If no container is registered under the id, the activity is closed.
            if (container == null) {
                finish();
                return;
            }

            pckg = container.getDefaultPackage();
            userId = extras.getString("userId");
            bookId = extras.getString("bookId");
            tvBookName.setText(pckg.getFullTitle());

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void initWidget(){
        findViewById(R.id.goback_menu_yz).setOnClickListener(this);
        selectbg = (ImageView) findViewById(R.id.selectbg);
        ViewGroup.LayoutParams layoutParams = selectbg.getLayoutParams();
        layoutParams.width = tabWidth;
        selectbg.setLayoutParams(layoutParams);


        // Moves the highlight from its layout position to offsetm, under the first tab. Because
        // the animation does not change layout, fillAfter is what keeps it there.
        Animation  animation = new TranslateAnimation(0, offsetm,0,0);
        animation.setFillAfter(true);
        animation.setDuration(150);
        selectbg.startAnimation(animation);

        toolbarMenu = (Toolbar)findViewById(R.id.toolbar_menu);

        mListView = (ListView) findViewById(R.id.reading_menu_lv_list);
        mListView.setOnItemClickListener(this);
        tvBookName = (TextView)findViewById(R.id.tv_menu_name);
        hintIV = (TextView)findViewById(R.id.reading_menu_hint);
        diretctory = (TextView)findViewById(R.id.yz_read_menu_tv_directory);
        label = (TextView)findViewById(R.id.yz_read_menu_tv_bookmark);
    }


    private int dpToPx(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        if(R.id.goback_menu_yz==v.getId()){
            finish();
        }else if(R.id.yz_read_menu_tv_directory==v.getId()){
            currentTab=v.getId();
            label.setTextColor(getResources().getColor(R.color.less_green));
            diretctory.setTextColor(getResources().getColor(R.color.tab_green));
            onTabChange(0);
            // The contents adapter is created once and reused on every later switch back to this
            // tab.
            if(menuAdapter==null){
                menuAdapter = getDirAdapter();
            }
            mListView.setDivider(new ColorDrawable(0xffe1e0c1));
            mListView.setDividerHeight(1);
            mListView.setAdapter(menuAdapter);
        }else if(R.id.yz_read_menu_tv_bookmark==v.getId()){
            currentTab=v.getId();
            diretctory.setTextColor(getResources().getColor(R.color.less_green));
            label.setTextColor(getResources().getColor(R.color.tab_green));
            onTabChange(1);
            // Bookmarks are queried only on the first visit. After that the list is reloaded only
            // by the delete callbacks below.
            if(bookmarkAdapter==null){
                dbManager = new ReadingManager(context,userId,bookId);
                markList = dbManager.getMarks();
                bookmarkAdapter = new YzBookmarkAdapter(context,markList);
            }
            mListView.setDivider(new ColorDrawable(0x00000000));
            mListView.setDividerHeight(20);
            mListView.setAdapter(bookmarkAdapter);
            // The listener is reinstalled on each bookmark-tab click and stays attached after
            // switching to contents, so the currentTab check inside is what keeps long-press on
            // contents rows inactive.
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    if(R.id.yz_read_menu_tv_bookmark==currentTab){
                        ScalePopupBookMark scalePopupBookMark = new ScalePopupBookMark((Activity) context) {
                            @Override
                            public void onLongClickOne() {
                                // position indexes markList, which is the list backing the adapter
                                // bound at the time of the long press.
                                ReadingMark mark = markList.get(position);
                                dbManager.deleteBookMark(mark.id);
                                markList = dbManager.getMarks();
                                // A fresh adapter is built from the re-queried list instead of
                                // notifying the old one, and the field is replaced so later tab
                                // switches show the updated list.
                                bookmarkAdapter = new YzBookmarkAdapter(context,markList);
                                mListView.setAdapter(bookmarkAdapter);
                                if(bookmarkAdapter.getCount()==0){
                                    hintIV.setVisibility(View.VISIBLE);
                                    hintIV.setText("暂无记录");
                                }
                                ToastUtils.toastShort(context,"删除笔记");
                                dismiss();
                            }

                            @Override
                            public void onLongClickTwo() {
                                dbManager.deleteBookAllMark(userId,bookId);
                                markList = dbManager.getMarks();
                                bookmarkAdapter = new YzBookmarkAdapter(context,markList);
                                mListView.setAdapter(bookmarkAdapter);
                                if(bookmarkAdapter.getCount()==0){
                                    hintIV.setVisibility(View.VISIBLE);
                                    hintIV.setText("暂无记录");
                                }
                                ToastUtils.toastShort(context,"清空书签");
                                dismiss();
                            }
                        };
                        scalePopupBookMark.setBackPressEnable(false);
                        scalePopupBookMark.showPopupWindow();
                    }
                    // Returning true consumes the long press so it does not also trigger an item
                    // click.
                    return true;
                }
            });
        }

        // Shows the empty hint when the current tab has no adapter or no rows. It is
        // re-evaluated on tab clicks and after bookmark deletions.
        if(mListView.getAdapter()==null){
            hintIV.setVisibility(View.VISIBLE);
            hintIV.setText("暂无记录");
        }else{
            if(mListView.getAdapter().getCount()==0){
                hintIV.setVisibility(View.VISIBLE);
                hintIV.setText("暂无记录");
            }else{
                hintIV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called at most once per activity, the first time the contents tab is shown, and its result
     * is then cached in menuAdapter.
     */
    protected abstract BaseAdapter getDirAdapter();

    /**
     *  菜单头部导航栏点击处理
     */
    int currentIndex = 0;
    private int screenWidth;
    private int tabWidth;
    private int offsetm;
    private ImageView selectbg;
    /**
     * Animates only when moving to the other tab. Re-clicking the tab that is already selected
     * leaves animation null and returns early.
     */
    private void onTabChange(int currentTab) {
        TranslateAnimation animation = null;
        switch (currentTab) {
            case 0:
                if (currentIndex == 1) {
                    // Slides from the second tab's left edge back to the first. With the numbers
                    // above, it goes from 540+120=660 to 120.
                    animation = new TranslateAnimation(screenWidth/2+offsetm, offsetm, 0, 0);
                }
                break;

            case 1:
                if (currentIndex == 0) {
                    animation = new TranslateAnimation(offsetm, screenWidth/2+offsetm, 0, 0);
                }
                break;
            default:
                break;
        }

        if (animation == null) {
            return;
        }

        // currentIndex is updated only when an animation is made, so it always matches where the
        // highlight rests.
        currentIndex = currentTab;

        animation.setFillAfter(true);
        animation.setDuration(300);
        selectbg.startAnimation(animation);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Compares against the stored view id, so a tap on a row goes to the handler for the tab
        // whose adapter is currently bound.
        if(R.id.yz_read_menu_tv_directory==currentTab){
            onDirItemClick(parent,view,position,id);
        }else if(R.id.yz_read_menu_tv_bookmark==currentTab){
            onBookMarkItemClick(parent, view, position, id);
        }
    }
}
