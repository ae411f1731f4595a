/*
 * Shows the signed-in user's balance and a list of recharge records fetched from the server.
 * Opening the view, and every later resume, builds a new adapter over the shared list and sends a
 * new request. On success, that request's result replaces the list contents, and the no-data tip
 * is shown when no records come back. The back and pay buttons navigate through the host
 * KindsFragmentActivity, and the pending request is cancelled when the view is destroyed.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.utils.ViewHolder;
import com.f.xbnlkjdxcbs.view.RechargeWindowV2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserAccountFragment extends FragmentBase implements View.OnClickListener {
	private View rootView;
	private Button pay;
	/**
	 * Host activity, cast in onAttach; attaching this fragment to any other activity type throws
	 * ClassCastException.
	 */
	private KindsFragmentActivity kf;
	private ImageButton back;
	private TextView tv_b;
	private TextView noDataTip;
	private ListView paylist;
	private PayAdapter adapter;
	/**
	 * Not changed anywhere in this class, so every request asks for page 1 with up to 200 records.
	 */
	private int pageIndex=1;
	/**
	 * Shared with PayAdapter, which reads rows straight from it.
	 */
	private List<Map<String,String>> list=new ArrayList<Map<String,String>>();
	private RechargeWindowV2 mWindow2;
	private HttpHandler<String> handler;
	private AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
								long arg3) {
			switch (pos) {
				default:break;
			}
			// Every item click closes the recharge window, whatever position was clicked.
			mWindow2.dismiss();
		}
	};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		kf=(KindsFragmentActivity) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.useraccountfragment, container,false);
		initUI();
		initData();
		return rootView;
	}
	private void initData() {
		adapter=new PayAdapter();
		paylist.setAdapter(adapter);
		loadData();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each resume empties the list and runs initData again, giving a new adapter and a new
		// request.
		list.clear();
		initData();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, before any view exists, and passed the item listener that closes
		// it.
		mWindow2 = new RechargeWindowV2(getActivity(),itemClick);
	}
	private void initUI() {
		back=(ImageButton) rootView.findViewById(R.id.useraccountback);
		pay=(Button) rootView.findViewById(R.id.pay);
		back.setOnClickListener(this);
		pay.setOnClickListener(this);
		tv_b=(TextView) rootView.findViewById(R.id.accountbalance);
		// The balance is truncated, not rounded, to two places: 12.349 becomes 12.34.
		BigDecimal b = new BigDecimal(UserManager.currentUserInfo.getBalance()).setScale(2, BigDecimal.ROUND_DOWN);
		tv_b.setText(b+"虚拟币");
		noDataTip=(TextView) rootView.findViewById(R.id.nodatatip);
		paylist=(ListView) rootView.findViewById(R.id.paylist);
		paylist.setFooterDividersEnabled(false);
	}
	private void loadData(){
		if(!Util.isNetworkAvailable(getActivity())){
			Util.showToast(getActivity(), "网络不可用");
			return;
		}
		String url = "http://books-portal.example/portal/mobile-api/mobileBook/getRechargeInfo.do?"+"pageIndex="+pageIndex+"&loginName="+UserManager.currentUserInfo.getUserAccount()+"&pageSize=200&siteId="+Urls.siteId+"&token="+UserManager.currentUserInfo.getToken();
		// 日志中不输出token
		LogUtil.w("====充值记录====="+url.substring(0, url.indexOf("&token=")));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		handler=httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("加载中...");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				List<Map<String,String>> list1 = JsonParserUtil.parserBuyList(responseInfo.result, getActivity());
				// Cleared before the branch so an empty result leaves no old rows on screen.
				list.clear();
				closeProgress();
				if(list1.size()>0){
					noDataTip.setVisibility(View.GONE);
					list.clear();
					list.addAll(list1);
					adapter.notifyDataSetChanged();
				}else{
					adapter.notifyDataSetChanged();
					noDataTip.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				closeProgress();
				Util.showToast(getActivity(), "网络错误");
			}
		});
	}
	/**
	 * Binds each recharge record's price to a row, reading the outer list directly.
	 */
	private class PayAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// A new row is inflated only when there is no recycled view to reuse.
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.buylistitem,parent,false);
			}
			TextView time=ViewHolder.get(convertView, R.id.textview_buytime);
			TextView count=ViewHolder.get(convertView, R.id.textview_count);
			String r = list.get(position).get("price");
			count.setText(r+"虚拟币");
			// Each row bind also rewrites the header balance from the current user info, using the
			// same two-place truncation.
			BigDecimal b = new BigDecimal(UserManager.currentUserInfo.getBalance()).setScale(2, BigDecimal.ROUND_DOWN);
			tv_b.setText(b+"虚拟币");
			return convertView;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.useraccountback:
			kf.onBackPressed();
			break;
		case R.id.pay:
			// Each press creates a new charge fragment and hands it to the host to display.
			UserChargeFragment userchargefragment = new UserChargeFragment();
			kf.switchContent(userchargefragment);
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroyView() {
		// Cancels only a request that is still pending, so callbacks do not reach views that are
		// being torn down.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		super.onDestroyView();
	}
}
