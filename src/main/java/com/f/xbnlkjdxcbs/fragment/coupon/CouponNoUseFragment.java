/*
 * Shows the signed-in user's coupons of type noUse in a list, loaded from one HTTP GET.
 * onCreateView looks up the views, binds a CouponAdapter to the list field and calls lazyLoad,
 * which onResume repeats. lazyLoad calls loadData(0) only while isPrepared is true, the base
 * class's isVisible is true and mHasLoadedOnce is false. The request callback parses the reply,
 * replaces or appends items and refreshes the adapter, clearing the list when a first load comes
 * back empty. handler keeps the request so onDestroyView can cancel it.
 */
package com.f.xbnlkjdxcbs.fragment.coupon;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.adapter.CouponAdapter;
import com.f.xbnlkjdxcbs.fragment.base.LazyLoadFragmentBase;
import com.f.xbnlkjdxcbs.model.CouponModel;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.loadmore.LoadMoreDefaultFooterView;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CouponNoUseFragment extends LazyLoadFragmentBase implements
		View.OnClickListener {

	private ListView lv;

	private View headerview;
	private PtrFrameLayout mPtrFrameLayout;
	private TextView name;
	private TextView tip;
	private TextView guanzhu;
	private String allIds;

	private TextView mDated;

	private LoadMoreListViewContainer loadMoreListViewContainer;
	private LoadMoreDefaultFooterView footerView;

	/**
	 * Shared with the adapter; changes made here appear on screen only after notifyDataSetChanged.
	 */
	private List<CouponModel> list = new ArrayList<CouponModel>();
	private CouponAdapter adapter;
	private int pageIndex = 1;

	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	/**
	 * Kept so that a request still in flight can be cancelled in onDestroyView.
	 */
	private HttpHandler<String> handler;

	private View rootView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_coupon, container, false);
		// initUI fills lv and tip, which initData then uses, so this order is needed.
		initUI();
		// Must be true before lazyLoad runs, or the guard there returns at once.
		isPrepared = true;
		initData();
		lazyLoad();

		return rootView;
	}

	public void initUI() {
		lv = (ListView) rootView.findViewById(R.id.fanslist);
		mDated = (TextView) rootView.findViewById(R.id.nodatatip);
		// mDated and tip point to the same TextView, which holds both the not-logged-in text and
		// the no-data notice.
		tip = mDated;

		loadMoreListViewContainer = (LoadMoreListViewContainer) rootView
				.findViewById(R.id.load_more_list_view_container);
		footerView = new LoadMoreDefaultFooterView(getActivity());
		// Hidden until a first page of at least 200 items attaches it to the container.
		footerView.setVisibility(View.GONE);
	}

	private void initData() {

		
		// Logged out: the notice view gets the not-logged-in text, the list is hidden and the page
		// counter is set back to 1.
		if (!UserManager.isLogin()) {
			tip.setText("暂未登录");
			tip.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
			mHasLoadedOnce = false;
			pageIndex = 1;
		} else {
			lv.setVisibility(View.VISIBLE);
		}

		adapter = new CouponAdapter(getActivity(), list);
		lv.setAdapter(adapter);
		adapter.setOnClickListener(new CouponAdapter.OnUseClickListener() {

			@Override
			public void OnUsedClick(CouponModel model) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// No id is matched, so each click reaches default and nothing happens.
		switch (v.getId()) {

		default:
			break;
		}

	}

	@Override
	protected void lazyLoad() {
		// Loads only when prepared, visible and mHasLoadedOnce is false; each load that passes
		// uses flag 0.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

		loadData(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		lazyLoad();
	}

	@Override
	public void onDestroyView() {
		if (handler != null) {
			if (!handler.isCancelled()) {
				handler.cancel();
			}
		}

		rootView = null;
		super.onDestroyView();
	}

	/**
	 * flag 0 means a first load with a progress dialog that replaces the list; any other value
	 * appends and updates the load-more footer.
	 */
	private void loadData(final int flag) {

		if (!Util.isNetworkAvailable(getActivity())) {
			Util.showToast(getActivity(), "网络不可用");
			return;
		}

		String url = "http://coupon-api.example/portal/mobile-api/mobileMember/getCounponsByName.do?&loginName="
				+ UserManager.currentUserInfo.getUserAccount() + "&type=noUse"
				+ "&token="
				+ UserManager.currentUserInfo.getToken();

		// the token is left out of the log
		LogUtil.w("==获取优惠券列表===" + url.substring(0, url.indexOf("&token=")));
		HttpUtils utils = new HttpUtils();
		// With expiry set to zero, xUtils does not serve this GET from its response cache.
		utils.configCurrentHttpCacheExpiry(0);

		handler = utils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() { // 开始请求
						super.onStart();
						// 加载提示
						if (flag == 0)
							showProgress("加载中...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						List<CouponModel> listnew;

						listnew = JsonParserUtil.parserCoupon(
								responseInfo.result, getActivity());

						// First load: items replace the list, while an empty reply clears it, so
						// entries from an earlier load are not left showing beside the no-data
						// notice.
						if (flag == 0) {
							closeProgress();
							if (listnew.size() > 0) {
								mDated.setVisibility(View.GONE);
								list.clear();
								list.addAll(listnew);
								adapter.setList(list);
								adapter.notifyDataSetChanged();
								// 200 is the full-page size: 200 items attach the footer for
								// further pages, and 199 do not.
								if (listnew.size() >= 200) {
									loadMoreListViewContainer
											.setLoadMoreView(footerView);
									loadMoreListViewContainer
											.setLoadMoreUIHandler(footerView);
								}

							} else {
								list.clear();
								adapter.notifyDataSetChanged();
								mDated.setVisibility(View.VISIBLE);
							}
						} else {
							// Append mode refreshes the adapter only when new items arrived.
							if (listnew.size() > 0) {
								list.addAll(listnew);
								adapter.notifyDataSetChanged();
							}

							// A page shorter than 200 tells the container that loading ended with
							// no further page.
							if (listnew.size() < 200) {
								loadMoreListViewContainer.loadMoreFinish(false,
										false);
							}
						}
						
					}// end onSuccess

					@Override
					public void onFailure(HttpException error, String msg) {

						// The progress dialog exists only for a first load; an append reports the
						// error to the load-more footer, and both paths show a toast.
						if (flag == 0)
							closeProgress();
						else
							loadMoreListViewContainer.loadMoreError(0, "网络错误");
						Util.showToast(getActivity(), "网络错误");

					}
				});
	}
}
