/*
 * Shows the fans list of either the signed-in user or another account named in the host activity's
 * intent, fetched from a portal endpoint 200 entries per page. Each resume resets to page 1 and
 * reloads, and reaching the end of the list through the load-more container advances pageIndex and
 * appends the next page. loadData fills the shared list field, and the inner Adapter renders it,
 * letting the signed-in user follow or unfollow a fan or open that fan's dynamic page. When
 * viewing one's own list, the fan and follow counts on UserManager.currentUserInfo are kept in
 * step with the results.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.model.FocusAndFansModel;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.utils.ViewHolder;
import com.f.xbnlkjdxcbs.wig.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreDefaultFooterView;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝
 * 
 */
public class UserFansFragment extends FragmentBase {
	private View rootView;
	private ImageButton back;
	/**
	 * Holds only the most recent list request, so onDestroyView can cancel it.
	 */
	private HttpHandler<String> handler;
	/**
	 * One-based page number sent to the server; advanced before a load-more request and rolled
	 * back if that request fails.
	 */
	private int pageIndex = 1;
	private KindsFragmentActivity kf;
	private ListView lv;
	private TextView noDataTip,title;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private LoadMoreDefaultFooterView footerView;
	/**
	 * Shared between the loadData callbacks, which replace or extend it, and the Adapter, which
	 * reads it for every row.
	 */
	private List<FocusAndFansModel> list = new ArrayList<FocusAndFansModel>();
	private Adapter adapter;
	private TextView count;
	/**
	 * True when showing another account's fans; this hides the follow buttons and skips the count
	 * updates.
	 */
	private boolean isOther = false;
	private String loginName;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast makes KindsFragmentActivity a required host: the back button and row inflation
		// both use it.
		kf = (KindsFragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loginName is read only in "other" mode; if it is absent or empty, loadData falls back to
		// the current account.
		isOther = getActivity().getIntent().getBooleanExtra("is_other", false);
		if (isOther) {
			loginName = getActivity().getIntent().getStringExtra("loginname");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.userfansfragment, container, false);
		initUI();
		initData();
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume starts again from page 1 with flag 0, which replaces the whole list rather
		// than appending to it.
		pageIndex = 1;
		loadData(0);
	}
	
