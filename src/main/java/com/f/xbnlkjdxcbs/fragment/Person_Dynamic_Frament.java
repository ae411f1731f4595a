/*
 * Shows the logged-in user's profile header (avatar, nickname, fans and follow counts) above a
 * list of comment entries fetched page by page from one GET endpoint. Every load goes through
 * loadData with a flag: 0 for the initial load (triggered from onResume via lazyLoad), 1 for
 * pull-to-refresh, and 2 for load-more. The fields pageIndex, list and bookCAdapter are shared by
 * all three paths. Flags 0 and 1 replace the list, and flag 2 appends to it. onCreateView must run
 * initView before initData, because the adapter is bound to the ListView that initView looks up.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.adapter.Person_Dynamic_Adapter;
import com.f.xbnlkjdxcbs.entities.OtherUserInfoNew;
import com.f.xbnlkjdxcbs.fragment.base.LazyLoadFragmentBase;
import com.f.xbnlkjdxcbs.model.BookCommentModel;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.CircleImageView;
import com.jaeger.library.StatusBarUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.List;

public class Person_Dynamic_Frament extends LazyLoadFragmentBase {
	private View rootView;
	private View headerview;
	private ListView ucflist;
	private CircleImageView iv_avatar;
	private TextView tv_nick;
	private TextView fansnum, concernnum;
	private ImageButton registerback;
	private TextView tip;
	private boolean isPrepared;

	private LinearLayout fans_layout, concern_layout;
	private PtrFrameLayout mPtrFrameLayout;

	/**
	 * One-based page number sent with each request. Refresh and lazyLoad reset it to 1, load-more
	 * raises it before requesting, and a failed load-more lowers it again so the same page is
	 * retried.
	 */
	private int pageIndex = 1;
	private Person_Dynamic_Adapter bookCAdapter;
	/**
	 * The adapter holds this same instance, so it is changed in place and followed by
	 * notifyDataSetChanged; reassigning it would detach the adapter from the data.
	 */
	private List<BookCommentModel> list = new ArrayList<BookCommentModel>();
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private OtherUserInfoNew oui; // 他人信息实体类，并加入用户评论信息

	/**
	 * Only the most recent request is kept; each loadData call overwrites it.
	 */
	private HttpHandler<String> handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_person_dynamic,
				container, false);
		// Inflated without a parent because it is attached later as a ListView header, which
		// supplies its layout params.
		headerview = inflater.inflate(R.layout.person_dynamic_headview, null);
		initView();
		isPrepared = false;
		initData();
		return rootView;
	}


	public void initView() {
		StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.status_bar_color), 0);
		iv_avatar = (CircleImageView) headerview.findViewById(R.id.iv_avatar);
		tv_nick = (TextView) headerview.findViewById(R.id.tv_nick);
		fansnum = (TextView) headerview.findViewById(R.id.fansnum);
		concernnum = (TextView) headerview.findViewById(R.id.concernnum);

		fans_layout = (LinearLayout) headerview
				.findViewById(R.id.fans_layout);
		concern_layout = (LinearLayout) headerview
				.findViewById(R.id.concern_layout);
		fans_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserManager.isLogin()) {// 已登录
					Intent intent = new Intent(getActivity(),
                            KindsFragmentActivity.class);
					intent.putExtra("fgname", "UserFansFragment");
					startActivity(intent);
				} else {
					Util.showToast(getActivity(), "您未登录，请先登录！");
				}
			}
		});
		concern_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserManager.isLogin()) {// 已登录
					Intent intent = new Intent(getActivity(),
                            KindsFragmentActivity.class);
					intent.putExtra("fgname", "UserFoucusFragment");
					startActivity(intent);
				} else {
					Util.showToast(getActivity(), "您未登录，请先登录！");
				}
			}
		});

		// 返回按钮
		registerback = (ImageButton) rootView.findViewById(R.id.registerback);
		registerback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// 初始化ListView
		ucflist = (ListView) rootView.findViewById(R.id.ucflist);
		// isSelectable is false, so taps on the profile header are not reported as list item
		// clicks. It is added before initData sets the adapter, which older ListView versions
		// require.
		ucflist.addHeaderView(headerview, null, false);

		mPtrFrameLayout = (PtrFrameLayout) rootView
				.findViewById(R.id.material_style_ptr_frame);

		final MaterialHeader header = new MaterialHeader(getActivity());
		int[] colors = getResources().getIntArray(R.array.google_colors);
		header.setColorSchemeColors(colors);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPadding(0, PtrLocalDisplay.dp2px(15), 0,
				PtrLocalDisplay.dp2px(10));
		header.setPtrFrameLayout(mPtrFrameLayout);

		mPtrFrameLayout.setHeaderView(header);
		// Registering the header as a UI handler lets it animate with pull progress and refresh
		// state.
		mPtrFrameLayout.addPtrUIHandler(header);

		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// A refresh always restarts from the first page and uses flag 1 so the success
				// path ends the refresh animation.
				pageIndex = 1;
				loadData(1);
			}

			@Override
			public boolean checkCanDoRefresh(final PtrFrameLayout frame,
					final View content, final View header) {
				// Checks ucflist instead of the content view, so a pull starts a refresh only when
				// the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						ucflist, header);
			}
		});


		tip = (TextView) rootView.findViewById(R.id.nodatatip);
		loadMoreListViewContainer = (LoadMoreListViewContainer) rootView
				.findViewById(R.id.load_more_list_view_container);
		// 使用默认加载更多样式
		loadMoreListViewContainer.useDefaultFooter();
		// 设置加载更多回调
		loadMoreListViewContainer
				.setLoadMoreHandler(new LoadMoreHandler() {
					@Override
					public void onLoadMore(
							LoadMoreContainer loadMoreContainer) {
						// Raised before the request. Example: with page 2 shown, this asks for
						// page 3, and if that fails onFailure sets it back to 2.
						pageIndex++;
						loadData(2);
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads page 1 with the progress dialog, not just the first one.
		lazyLoad();
		// Header views are filled only when logged in; otherwise they keep their layout defaults.
		if (UserManager.isLogin()) {// 已登录
			Glide.with(getActivity())
					.load(Util.getImgUrl(UserManager.currentUserInfo
							.getIconUrl())).error(R.mipmap.avatar).crossFade()
					.into(iv_avatar);
			tv_nick.setText(UserManager.currentUserInfo.getUserNick());
			fansnum.setText(UserManager.currentUserInfo.getFans());
			concernnum.setText(UserManager.currentUserInfo.getAttention());
		}
	}

	@Override
	protected void lazyLoad() {
		pageIndex = 1;
		loadData(0);
	}

	public void initData() {
		bookCAdapter = new Person_Dynamic_Adapter(getActivity(), list, false);
		ucflist.setAdapter(bookCAdapter);
	}

	private void loadData(final int flag) {
		if (!Util.isNetworkAvailable(getActivity())) {
			Util.showToast(getActivity(), "网络不可用");
			return;
		}
		// The same account is passed as both loginName and friendName, so the request is for the
		// user's own items, 200 per page.
		String url = "http://press.example/portal/mobile-api/bookFriendInfo/getMyAndFriendInfo.do"
				+ "?loginName="
				+ UserManager.currentUserInfo.getUserAccount()
				+ "&friendName="
				+ UserManager.currentUserInfo.getUserAccount()
				+ "&pageIndex="
				+ pageIndex
				+ "&pageSize=200&siteId="
				+ Urls.siteId
				+ "&token=";
		// 日志中不输出token
		LogUtil.w("==我的动态===" + url);
		url += UserManager.currentUserInfo.getToken();
		HttpUtils http = new HttpUtils();
		// 不使用缓存
		http.configCurrentHttpCacheExpiry(0);
		handler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// Only the initial load shows a blocking dialog, because refresh and
						// load-more have their own indicators.
						if (flag == 0) {
							showProgress("加载中...");
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// oui is replaced by each response, and null means the result could not be
						// parsed.
						oui = JsonParserUtil.parserOtherUserInfo(
								responseInfo.result, getActivity());
						// Called for every flag, although only flag 0 opened a dialog.
						closeProgress();
						if (null != oui) {
							switch (flag) {
								case 0:// 正常加载数据
									list.clear();
									List<BookCommentModel> list2 = oui.getComments();
									if (null != list2 && list2.size() > 0) {
										tip.setVisibility(View.GONE);
										list.addAll(list2);
									} else {
										tip.setText("暂无数据");
										tip.setVisibility(View.VISIBLE);
									}
									bookCAdapter.notifyDataSetChanged();
									break;
								case 1:// 下拉刷新
									list.clear();
									List<BookCommentModel> list1 = oui
											.getComments();
									if (null != list1 && list1.size() > 0) {
										tip.setVisibility(View.GONE);
										list.addAll(list1);
									} else {
										tip.setText("暂无数据");
										tip.setVisibility(View.VISIBLE);
									}
									// Resets the footer after a refresh so load-more is enabled
									// again once the list has been replaced.
									if (loadMoreListViewContainer
											.getFooterView() != null) {
										loadMoreListViewContainer.loadMoreFinish(
												true, true);
									}
									mPtrFrameLayout.refreshComplete();
									bookCAdapter.notifyDataSetChanged();
									break;
								case 2:// 加载更多
									List<BookCommentModel> list3 = oui.getComments();
									if (null != list3 && list3.size() > 0) {
										list.addAll(list3);
										bookCAdapter.notifyDataSetChanged();
									}
									// Fewer than the page size of 200 means this was the last
									// page. Example: 150 items disables further loading, while
									// exactly 200 keeps it on and the next scroll asks for
									// pageIndex + 1.
									if (oui.getComments() == null
											|| oui.getComments().size() < 200) {// 没有更多数据了
										loadMoreListViewContainer.loadMoreFinish(
												false, false);
									} else {
										loadMoreListViewContainer.loadMoreFinish(
												false, true);
									}
									break;
							}
						} else if (flag == 1) {
							mPtrFrameLayout.refreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						switch (flag) {
							case 0:// 正常加载数据
								closeProgress();
								break;
							case 1:
								mPtrFrameLayout.refreshComplete();
								break;
							case 2:// 加载更多
								// Undoes the increment made before the request, so tapping the
								// error footer asks for the same page again.
								pageIndex--;
								loadMoreListViewContainer
										.loadMoreError(0, "加载失败，点击加载更多");
								break;
						}
						// Shown for every flag, after the flag-specific cleanup.
						Util.showToast(getActivity(), "数据加载错误");
					}
				});
	}

}
