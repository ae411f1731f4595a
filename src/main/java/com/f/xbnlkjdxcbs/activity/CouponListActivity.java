/*
 * Shows a coupon list screen with a back button and a three-page ViewPager of coupon fragments
 * under a MagicIndicator tab strip. init wires the back button and the pager adapter first, then
 * initMagicIndicator1 builds the tabs; that order matters because tab clicks and
 * ViewPagerHelper.bind both use mViewPager. The static items array drives both the adapter's page
 * count and the navigator's tab count, and mDataList supplies the tab titles. Adding a label
 * therefore also needs a matching case in PageAdapter.getItem.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.fragment.base.LazyLoadFragmentBase;
import com.f.xbnlkjdxcbs.fragment.coupon.CouponDatedFragment;
import com.f.xbnlkjdxcbs.fragment.coupon.CouponNoUseFragment;
import com.f.xbnlkjdxcbs.fragment.coupon.CouponUsedFragment;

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

public class CouponListActivity extends ActivityBase implements View.OnClickListener {

    private ViewPager mViewPager;

    /**
     * Label at index i is the title for the fragment that PageAdapter.getItem creates in case i.
     */
    private static final String[] items = {"未使用", "使用记录", "不可用"};
    /**
     * Arrays.asList gives a fixed-size list backed by items, so the titles always match the array.
     */
    private List<String> mDataList = Arrays.asList(items);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        init();
    }

    public void init() {
        ImageButton btn_register_back = (ImageButton) findViewById(R.id.registerback);
        btn_register_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter must be on the pager before initMagicIndicator1 binds the indicator to it.
        PageAdapter adapter = new PageAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(adapter);


        initMagicIndicator1();

    }

    //顶端tab变色
    private void initMagicIndicator1() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator1);
        magicIndicator.setBackgroundColor(0xFFFFFFFF);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Tab count comes from the same array as PageAdapter.getCount, so tabs and pages
                // stay in step at 3 each.
                return items == null ? 0 : items.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(0xFF000000);
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.themeColor));
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final, so each tab's listener keeps its own position; tapping
                        // the third tab calls setCurrentItem(2).
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 2));
                linePagerIndicator.setColors(getResources().getColor(R.color.themeColor));
                return linePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection events to the indicator, so title
        // colours and the underline follow swipes as well as taps.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * No view in this class registers the activity itself as listener; the back button uses its
     * own anonymous listener.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs only
     * when a page's fragment is first needed.
     */
    private class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            LazyLoadFragmentBase mFragment = null;
            // The modulo keeps the case within 0..2; for example, position 4 gives 4 % 3 = 1,
            // which yields CouponUsedFragment.
            switch (position % items.length) {
                case 0:
                    mFragment = new CouponNoUseFragment();
                    break;
                case 1:
                    mFragment = new CouponUsedFragment();
                    break;
                case 2:
                    mFragment = new CouponDatedFragment();
                    break;
            }
            return mFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same modulo as getItem so each title matches its fragment.
            return items[position % items.length];
        }

        @Override
        public int getCount() {
            return items.length;
        }
    }
}