	private void initUI(){
		count = (TextView) rootView.findViewById(R.id.fanscount);
		title = (TextView) rootView.findViewById(R.id.title_fans);
		back = (ImageButton) rootView.findViewById(R.id.userfansback);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				kf.onBackPressed();
			}
		});
		lv = (ListView) rootView.findViewById(R.id.fanslist);
        noDataTip = (TextView) rootView.findViewById(R.id.nodatatip);
		loadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
		// The footer starts hidden and is attached to the container only after a first page comes
		// back full.
		footerView = new LoadMoreDefaultFooterView(getActivity());
		footerView.setVisibility(View.GONE);
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				pageIndex++;
				loadData(2);
			}
		});
	}
	
	/**
	 * 
	 * @param flag 0 第一次加载 2 上拉加载
	 */
	private void loadData(final int flag) {
		if (!Util.isNetworkAvailable(getActivity())) {
			Util.showToast(getActivity(), "网络不可用");
			return;
		}
		String uName;
		if (isOther && !TextUtils.isEmpty(loginName)) {
			uName = loginName;
		} else {
			uName = UserManager.currentUserInfo.getUserAccount();
		}
		// The pageSize of 200 must match the threshold of 200 used in onSuccess to decide whether
		// more pages may exist.
		String fansurl = "http://portal-server.example/portal/mobile-api/mobileMember/getRelationNameList.do?&pageIndex="+pageIndex+"&loginName="+encodeParam(uName)+"&type=2&pageSize=200&siteId="+Urls.siteId;
		// the token is appended after logging so it never reaches the log
		LogUtil.w("==获取粉丝关注列表==="+fansurl);
		fansurl = fansurl+"&token="+encodeParam(UserManager.currentUserInfo.getToken());
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 keeps a repeated GET to the same URL from being answered from the
		// xUtils cache.
		httpUtils.configCurrentHttpCacheExpiry(0);
		handler = httpUtils.send(HttpRequest.HttpMethod.GET, fansurl, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// Only the first-page load shows the progress dialog; appends rely on the footer
				// instead.
				if (flag == 0) {
					showProgress("加载中...");
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				List<FocusAndFansModel> mlist = JsonParserUtil.parserFocusAndFans(result.result,getActivity());
				// The first-page branch replaces the list and builds a fresh Adapter. For example,
				// 200 results attach the load-more footer, while 150 results leave load-more off.
				if (flag == 0) {
					closeProgress();
					if (mlist.size() > 0) {
						noDataTip.setVisibility(View.GONE);
						list.clear();
						list.addAll(mlist);
						title.setText("粉丝 (" + list.size() + ")");
						adapter = new Adapter();
						lv.setAdapter(adapter);
						if (mlist.size() >= 200) {
							loadMoreListViewContainer.setLoadMoreView(footerView);
							loadMoreListViewContainer.setLoadMoreUIHandler(footerView);
						}
					} else {
						// An empty first page still clears the old rows and notifies any existing
						// adapter, so stale fans disappear before the tip is shown.
						list.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						title.setText("粉丝 (" + list.size() + ")");
						noDataTip.setVisibility(View.VISIBLE);
					}
				} else {
					if (mlist.size() > 0) {
						list.addAll(mlist);
						adapter.notifyDataSetChanged();
					}
					// For appends, a page of 37 items finishes with no more pages, while exactly
					// 200 keeps load-more open. An empty page also ends here without touching the
					// adapter.
					if (mlist.size() < 200) {
						loadMoreListViewContainer.loadMoreFinish(false, false);
					} else {
						loadMoreListViewContainer.loadMoreFinish(false, true);
					}
				}
				// The fan count is stored only for one's own list. A first load writes it even
				// when it is 0, but an append rewrites it only while the list is non-empty.
				if (!isOther) {
					if (flag == 0 || list.size() > 0) {
						UserManager.currentUserInfo.setFans(String.valueOf(list.size()));
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (flag == 0) {
					closeProgress();
				} else {
					// Undoing the increment makes the next pull request the same page again.
					pageIndex--;
					loadMoreListViewContainer.loadMoreError(0, "网络错误");
				}
				Util.showToast(getActivity(), "网络错误");
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		// Cancels a list request still in flight before the view is dropped; follow-toggle
		// requests are not held and are not cancelled here.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		rootView = null;
		super.onDestroyView();
	}
	
	private void initData(){
		
	}
	
	/**
	 * Form-encodes a query value as UTF-8, for example "a b" becomes "a+b". A null value becomes
	 * the text "null", and the encoding exception path returns the value unchanged.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return String.valueOf(value);
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * Renders the shared list one row per fan, using the row position as the item id.
	 */
	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A recycled row is reused when given, and its child views are looked up on every call
			// through ViewHolder.get.
			if (view == null) {
				view = LayoutInflater.from(kf).inflate(R.layout.fansitem, viewGroup, false);
			}
			final FocusAndFansModel model = list.get(i);
			CircleImageView headicon = (CircleImageView) ViewHolder.get(view,R.id.fansheadicon);
			final TextView name = (TextView) ViewHolder.get(view,R.id.textview_name);
			ImageView gender = (ImageView) ViewHolder.get(view,R.id.gender);
			TextView desc = (TextView) ViewHolder.get(view,R.id.textview_desc);
			final Button foucus = (Button) ViewHolder.get(view, R.id.foucus);
			// In "other" mode the button is hidden, and its click handler also returns early, so
			// no toggle is sent.
			if (isOther) {
				foucus.setVisibility(View.GONE);
			} else {
				foucus.setVisibility(View.VISIBLE);
			}
			// 设置头像
			Glide.with(getActivity())
					.load(Util.getImgUrl(model.getPicture()))
					.error(R.mipmap.avatar).crossFade()
					.into(headicon);

			// 设置名字
			if (TextUtils.isEmpty(model.getUserNick())|| model.getUserNick().equals(" ") || model.getUserNick().equals("null")) {
				// This branch is reached when the nick is empty, a single space or the text
				// "null". The login name is shown as it is for the signed-in account, and through
				// Util.changeNick for anyone else.
				if (UserManager.currentUserInfo.getUserAccount().equals(model.getLoginName())) {
					name.setText(model.getLoginName());
				} else {
					name.setText(Util.changeNick(model.getLoginName()));
				}
			} else {
				// With a usable nick, the same split applies: a nick equal to the current user's
				// nick is shown unchanged, and others pass through Util.changeNick.
				if (UserManager.currentUserInfo.getUserNick().equals(model.getUserNick())) {
					name.setText(model.getUserNick());
				} else {
					name.setText(Util.changeNick(model.getUserNick()));
				}
			}
			
			// 设置数据
			if ("1".equals(model.getGender()) || "男".equals(model.getGender())|| "".equals(model.getGender())) {
				// "1", "男" and the empty string pick the male icon; any other value, including
				// null, picks the female one.
				gender.setBackgroundResource(R.mipmap.near_man);
			} else {
				gender.setBackgroundResource(R.mipmap.near_woman);
			}
			// Only an exact empty string shows the placeholder text.
			if (!"".equals(model.getSignature())) {
				desc.setText(model.getSignature());
			} else {
				desc.setText("暂无签名");
			}
			
			if (model.isAttention()) {
				setButtonStyle(foucus, true);
			} else {
				setButtonStyle(foucus,false);
			}
			
			// 关注或取消关注好友
			foucus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isOther) {
						return;
					}
					toggleF(model);
				}
			});
			// Tapping a row opens that fan's dynamic page in a new KindsFragmentActivity, except
			// when the fan is the account stored in UserManager.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String fanName = model.getLoginName();
					if (!TextUtils.isEmpty(fanName) && fanName.equals(UserManager.getAccount(getActivity()))) {
						return;
					}
					Intent i = new Intent(getActivity(),KindsFragmentActivity.class);
					i.putExtra("fgname", "Frient_Dynamic_Frament");
					i.putExtra("loginName", fanName);
					getActivity().startActivity(i);
				}
			});
			return view;
		}
		
		/**
		 * 关注或者取消关注
		 */
		private void toggleF(final FocusAndFansModel model) {
			// Sends one attendFriend call with the current user as clickUser and the fan as
			// mainUser. The new button state is taken from the reply's message, not from the state
			// before the tap.
			if (!Util.isNetworkAvailable(getActivity())) {
				Util.showToast(getActivity(), "网络不可用");
				return;
			}
			String url = "http://portal-server.example/portal/mobile-api/bookFriendInfo/attendFriend.do?clickUser="+encodeParam(UserManager.currentUserInfo.getUserAccount())+"&mainUser="+encodeParam(model.getLoginName())+"&siteId="+Urls.siteId+"&token="+encodeParam(UserManager.currentUserInfo.getToken());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configCurrentHttpCacheExpiry(0);
			httpUtils.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = (JSONObject) JsonParser.checkError(responseInfo.result);
								String tip = null;
								if (jsonObject != null && jsonObject.has("msg")) {
									tip = jsonObject.getString("msg");
								}
								// The follow count is parsed before the message is checked. "关注成功"
								// marks the fan followed and adds one, for example "5" becomes
								// "6". Any other message marks the fan unfollowed and subtracts
								// one, but never below zero. A reply without "msg" changes
								// nothing.
								int af = Integer.parseInt(UserManager.currentUserInfo.getAttention());
								if ("关注成功".equals(tip)) {
									model.setAttention(true);
									notifyDataSetChanged();
									UserManager.currentUserInfo.setAttention(String.valueOf(af+1));
								} else if (tip != null) {
									model.setAttention(false);
									notifyDataSetChanged();
									if (af > 0) {
										UserManager.currentUserInfo.setAttention(String.valueOf(af-1));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
							Util.showToast(getActivity(), "请求数据错误");
						}
					});
		}
		
		/**
		 * 设置关注按钮状态
		 */
		private void setButtonStyle(Button btn,boolean isFoucus){
			// Sets the label, background and text colour together, so a recycled row never mixes
			// the followed and unfollowed looks.
			if (isFoucus) {
				btn.setText("已关注");
				btn.setBackgroundResource(R.drawable.btn_fans_bg);
				btn.setTextColor(getResources().getColor(R.color.s_lit_content_color));
			} else {
				btn.setText("+  关注");;
				btn.setBackgroundResource(R.drawable.btn_fans_bg_red);
				btn.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}
}
