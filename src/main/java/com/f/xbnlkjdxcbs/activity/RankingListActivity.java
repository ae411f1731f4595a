/*
 * Ranking screen with three pages in a ViewPager. As the user scrolls, the matching label (tv_1,
 * tv_2 or tv_4) turns red, and bt1/bt2 are clickable only on the first page. Each sort button
 * posts a SortEvent on EventBus carrying "desc" or "asc" and an int, 1 for bt1/bt2, 2 for bt3/bt4
 * and 3 for bt5/bt6. The pager fragments pick these events up. The label views map to pages as
 * ly_tv 0, tv_2 1 and tv_4 2.
 */
package com.f.xbnlkjdxcbs.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.SortEvent;
import com.f.xbnlkjdxcbs.fragment.base.LazyLoadFragmentBase;
import com.f.xbnlkjdxcbs.fragment.rank.ActivationFrament;
import com.f.xbnlkjdxcbs.fragment.rank.ReadBookFrament;
import com.f.xbnlkjdxcbs.fragment.rank.ReleaseCountFrament;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RankingListActivity extends ActivityBase implements View.OnClickListener {

	private LinearLayout layout;
	private TextView textView_1, textView_2, textView_4;
	private ImageView button_1, button_2, button_3, button_4, button_5, button_6;
	private ViewPager viewPager;
	/**
	 * Filled in initdata. The adapter uses it only for its size; the pages themselves come from
	 * getItem.
	 */
	private ArrayList<Fragment> list;
	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paihangbang2);
		// initdata must run before the adapter is built, since that uses fm and list. initView
		// must run before the listener, which touches the text views and buttons.
		initdata();
		initView();
		viewPager.setAdapter(new MyAdapter(fm, list));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg0 is the first page currently visible, so colours switch as scrolling starts.
				// A drag from page 0 toward 1 keeps page 0 highlighted until page 1 fully takes
				// over.
				switch (arg0) {
				case 0:
					textView_1.setTextColor(getResources().getColor(R.color.s_red_light));
					textView_2.setTextColor(getResources().getColor(R.color.black));
					textView_4.setTextColor(getResources().getColor(R.color.black));
					// Sort buttons bt1 and bt2 respond only while the first page leads.
					button_1.setClickable(true);
					button_2.setClickable(true);
					break;
				case 1:
					textView_1.setTextColor(getResources().getColor(R.color.black));
					textView_2.setTextColor(getResources().getColor(R.color.s_red_light));
					textView_4.setTextColor(getResources().getColor(R.color.black));
					button_1.setClickable(false);
					button_2.setClickable(false);
					break;
				case 2:
					textView_1.setTextColor(getResources().getColor(R.color.black));
					textView_2.setTextColor(getResources().getColor(R.color.black));
					textView_4.setTextColor(getResources().getColor(R.color.s_red_light));
					button_1.setClickable(false);
					button_2.setClickable(false);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageSelected(int arg0) {

			}
		});
	}

	public void initView() {

		// Tints the status bar black, with 100 passed as the alpha.
		StatusBarUtil.setColor(this, getResources().getColor(R.color.black), 100);

		textView_1 = (TextView) findViewById(R.id.tv_1);
		textView_2 = (TextView) findViewById(R.id.tv_2);
		textView_4 = (TextView) findViewById(R.id.tv_4);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		button_1 = (ImageView) findViewById(R.id.bt1);
		button_2 = (ImageView) findViewById(R.id.bt2);
		button_3 = (ImageView) findViewById(R.id.bt3);
		button_4 = (ImageView) findViewById(R.id.bt4);
		button_5 = (ImageView) findViewById(R.id.bt5);
		button_6 = (ImageView) findViewById(R.id.bt6);
		layout = (LinearLayout) findViewById(R.id.ly_tv);
		findViewById(R.id.registerback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initdata() {
		fm = getSupportFragmentManager();
		list = new ArrayList<Fragment>();
		list.add(new ActivationFrament());
		list.add(new ReleaseCountFrament());
		list.add(new ReadBookFrament());
	}

	public class MyAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;
		private List<Fragment> list;

		public MyAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
			this.fm = fm;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			LazyLoadFragmentBase fragment = null;
			// The modulo keeps the index in 0..2 even if the count ever exceeded three. Positions
			// outside the cases would return null.
			switch (position % list.size()) {
			case 0:
				// Fresh instances are returned rather than the ones in list. FragmentPagerAdapter
				// calls getItem only when the manager has no fragment for that position yet.
				fragment = new ActivationFrament();
				break;
			case 1:
				fragment = new ReleaseCountFrament();
				break;
			case 2:
				fragment = new ReadBookFrament();
				break;
			}
			return fragment;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt1:
			onBtone();
			break;
		case R.id.bt2:
			onBttwo();
			break;
		case R.id.bt3:
			// Posted to every EventBus subscriber of SortEvent; the number, not the visible page,
			// decides who reacts.
			EventBus.getDefault().post(new SortEvent("desc", 2));
			break;
		case R.id.bt4:
			EventBus.getDefault().post(new SortEvent("asc", 2));
			break;
		case R.id.bt5:
			EventBus.getDefault().post(new SortEvent("desc", 3));
			break;
		case R.id.bt6:
			EventBus.getDefault().post(new SortEvent("asc", 3));
			break;
		case R.id.tv_2:
			// The view ids are not in page order: tv_2 jumps to page 1, and the ly_tv container,
			// not tv_1, jumps to page 0.
			viewPager.setCurrentItem(1);
			break;
		case R.id.ly_tv:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_4:
			viewPager.setCurrentItem(2);
			break;
		}
	}

	public void onBtone() {
		EventBus.getDefault().post(new SortEvent("desc", 1));
	}

	public void onBttwo() {
		EventBus.getDefault().post(new SortEvent("asc", 1));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the fragments built in initdata; list is not read again after this.
		list.clear();
		list = null;
	}

}
