/*
 * Builds four tabs from R.array.main_tabs: shelf, store, friends and user centre. Each title is
 * both the tab indicator and its fragment tag, which is how the shelf is found later. It then
 * tries a silent login with the saved account, and on success rebuilds the shelf. Reader results
 * for REQUEST_READING are passed on to the shelf fragment. UserCenterFragment maps its rows to
 * screens and sends a logged-out user to LoginActivity for most of them.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rmkj.android.ggebook.reading.activity.BaseActivity;
import rmkj.lib.utils.RMDeviceUtils;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserLocationManager;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.f.xbnlkjdxcbs.fragment.tab.BookShelfFragment;
import com.f.xbnlkjdxcbs.fragment.tab.BookStoreFragment;
import com.f.xbnlkjdxcbs.fragment.tab.FriendsFragment;

/**
 * The home screen: a tab host over the shelf, the store, the friends and the user centre.
 * The back key goes to the shown tab fragment first.
 */
public class MainActivity extends ActivityBase {
	private FragmentTabHost mTabHost;
	/**
	 * One listener at a time; the last setFBackListener wins, and null leaves back as usual.
	 */
	private FragmentBackClick backClick;

	public interface FragmentBackClick {
		/**
		 * Return true when the press was consumed.
		 */
		boolean onBackClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabs);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// titles[i] pairs with tabs[i], so the array needs at least four entries.
		String[] titles = getResources().getStringArray(R.array.main_tabs);
		Class<?>[] tabs = {BookShelfFragment.class, BookStoreFragment.class, FriendsFragment.class, UserCenterFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			mTabHost.addTab(mTabHost.newTabSpec(titles[i]).setIndicator(titles[i]), tabs[i], null);
		}
		// Called after the tabs exist, so the success handler can find the shelf by its tag.
		autoLogin();
	}

	/** Logs in again with the account that the last login saved (UserManager.saveLogin), as LoginFragment does. */
	private void autoLogin() {
		final String account = UserManager.getAccount(this), pwd = UserManager.getPassword(this);
		// Nothing is sent if the user is already logged in, no account or password is saved, or
		// there is no network.
		if (UserManager.isLogin() || TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd) || !Util.isNetworkAvailable(this)) {
			return;
		}
		Map<String, Object> location = UserLocationManager.getLocation(this);
		// A missing coordinate is sent as "0".
		String lon = TextUtils.isEmpty((String) location.get("Lontitude")) ? "0" : (String) location.get("Lontitude");
		String lat = TextUtils.isEmpty((String) location.get("Latitude")) ? "0" : (String) location.get("Latitude");
		// Account and password are URI-encoded; the device string and coordinates are appended
		// unencoded.
		String url = "http://portal.example/portal/mobile-api/mobileMember/loginIn.do?loginName=" + Uri.encode(account) + "&passWord=" + Uri.encode(pwd)
				+ "&deviceId=" + RMDeviceUtils.getDeviceUniqueString(this) + "&deviceOs=android&lon=" + lon + "&lat=" + lat
				+ "&siteId=" + Urls.siteId;
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Only when prepareLogin accepts the reply is the password put into the current
				// user info and the login saved.
				if (JsonParserUtil.prepareLogin(responseInfo.result, MainActivity.this)) {
					UserManager.currentUserInfo.setUserPassWord(pwd);
					UserManager.saveLogin(MainActivity.this, true);
					// the shelf built before the reply skipped the server's list: attached again, it loads it
					Fragment shelf = getSupportFragmentManager().findFragmentByTag(getResources().getStringArray(R.array.main_tabs)[0]);
					// Rebuilds only an attached shelf of a live activity. commitAllowingStateLoss
					// lets the commit run even if the reply arrives after state was saved.
					if (shelf != null && !shelf.isDetached() && !isFinishing()) {
						getSupportFragmentManager().beginTransaction().detach(shelf).attach(shelf).commitAllowingStateLoss();
					}
				}
			}

			// A failure is ignored and the user stays logged out.
			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}

	public FragmentTabHost getmTabHost() {
		return mTabHost;
	}

	public void setFBackListener(FragmentBackClick listener) {
		backClick = listener;
	}

	/** The shelf opens books from this activity (ReadingHelper, request REQUEST_READING): it takes the reader's result. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null when the shelf tab was never created.
		Fragment shelf = getSupportFragmentManager().findFragmentByTag(getResources().getStringArray(R.array.main_tabs)[0]);
		// Results of other requests stop at super.
		if (requestCode == BaseActivity.REQUEST_READING && shelf != null) {
			shelf.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// A listener returning false lets the default back run.
		if (backClick != null && backClick.onBackClick()) {
			return;
		}
		super.onBackPressed();
	}

	/** The user centre: one row for each screen of the user's own. */
	public static class UserCenterFragment extends Fragment {
		/**
		 * Index i serves row i of R.array.user_centre (13 entries). A Class entry starts that
		 * activity; a String names a fragment.
		 */
		static final Object[] SCREENS = {CollectionActivity.class, PersonDynamicActivity.class, MyFriendActivity.class, CouponListActivity.class, UserAccountActivity.class, UserBuyActivity.class, "UserDataFragmentV2", UserSettingActivity.class, "UserSettingFragment2", PhoneLossPassActivity.class, RankingListActivity.class, "ExperienceFragment", "UserMessageFragment"};
		/** The screens that serve a user who is not logged in; the others ask for a login first. */
		static final List<Object> WITHOUT_LOGIN = Arrays.<Object>asList(UserSettingActivity.class, "UserSettingFragment2", PhoneLossPassActivity.class);

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ListView list = new ListView(getActivity());
			list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
					getResources().getStringArray(R.array.user_centre)));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// For example, row 6 gives "UserDataFragmentV2", which opens
					// KindsFragmentActivity with fgname set to that name.
					Object screen = SCREENS[position];
					// a name is a fragment that KindsFragmentActivity hosts
					Intent intent = screen instanceof Class ? new Intent(getActivity(), (Class<?>) screen)
							: new Intent(getActivity(), KindsFragmentActivity.class).putExtra("fgname", (String) screen);
					// For a logged-out user, any screen not in WITHOUT_LOGIN is replaced by
					// LoginActivity; the asked-for screen is not opened afterwards.
					if (!WITHOUT_LOGIN.contains(screen) && !UserManager.isLogin()) {
						intent = new Intent(getActivity(), LoginActivity.class);
					}
					startActivity(intent);
				}
			});
			return list;
		}
	}
}
