/*
 * Hosts two tab pages, ConcernFragment and FanFragment, in a ViewPager driven by a
 * TabPageIndicator. The root view is inflated and wired by init only once per fragment instance.
 * On later onCreateView calls the same view is detached from its old parent and returned again.
 * The back button finishes the host activity.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.os.Bundle;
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
import com.f.xbnlkjdxcbs.wig.TabPageIndicator;

public class My_Frient_Frament extends FragmentBase {
	private KindsFragmentActivity kindsActivity;
	private View rootView;
	private ViewPager mViewPager;
	/**
	 * The tab titles; the array's length sets the page count, and each title's index matches its
	 * page.
	 */
	private static final String[] items = new String[] { "关注", "粉丝" };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		kindsActivity = (KindsFragmentActivity) activity;
	}

	@Override
	public View onCreateView(final LayoutInflater aInflater,
			final ViewGroup aContainer, final Bundle aSavedInstanceState) {
		// The root view is kept across view re-creation, so init runs only on the first inflation.
		if (rootView == null) {
			// The cloned inflater applies the page-indicator theme, so the tab indicator picks up
			// its styles.
			rootView = aInflater.cloneInContext(
					new ContextThemeWrapper(getActivity(),
							R.style.Theme_PageIndicatorDefaults)).inflate(
					R.layout.my_friend_managet, aContainer, false);
			init();
		}
		// A view can have only one parent, so the cached view is removed from its previous
		// container before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	public void init() {
		((ImageButton) this.rootView.findViewById(R.id.registerback))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						getActivity().finish();
					}
				});
		// Using the child fragment manager makes the tab fragments belong to this fragment rather
		// than to the activity.
		PageAdapter adapter = new PageAdapter(getChildFragmentManager());
		mViewPager = (ViewPager) this.rootView.findViewById(R.id.pager);
		mViewPager.setAdapter(adapter);
		final TabPageIndicator indicator = (TabPageIndicator) this.rootView
				.findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);
	}

	private class PageAdapter extends FragmentPagerAdapter {

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			LazyLoadFragmentBase fragment = null;
			// With getCount returning 2, position % 2 maps 0 to ConcernFragment and 1 to
			// FanFragment.
			if (position % items.length == 0) {
				fragment = new ConcernFragment();
			} else if (position % items.length == 1) {
				fragment = new FanFragment();
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			return items[position % items.length];
		}

	}

}
