/*
 * Shows the logged-in user's own feed in a list whose scrolling header holds the avatar, nickname
 * and fan and follow counts. onCreate builds the views and binds the adapter to `list`, and every
 * onResume reloads page 1 and refills the header from UserManager.currentUserInfo. The default
 * load, pull-to-refresh and load-more all go through loadData. Its flag (0, 1 or 2) decides
 * whether the progress dialog, the refresh header or the load-more footer is settled when the HTTP
 * callback returns. pageIndex is state shared between these paths: it is raised before a load-more
 * request and lowered again whenever that request fails.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.adapter.Person_Dynamic_Adapter;
import com.f.xbnlkjdxcbs.entities.OtherUserInfoNew;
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

public class PersonDynamicActivity extends ActivityBase {

	private ImageButton registerback;
	private CircleImageView iv_avatar;
	private TextView tv_nick,concernnum,fansnum,tip;
	private LinearLayout fans_layout,concern_layout;

	private Person_Dynamic_Adapter bookCAdapter;
	private HttpHandler<String> handler;

	private ListView ucflist;
	/**
	 * One-based page number sent to the server. Refresh and resume reset it to 1, and load-more
	 * raises it before the request and lowers it again on failure.
	 */
	private int pageIndex = 1;
	private boolean isPrepared;

	private PtrFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;

	private OtherUserInfoNew oui;
	/**
	 * Handed to the adapter in initData. Load results are cleared into or appended onto this same
	 * instance, followed by notifyDataSetChanged.
	 */
	private List<BookCommentModel> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_dynamic);
		initView();
		isPrepared = false;
		// initData calls setAdapter on ucflist, which initView looks up, so initView must run
		// first.
		initData();
	}

	public void initView(){

		StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color), 0);

		View topView = getLayoutInflater().inflate(R.layout.person_dynamic_headview, null);
		registerback = (ImageButton) findViewById(R.id.registerback);
		registerback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		ucflist = (ListView) findViewById(R.id.ucflist);
		// Added as a non-selectable header (null data, isSelectable false) so it scrolls with the
		// feed, and added before initData sets the adapter.
		ucflist.addHeaderView(topView ,null,false);

		iv_avatar = (CircleImageView) findViewById(R.id.iv_avatar);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		fansnum = (TextView) findViewById(R.id.fansnum);
		concernnum = (TextView) findViewById(R.id.concernnum);
		fans_layout = (LinearLayout) findViewById(R.id.fans_layout);
		concern_layout = (LinearLayout) findViewById(R.id.concern_layout);

		fans_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both count areas open their lists only for a logged-in user; otherwise they just
				// show a toast.
				if (UserManager.isLogin()) {
					Intent intent = new Intent(PersonDynamicActivity.this, UserFansActivity.class);
					startActivity(intent);
				} else {
					Util.showToast(PersonDynamicActivity.this, "您未登录，请先登录！");
				}
			}
		});

		concern_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (UserManager.isLogin()) {
					Intent intent = new Intent(PersonDynamicActivity.this, UserFoucusActivity.class);
					startActivity(intent);
				} else {
					Util.showToast(PersonDynamicActivity.this, "您未登录，请先登录！");
				}
			}
		});

		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.material_style_ptr_frame);

		final MaterialHeader header = new MaterialHeader(this);
		header.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
		header.setPtrFrameLayout(mPtrFrameLayout);

		mPtrFrameLayout.setHeaderView(header);
		// Registering the header as a UI handler lets it animate with the pull state as well as be
		// displayed.
		mPtrFrameLayout.addPtrUIHandler(header);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				pageIndex = 1;
				loadData(1);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when the list is already at its top, so pulling in
				// mid-list scrolls it instead.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, ucflist, header);
			}
		});

		tip = (TextView) findViewById(R.id.nodatatip);

		//上拉加载更多
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultFooter(); // 使用默认footer
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// The page is raised before loadData builds the URL. Every load-more failure path
				// in loadData lowers it again, so a retry asks for the same page.
				pageIndex++;
				loadData(2);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including right after onCreate, so the feed is
		// always replaced with a fresh page 1.
		lazyLoad();
		// Header fields are refreshed only for a logged-in user; otherwise they keep their layout
		// defaults.
		if (UserManager.isLogin()){
			Glide.with(this).load(Util.getImgUrl(UserManager.currentUserInfo.getIconUrl())).error(R.mipmap.avatar).crossFade().into(iv_avatar);
			tv_nick.setText(UserManager.currentUserInfo.getUserNick());
			fansnum.setText(UserManager.currentUserInfo.getFans());
			concernnum.setText(UserManager.currentUserInfo.getAttention());
		}
	}

	protected void lazyLoad() {
		pageIndex = 1;
		loadData(0);
	}

	public void initData() {
		bookCAdapter = new Person_Dynamic_Adapter(this, list, false);
		ucflist.setAdapter(bookCAdapter);
	}

	/**
	 * flag: 0 默认加载, 1 下拉刷新, 2 上拉加载
	 */
	private void loadData(final int flag) {
		// Offline, no request is sent, but the widget that started the load is still settled. For
		// example, load-more had moved page 2 to 3, so it is put back to 2 and the footer shows a
		// tappable retry.
		if (!Util.isNetworkAvailable(this)) {
			Util.showToast(this, "网络不可用");
			if (flag == 1) {
				mPtrFrameLayout.refreshComplete();
			} else if (flag == 2) {
				pageIndex--;
				loadMoreListViewContainer.loadMoreError(0,"加载失败，点击加载更多");
			}
			return;
		}
		// pageSize 200 here is the same size onSuccess compares against to decide whether another
		// page may exist.
		String requestUrl = "http://bookapp.example/portal/mobile-api/bookFriendInfo/getMyAndFriendInfo.do?"
				+"loginName="+UserManager.currentUserInfo.getUserAccount()
				+"&friendName="+UserManager.currentUserInfo.getUserAccount()
				+"&pageIndex="+pageIndex
				+"&pageSize=200&siteId="+Urls.siteId
				+"&token="+UserManager.currentUserInfo.getToken();
		// 日志中不输出token
		LogUtil.w("==我的动态===" + requestUrl.substring(0, requestUrl.indexOf("&token=")));
		HttpUtils httpUtils = new HttpUtils();
		// 设置当前请求的缓存时间
		httpUtils.configCurrentHttpCacheExpiry(0);
		handler = httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// Only the default load shows the blocking dialog; refresh and load-more have
				// their own indicators.
				if(flag == 0){
					showProgress("加载中...");
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//处理加载结果
				oui = JsonParserUtil.parserOtherUserInfo(responseInfo.result,PersonDynamicActivity.this);
				// Called for every flag even though only flag 0 opened a dialog.
				closeProgress();
				if(oui != null){
					switch (flag){
						case 0://默认加载
							// The default load replaces the list, and the "no data" tip shows when
							// the server returned no comments.
							list.clear();
							if(oui.getComments() != null && oui.getComments().size()>0){
								tip.setVisibility(View.GONE);
								list.addAll(oui.getComments());
							}else{
								tip.setText("暂无数据");
								tip.setVisibility(View.VISIBLE);
							}
							bookCAdapter.notifyDataSetChanged();
							break;
						case 1://下拉刷新
							list.clear();
							if(oui.getComments() != null && oui.getComments().size()>0){
								tip.setVisibility(View.GONE);
								list.addAll(oui.getComments());
							}else{
								tip.setText("暂无数据");
								tip.setVisibility(View.VISIBLE);
							}
							// After a refresh the footer is reset with hasMore true, so load-more
							// can fire again from the new first page.
							if (loadMoreListViewContainer.getFooterView()!=null){
								loadMoreListViewContainer.loadMoreFinish(true, true);
							}
							mPtrFrameLayout.refreshComplete();
							bookCAdapter.notifyDataSetChanged();
							break;
						case 2://上拉加载
							if(oui.getComments() != null && oui.getComments().size()>0){
								list.addAll(oui.getComments());
								bookCAdapter.notifyDataSetChanged();
							}
							// hasMore is true only for a full page. With 200 comments another page
							// may follow; with 150, or none, or null, paging stops.
							loadMoreListViewContainer.loadMoreFinish(false, oui.getComments() != null && oui.getComments().size() >= 200);
							break;
					}
				} else if (flag == 1) {
					mPtrFrameLayout.refreshComplete();
				} else if (flag == 2) {
					pageIndex--;
					loadMoreListViewContainer.loadMoreError(0,"加载失败，点击加载更多");
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				switch (flag){
					case 0:
						closeProgress();
						break;
					case 1:
						mPtrFrameLayout.refreshComplete();
						break;
					case 2:
						pageIndex--;
						loadMoreListViewContainer.loadMoreError(0,"加载失败，点击加载更多");
						break;
				}
				// The toast is shown for every flag after its own widget has been settled.
				Util.showToast(PersonDynamicActivity.this, "数据加载错误");
			}
		});
	}
}
