/*
 * Keeps a row of equal-width tabs in step with a ViewPager. setViewPager makes the strip the
 * pager's page listener and builds one tab per adapter page. A tap sets the pager's page, and the
 * pager's onPageSelected then calls select. select recolours the tabs, scrolls the chosen one
 * toward the centre and triggers a redraw, in which dispatchDraw draws the underline. The selected
 * index is shared between select and dispatchDraw.
 */
package com.f.xbnlkjdxcbs.wig;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs bound to a ViewPager: one tab a page, titled by the adapter's getPageTitle. A tap
 * on a tab shows its page; the tab of the page shown is coloured and underlined.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private static final int NORMAL = 0xFF666666;
    private static final int SELECTED = 0xFF1E88E5;

    private final LinearLayout tabs;
    private final Paint line = new Paint();
    private final float lineHeight;
    private ViewPager pager;
    private int selected;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the tab row to the strip width when the tabs would be narrower,
        // so the weighted tabs share that width.
        setFillViewport(true);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        line.setColor(SELECTED);
        lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        setWillNotDraw(false);
    }

    public void setViewPager(ViewPager view) {
        if (pager == view) {
            return;
        }
        if (pager != null) {
            // The old pager is unhooked so it no longer moves this strip.
            pager.removeOnPageChangeListener(this);
        }
        pager = view;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // All tabs are rebuilt from the adapter. With no adapter, the strip is left empty.
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            // Each listener keeps its own copy of the loop index, so each tab opens its own page.
            final int index = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        select(pager.getCurrentItem());
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == index);
            tab.setTextColor(i == index ? SELECTED : NORMAL);
        }
        final View tab = tabs.getChildAt(index);
        if (tab != null) {
            // Posted so it runs after layout has placed the tabs. It centres the tab: a tab at 300
            // px that is 100 px wide, in a 400 px strip, scrolls to 150.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabs.getChildAt(selected);
        if (tab != null) {
            // Drawn after the tabs, as a bar one lineHeight tall along the bottom, spanning the
            // selected tab.
            canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), line);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
