/*
 * Shows three pages (friends, book reviews, nearby users) in a ViewPager with a tab strip above it
 * that highlights the page in view and switches pages on tap. The view is inflated once and reused
 * across onCreateView calls, and both the pager adapter and the tab strip take their page count
 * and titles from the same static items array. Attaching to the host also clears the back listener
 * that BookStoreFragment registers on the MainActivity.
 */
package com.f.xbnlkjdxcbs.fragment.tab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.MainActivity;
import com.f.xbnlkjdxcbs.fragment.bgroup.BookReviewfragment;
import com.f.xbnlkjdxcbs.fragment.bgroup.MyFriendFragment;
import com.f.xbnlkjdxcbs.fragment.bgroup.UserNearbyFragment;
import com.jaeger.library.StatusBarUtil;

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

public class FriendsFragment extends Fragment {
    /**
     * Page titles in display order; PageAdapter.getItem returns the page fragment for each of
     * these positions.
     */
    private static final String[] items = new String[]{"我的好友", "书评广场", "附近的人"};
    private List<String> mDataList = Arrays.asList(items);
    private MainActivity mainActivity;
    private ViewPager mViewPager;
    private View rootView;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the root view keeps the pager and its child fragments alive across tab switches;
        // detaching it from any old parent lets it be added to the new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bookfriendfragment, container, false);
            init();
        }
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.black), 100);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the back listener so back presses are no longer routed to BookStoreFragment's
        // handler while this tab is created.
        mainActivity.setFBackListener(null);
    }

    public void init() {
        // The child fragment manager keeps the page fragments owned by this fragment rather than
        // by the activity.
        PageAdapter adapter = new PageAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(adapter);
        initMagicIndicator1();
    }

    private void initMagicIndicator1() {
        MagicIndicator magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator1);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // Adjust mode spreads the three titles evenly across the full width instead of letting
        // them scroll.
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
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.themeColor));
                colorTransitionPagerTitleView.setText(mDataList.get(index));
                // Tapping a title selects the matching page; the index is captured per title when
                // the view is built.
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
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
        // Binding keeps the indicator line and title colours in step with pager scrolling and
        // selection.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    private class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // The modulo maps position onto the titles; with getCount returning 3, positions 0 to
            // 2 map to themselves, so one of the three cases always matches.
            int i = position % FriendsFragment.items.length;
            switch (i) {
                case 0:
                   fragment = new MyFriendFragment();
                    break;
                case 1:
                    fragment = new BookReviewfragment();
                    break;
                case 2:
                    fragment = new UserNearbyFragment();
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
}
