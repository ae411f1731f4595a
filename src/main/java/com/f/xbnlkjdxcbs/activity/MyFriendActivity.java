/*
 * Shows two swipeable tabs, the followed users and the fans. A ViewPager is filled by a
 * FragmentPagerAdapter that puts ConcernFragment at position 0 and FanFragment at position 1. A
 * MagicIndicator tab bar above it takes its titles and count from the same items array.
 * ViewPagerHelper links the indicator to page scrolling, and tapping a title moves the pager to
 * that page. init has to assign mViewPager and its adapter before initMagicIndicator1, because the
 * title click listeners and the binding both use that pager.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.fragment.ConcernFragment;
import com.f.xbnlkjdxcbs.fragment.FanFragment;
import com.f.xbnlkjdxcbs.fragment.base.LazyLoadFragmentBase;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 我的关注与我的粉丝
 */
public class MyFriendActivity extends ActivityBase implements View.OnClickListener{


    /**
     * The order of the titles must match the fragment order in getItem; the tab count is the
     * length of this array.
     */
    private static final String[] items = {"关注", "粉丝"};

    private ViewPager mViewPager;
    /**
     * A list view over the same titles, which the indicator uses to read the text for each tab.
     */
    private List<String> mDataList = Arrays.asList(items);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_friend_activity);
        init();
    }
    public void init(){

        // Back closes the activity directly rather than going through onBackPressed.
        ImageButton back =(ImageButton) findViewById(R.id.registerback);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        PageAdapter mAdapter = new PageAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);
        initMagicIndicator1();
    }
    @Override
    public void onClick(View v) {

    }
    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position; after
     * that it reuses the one it keeps.
     */
    private class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {

            LazyLoadFragmentBase fragment = null;
            // getCount returns 2, so positions are 0 or 1 and the modulo leaves them unchanged,
            // for example position 1 gives 1 % 2 = 1, which is FanFragment.
            switch (position % items.length) {
                case 0:
                    fragment = new ConcernFragment();
                    break;
                case 1:
                    fragment = new FanFragment();
                    break;
                default:
                    fragment = null;
                    break;
            }

            return fragment;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return items[position % items.length];
        }
        @Override
        public int getCount() {
            return items.length;
        }

    }
    private void initMagicIndicator1() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator1);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the two titles evenly across the indicator's width instead of
        // letting them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return items == null ? 0 : items.length;
            }
            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.BLACK);
                // During a swipe, ColorTransitionPagerTitleView blends each title between black
                // and this theme color, following the scroll offset.
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.themeColorDark));
                colorTransitionPagerTitleView.setText(mDataList.get(index));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is the final parameter captured by this listener, so each title
                        // always selects its own page.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // The line is 2 dp high, converted to pixels for the current screen density.
                linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 2));

                linePagerIndicator.setColors(getResources().getColor(R.color.themeColorDark));
                return linePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // The binding passes the pager's scroll and selection events to the indicator, keeping the
        // underline and title colors in step with swipes.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }
}
