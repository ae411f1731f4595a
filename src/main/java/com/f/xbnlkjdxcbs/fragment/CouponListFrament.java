/*
 * Shows coupons in three swipeable tabs (unused, usage record, unavailable), each backed by its
 * own lazily loading child fragment, with a TabPageIndicator above the ViewPager. The root view is
 * inflated once and kept, so returning to this fragment reuses the same pager and indicator rather
 * than building new ones. The back button finishes the whole host activity.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.fragment.base.LazyLoadFragmentBase;
import com.f.xbnlkjdxcbs.fragment.coupon.CouponDatedFragment;
import com.f.xbnlkjdxcbs.fragment.coupon.CouponNoUseFragment;
import com.f.xbnlkjdxcbs.fragment.coupon.CouponUsedFragment;
import com.f.xbnlkjdxcbs.wig.TabPageIndicator;

public class CouponListFrament extends FragmentBase {
	private KindsFragmentActivity kindsActivity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		kindsActivity = (KindsFragmentActivity) activity;
	}
	private View rootView;
	/**
	 * Tab titles: the array length sets the page count, and its order must match the fragments
	 * returned in getItem.
	 */
	private static final String[] items = { "未使用", "使用记录", "不可用"};

	private ViewPager mViewPager;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On first creation the layout is inflated through a themed inflater so the indicator
		// picks up its page-indicator styles. Later calls reuse the cached view, detaching it from
		// its previous parent first, because a view that still has a parent throws
		// IllegalStateException when added again.
		if (rootView == null) {
			ContextThemeWrapper context = new ContextThemeWrapper(getActivity(),R.style.Theme_PageIndicatorDefaults);
			LayoutInflater localInflater = inflater.cloneInContext(context);
			rootView = localInflater.inflate(R.layout.fragment_coupon_list,container, false);
			init();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	public void init(){
		((ImageButton)rootView.findViewById(R.id.registerback)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishes the activity instead of popping a back-stack entry.
				getActivity().finish();
			}
		});
		// The child fragment manager ties the tab fragments to this fragment rather than to the
		// activity.
		PageAdapter pageAdapter = new PageAdapter(getChildFragmentManager());
		mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
		mViewPager.setAdapter(pageAdapter);
		TabPageIndicator indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);
	}
	private class PageAdapter extends FragmentPagerAdapter {

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			LazyLoadFragmentBase lazyLoadFragment = null;
			// Position 0 returns CouponNoUseFragment, 1 CouponUsedFragment and 2
			// CouponDatedFragment; the modulo keeps the index within the three titles.
			switch (position % items.length) {
				case 0:
					lazyLoadFragment = new CouponNoUseFragment();
					return lazyLoadFragment;
				case 1:
					lazyLoadFragment = new CouponUsedFragment();
					return  lazyLoadFragment;
				case 2:
					lazyLoadFragment = new CouponDatedFragment();
					return  lazyLoadFragment;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Uses the same modulo as getItem, so a tab's title always matches its fragment.
			return items[position % items.length];
		}

		@Override
		public int getCount() {
			return items.length;
		}
	}
}
