/*
 * Shows a paged list of book comment records in a lazily loaded fragment, with pull-to-refresh and
 * a load-more footer. All three ways of loading go through loadData with a flag: 0 for the first
 * visible load (shows a progress dialog), 1 for pull-to-refresh and 2 for load-more. The three
 * share the pageIndex counter and the list that backs the adapter. lazyLoad fetches nothing until
 * onCreateView has built the views and set isPrepared. The last request's handle is kept so it can
 * be cancelled when the view is destroyed.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.adapter.Person_Dynamic_Adapter;
import com.f.xbnlkjdxcbs.fragment.base.LazyLoadFragmentBase;
import com.f.xbnlkjdxcbs.model.BookCommentModel;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.CircleImageView;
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

public class Stranger_Dynamic_Frament extends LazyLoadFragmentBase {
	private View rootView;
	private CircleImageView iv_avatar;
	private TextView tv_nick,fansnum,concernnum;
	private ListView ucflist;
	private PtrFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	/**
	 * One-based page number sent with each request; load-more increments it before sending and
	 * rolls it back on any failure, so the next attempt asks for the same page again.
	 */
	private int pageIndex=1;
	private TextView tip;
	private Person_Dynamic_Adapter bookCAdapter;
	/**
	 * Backing list of the adapter, changed in place so the adapter sees each update after
	 * notifyDataSetChanged.
	 */
	private List<BookCommentModel> list=new ArrayList<BookCommentModel>();
	/**
	 * Holds only the most recent request; onDestroyView cancels it so callbacks do not touch views
	 * that no longer exist.
	 */
	private HttpHandler<String> handler;
	private boolean isPrepared;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_person_dynamic,
				container, false);
		initView();
		// Set after initView so a lazyLoad call cannot reach loadData before the list, tip and
		// footer views have been found.
		isPrepared=true;
		initData();
		return rootView;
	}

	public void initView() {
		iv_avatar = (CircleImageView) rootView.findViewById(R.id.iv_avatar);
		tv_nick=(TextView) rootView.findViewById(R.id.tv_nick);
		fansnum=(TextView) rootView.findViewById(R.id.fansnum);
		concernnum=(TextView) rootView.findViewById(R.id.concernnum);
		ucflist=(ListView) rootView.findViewById(R.id.ucflist);
		// 刷新控件设置
		mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.material_style_ptr_frame);
		final MaterialHeader header = new MaterialHeader(getActivity());
		int[] colors = getResources().getIntArray(R.array.google_colors);
		header.setColorSchemeColors(colors);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the width and is only
		// as tall as its content.
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
		header.setPtrFrameLayout(mPtrFrameLayout);
		mPtrFrameLayout.setHeaderView(header);
		mPtrFrameLayout.addPtrUIHandler(header);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Refresh always restarts at page 1, and its result replaces the list rather than
				// being appended.
				pageIndex = 1;
				loadData(1);
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh is allowed only while the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, ucflist, header);
			}
		});
		tip=(TextView) rootView.findViewById(R.id.nodatatip);
		loadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultFooter();
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer container) {
				// After page 1 has loaded, this asks for page 2 and appends it.
				pageIndex ++;
				loadData(2);
			}
		});
	}
	@Override
	protected void lazyLoad() {
		// Needs both the built views and the visibility flag kept by the base class.
		if (!isPrepared || !isVisible)
		return;
		//加载数据操作：
		loadData(0);
	}
	public void initData() {
		bookCAdapter = new Person_Dynamic_Adapter(getActivity(),list,false);
		ucflist.setAdapter(bookCAdapter);
	}

	@Override
	public void onDestroyView() {
		if (handler != null) {
			handler.cancel();
		}
		super.onDestroyView();
	}

	/**
	 * flag selects how the result is applied and which indicator is cleared: 0 initial load, 1
	 * refresh, 2 load-more.
	 */
	private void loadData(final int flag){
		if(!Util.isNetworkAvailable(getActivity())){
			Util.showToast(getActivity(), "网络不可用");
			// With no network, the matching spinner still has to be stopped, and a load-more must
			// undo its page increment.
			if(flag==1){
				mPtrFrameLayout.refreshComplete();
			}else if(flag==2){
				pageIndex--;
				loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
			}
			return;
		}
		String loginName = null;
		String url = null;
		// The login name is added only for a signed-in user; the token is read from
		// currentUserInfo in both branches.
		if(UserManager.isLogin()){
			loginName = UserManager.currentUserInfo.getUserAccount();
			url = "http://books-portal.example/portal/mobile-api/bookFriendInfo/getBookCircleInfo.do?"+"pageIndex="+pageIndex+"&pageSize=200&siteId="+Urls.siteId+"&loginName="+loginName+"&token="+UserManager.currentUserInfo.getToken();
		}else {
			url = "http://books-portal.example/portal/mobile-api/bookFriendInfo/getBookCircleInfo.do?"+"pageIndex="+pageIndex+"&pageSize=200&siteId="+Urls.siteId+"&token="+UserManager.currentUserInfo.getToken();
		}
		// 日志中不输出token
		LogUtil.w("==书评广场=== "+url.substring(0, url.indexOf("&token=")));
		HttpUtils httpUtils = new HttpUtils();
		// An expiry of 0 keeps the client from answering this GET with a cached response.
		httpUtils.configCurrentHttpCacheExpiry(0);
		handler=httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// Refresh and load-more have their own indicators, so only the initial load shows
				// the dialog.
				if(flag==0)
					showProgress("加载中...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				List<BookCommentModel> list1 = JsonParserUtil.parserCommentCircleList(responseInfo.result, getActivity());
				switch (flag){
					case 0:
						// The initial load replaces any old rows; an empty page shows the no-data
						// tip instead.
						list.clear();
						if(list1.size()==0){
							tip.setText("暂无数据");
							tip.setVisibility(View.VISIBLE);
						}else{
							tip.setVisibility(View.GONE);
							list.addAll(list1);
						}
						closeProgress();
						bookCAdapter.notifyDataSetChanged();
						break;
					case 1:
						list.clear();
						if(list1.size()==0){
							tip.setText("暂无数据");
							tip.setVisibility(View.VISIBLE);
						}else{
							tip.setVisibility(View.GONE);
							list.addAll(list1);
						}
						// 更新已加载的数据
						if (loadMoreListViewContainer.getFooterView()!= null){
							// After a refresh, the footer is reset with more pages marked
							// available, so load-more can run again from page 2.
							loadMoreListViewContainer.loadMoreFinish(true, true);
						}
						mPtrFrameLayout.refreshComplete();
						bookCAdapter.notifyDataSetChanged();
						break;
					case 2:
						if (list1.size()>0){
							list.addAll(list1);
							bookCAdapter.notifyDataSetChanged();
						}
						// The page size is 200, so a shorter page means the end: 150 rows stops
						// load-more, while exactly 200 leaves it enabled.
						if(list1.size()<200){
							loadMoreListViewContainer.loadMoreFinish(false, false);
						}else{
							loadMoreListViewContainer.loadMoreFinish(false, true);
						}
						break;
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				switch (flag){
					case 0:
						closeProgress();
						break;
					case 1:
						mPtrFrameLayout.refreshComplete();
						break;
					case 2:
						// Undoes the increment made in onLoadMore and shows a retry prompt on the
						// footer.
						pageIndex--;
						loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
						break;
				}
				Util.showToast(getActivity(), "数据加载错误");
			}
		});
	}
}
