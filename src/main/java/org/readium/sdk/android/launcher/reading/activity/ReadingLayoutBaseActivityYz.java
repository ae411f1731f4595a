/*
 * Builds the shared reading screen: a body that hosts the document view supplied by the subclass,
 * a top toolbar, a bottom tool bar, a footer percentage, bookmark icons, a floating content tool
 * and a first-run tip. Full-screen mode hides the toolbar and slides the bottom bar away; leaving
 * it shows both again, and the screen starts in full-screen mode. Clicks on all the tool views
 * arrive at onClick and are mapped by view id to handlers such as onClickMenu and onClickMark.
 */
package org.readium.sdk.android.launcher.reading.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.readium.sdk.android.launcher.R;
import org.readium.sdk.android.launcher.read.view.MyWebView;
import org.readium.sdk.android.launcher.reading.view.ReadingUIListenerYz;
import org.readium.sdk.android.launcher.reading.view.YzWebContentTool;
import org.readium.sdk.android.util.ConfigUtils;
import org.readium.sdk.android.util.PrefUtils;
import org.readium.sdk.android.util.ScreenUtils;
import org.readium.sdk.android.util.ToastUtils;

public abstract class ReadingLayoutBaseActivityYz<CustomView extends View>
        extends BaseActivityYz implements View.OnClickListener,
        ReadingUIListenerYz<CustomView> {

    protected View headLayout;
    protected LinearLayout bodyLayout;
    protected View view_body_line;
    protected TextView tv_head_bookname;
    protected ImageView ivToolBack;
    protected TextView tv_footer_percent;
    protected YzWebContentTool yzContentTool;
    protected LinearLayout ll_contentTool;

    private Toolbar mToolbar;
    private Activity context;

    protected CustomView docView;
    protected TextView tv_tools_title;
    protected ImageView ivToolsBookmark;

    private LinearLayout lvBottom;

    protected ImageView ivMark;

    private RelativeLayout rl_user_tip;

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    protected boolean isFull;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The document view is requested before setContentView, and initReadView, which needs the
        // inflated layout, then adds it to the body; getDocumentView therefore runs before any of
        // this class's views are looked up.
        docView = (CustomView) this.getDocumentView(savedInstanceState);
        setContentView(R.layout.reading_act_full_view_yz);
        context = this;

        initReadView();
        // The tip shows until the user taps it, which stores false under isFirstShow.
        if (PrefUtils.getBoolean(context, "isFirstShow", true)) {
            rl_user_tip.setVisibility(View.VISIBLE);
        }else
            {
            rl_user_tip.setVisibility(View.GONE);

        }


        changeFull(true);// 初始化 全屏


        isFull=true;// 默认全屏 所以此状态true
        // In onCreate the bar has not been laid out yet, so getHeight gives 0 and the slide-out
        // started by changeFull moves nothing; setting GONE hides the bar directly.
        lvBottom.setVisibility(View.GONE);


        ConfigUtils.setStatusBarColor(ReadingLayoutBaseActivityYz.this, mToolbar);


    }



    /**
     * With full true, the toolbar leaves with its exit animation, the window switches to full
     * screen and the bottom bar slides out; with false, all of this is reversed.
     */
    protected void changeFull(boolean full) {
        if (!full) {
            // FLAG_FORCE_NOT_FULLSCREEN overrides the FLAG_FULLSCREEN left set by an earlier
            // full-screen call, so that flag is not cleared here.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mToolbar.clearAnimation();
            final Animation animToolBar =
                    AnimationUtils.loadAnimation(context, R.anim.top_translate_enter);
            mToolbar.setAnimation(animToolBar);

            ConfigUtils.setStatusBarColor(context,mToolbar);

            mToolbar.setVisibility(View.VISIBLE);
            animToolBar.start();
            showBottomView(false);

        } else {

            mToolbar.clearAnimation();
            final Animation animToolBar =
                    AnimationUtils.loadAnimation(ReadingLayoutBaseActivityYz.this, R.anim.top_translate_exit);
            mToolbar.setAnimation(animToolBar);
            animToolBar.start();
            mToolbar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            showBottomView(true);

        }

    }



    /**
     * 显示隐藏底部视图 动画
     *
     * @param isHidden
     */
    public final void showBottomView(boolean isHidden) {
        int endY = 0;
        int startY = 0;
        TranslateAnimation ta;

        if (!isHidden) { // 显示
            lvBottom.setVisibility(View.VISIBLE);
            endY = lvBottom.getHeight();
            startY = 0;
        } else { // 隐藏
            endY = 0;
            startY = lvBottom.getHeight();
        }

        // TranslateAnimation takes fromX, toX, fromY, toY, so for a bar 120 px tall, showing
        // slides it from 120 to 0 and hiding slides it from 0 to 120; fillAfter keeps the end
        // offset, so a hidden bar stays visible, just moved off its place.
        ta = new TranslateAnimation(0, 0, endY, startY);

        ta.setDuration(400);
        ta.setFillAfter(true);
        lvBottom.startAnimation(ta);

    }


    protected final void setReadPercent(final float p_readPercent) {

        // Posted to the UI thread, so this may be called from any thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tv_footer_percent == null)
                    return;
                // The fraction is shown as a percentage with two decimals: 0.4567 becomes 45.67%.
                String p_str = String.format("%.02f%%", p_readPercent * 100);
                tv_footer_percent.setText(p_str);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unlike the float version, this writes the view directly, so callers must already be on the
     * UI thread.
     */
    protected final void setReadPercent(final int p_leftPages, final int p_totalLeftPages) {

        if (tv_footer_percent == null)
            return;

        float p_readPercent = 0;
        // The order of checks matters: more left pages than total gives 100%, and that is tested
        // before a zero total, so 1 of 0 shows 100.00%; 3 of 12 shows 25.00%.
        if (p_leftPages > p_totalLeftPages)
            p_readPercent = 1;
        else if (p_totalLeftPages == 0)
            p_readPercent = 0;
        else
            p_readPercent = (float) p_leftPages
                    / (float) p_totalLeftPages;
        String p_str = String.format("%.02f%%", p_readPercent * 100);

        tv_footer_percent.setText(p_str);
    }

    /**
     * Showing the bookmark ribbon also hides the footer percentage; HideMark restores both.
     */
    protected void ShowMark() {
        ivMark.setVisibility(View.VISIBLE);
        ivToolsBookmark.setImageResource(R.mipmap.bookmark_on);
        tv_footer_percent.setVisibility(View.INVISIBLE);
    }

    protected void HideMark() {
        ivMark.setVisibility(View.INVISIBLE);
        ivToolsBookmark.setImageResource(R.mipmap.bookmark_off);
        tv_footer_percent.setVisibility(View.VISIBLE);

    }

    /**
     * Must run after setContentView, since every reference here comes from the inflated layout;
     * docView is added to the body only when the subclass supplied one.
     */
    private void initReadView() {
        headLayout = findViewById(R.id.layout_header);
        bodyLayout = (LinearLayout) findViewById(R.id.layout_body);
        view_body_line = findViewById(R.id.view_body_line);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        lvBottom = (LinearLayout) findViewById(R.id.rl_under_tool);

        LinearLayout ll_tools_menu = (LinearLayout) findViewById(R.id.ll_tools_menu);
        RelativeLayout ll_tools_settings = (RelativeLayout) findViewById(R.id.ll_tools_settings);
        LinearLayout ll_tools_note = (LinearLayout) findViewById(R.id.ll_tools_note);
        LinearLayout ll_tools_share = (LinearLayout) findViewById(R.id.ll_tools_share);
        tv_tools_title = ((TextView) findViewById(R.id.tv_title));
        yzContentTool = (YzWebContentTool) findViewById(R.id.contentTool_Yz);

        bodyLayout.setBackgroundColor(Color.WHITE);
        if (docView != null)
            bodyLayout.addView(docView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        ll_contentTool=((LinearLayout) findViewById(R.id.ll_contentTool_Yz));
        // INVISIBLE rather than GONE keeps the tool measured, so showContentTool can read its
        // height.
        ll_contentTool.setVisibility(View.INVISIBLE);

        // 获取顶部标题控件引用
        ivToolBack = (ImageView) findViewById(R.id.iv_tools_back);
        tv_head_bookname = (TextView) findViewById(R.id.tv_readbookname);

        tv_footer_percent = (TextView) findViewById(R.id.tv_percent);
        ivMark = (ImageView) findViewById(R.id.iv_body_mark);

        ivToolsBookmark = (ImageView) findViewById(R.id.iv_tools_bookmark);

        rl_user_tip = (RelativeLayout) findViewById(R.id.rl_user_tip);

        // 为顶部标题控件绑定事件
        ivToolBack.setOnClickListener(this);

        ivToolsBookmark.setOnClickListener(this);
        ivMark.setOnClickListener(this);
        ll_tools_menu.setOnClickListener(this);
        ll_tools_settings.setOnClickListener(this);

        ll_tools_note.setOnClickListener(this);
        ll_tools_share.setOnClickListener(this);

        rl_user_tip.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        params.gravity = Gravity.BOTTOM;


        // Dispatch is by view id; the share entry only shows a toast.
        int id = v.getId();
        if (id == R.id.iv_tools_back) {// 返回键
            onClickFinish();
        } else if (id == R.id.ll_tools_menu) {// 目录
            onClickMenu();
        } else if (id == R.id.iv_tools_bookmark) {// 书签

            onClickMark();

        } else if (id == R.id.ll_tools_settings) {// 设置

            onClickSetting();

        } else if (id == R.id.ll_tools_note) {// 笔记
            onClickNote();
        } else if (id == R.id.ll_tools_share) {// 分享
            ToastUtils.toastShort(context, "分享功能");
        } else if (id == R.id.rl_user_tip) {// 说明

            if (rl_user_tip.getVisibility() == View.VISIBLE) {
                rl_user_tip.setVisibility(View.GONE);

                // Storing false keeps the tip hidden on later launches.
                PrefUtils.setBoolean(context, "isFirstShow",false);
            }
        }
    }


    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Supplies the view placed in the body; onCreate casts it to CustomView.
     */
    public abstract MyWebView getDocumentView(Bundle savedInstanceState);


    public void hideContentTool()
    {
        if(ll_contentTool.getVisibility()==View.VISIBLE)
        {
            ll_contentTool.setVisibility(View.GONE);
        }
    }

    public void setContentToolListener(YzWebContentTool.EpubContentToolListener listener)
    {
        // Forwards to the content tool looked up in initReadView, so this must be called after
        // onCreate.
        yzContentTool.setListener(listener);
    }

    /**
     * Places the tool 90 px below scrollY, pushed up if it would pass the screen bottom: with a
     * 1920 px screen, a 200 px tool and scrollY 1700, the margin 1790 plus 200 reaches 1920, so
     * the margin becomes 1720.
     */
    public void showContentTool(float scrollY,boolean isDown)
    {
        int phoneHeight= ScreenUtils.getScreenHeight(this);
        int top_h=90;
        int tool_h=ll_contentTool.getMeasuredHeight();


        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) ll_contentTool.getLayoutParams());
        layoutParams.topMargin=((int) scrollY)+top_h;
        if((layoutParams.topMargin+tool_h)>=phoneHeight)
        {
            layoutParams.topMargin=phoneHeight-tool_h;
        }

        ll_contentTool.setLayoutParams(layoutParams);

        ll_contentTool.setVisibility(View.VISIBLE);

    }

}
