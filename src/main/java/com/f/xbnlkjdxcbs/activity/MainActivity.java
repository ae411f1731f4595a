package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.fragment.tab.BookShelfFragment;
import com.f.xbnlkjdxcbs.fragment.tab.BookStoreFragment;

/**
 * The home screen: a tab host over the shelf, the store, the friends and the user centre.
 * The back key goes to the shown tab fragment first.
 */
public class MainActivity extends ActivityBase {
	private FragmentTabHost mTabHost;
	private FragmentBackClick backClick;

	public interface FragmentBackClick {
		boolean onBackClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabs);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		String[] titles = getResources().getStringArray(R.array.main_tabs);
		Class<?>[] tabs = {BookShelfFragment.class, BookStoreFragment.class, UserCenterFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			mTabHost.addTab(mTabHost.newTabSpec(titles[i]).setIndicator(titles[i]), tabs[i], null);
		}
	}

	public FragmentTabHost getmTabHost() {
		return mTabHost;
	}

	public void setFBackListener(FragmentBackClick listener) {
		backClick = listener;
	}

	/** The shelf opens books from this activity (ReadingHelper, request 257): it takes the reader's result. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment shelf = getSupportFragmentManager().findFragmentByTag(getResources().getStringArray(R.array.main_tabs)[0]);
		if (requestCode == 257 && shelf != null) {
			shelf.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (backClick != null && backClick.onBackClick()) {
			return;
		}
		super.onBackPressed();
	}

	/** The user centre: one row for each screen of the user's own. */
	public static class UserCenterFragment extends Fragment {
		static final Class<?>[] SCREENS = {CollectionActivity.class};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ListView list = new ListView(getActivity());
			list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
					getResources().getStringArray(R.array.user_centre)));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					startActivity(new Intent(getActivity(), SCREENS[position]));
				}
			});
			return list;
		}
	}
}
