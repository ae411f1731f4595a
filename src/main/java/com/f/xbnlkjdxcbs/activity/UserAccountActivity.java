/*
 * Shows the user's balance and a list of recharge records fetched from the server, and opens the
 * recharge screen from the pay button. The records live in the activity's list, which the inner
 * adapter reads directly, so each load refills that list and notifies the adapter. onResume
 * follows onCreate, so the first start runs initData from both, each time attaching a new adapter
 * and starting a request.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.utils.ViewHolder;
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

public class UserAccountActivity extends ActivityBase implements View.OnClickListener {

	private TextView tv_b;
	private int pageIndex = 1;
	private HttpHandler<String> handler;
	private ListView paylist;
	private PayAdapter adapter;
	/**
	 * Recharge records as maps. The rows read only the "chargeTime" and "price" keys.
	 */
	private List<Map<String, String>> list = new ArrayList<>();
	private TextView noDataTip;
	private ImageButton back;
	private Button pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useraccountfragment);
		initUI();
		initData();
	}

	private void initData() {
		adapter = new PayAdapter();
		paylist.setAdapter(adapter);
		loadData();
	}

	private void initUI() {
		back = ((ImageButton) findViewById(R.id.useraccountback));
		pay = ((Button) findViewById(R.id.pay));
		back.setOnClickListener(this);
		pay.setOnClickListener(this);
		tv_b = ((TextView) findViewById(R.id.accountbalance));
		// ROUND_DOWN cuts the balance to two decimals without rounding up, so 12.349 shows as
		// 12.34.
		BigDecimal bd = new BigDecimal(UserManager.currentUserInfo.getBalance()).setScale(2, BigDecimal.ROUND_DOWN);
		tv_b.setText(bd + "虚拟币");
		noDataTip = (TextView) findViewById(R.id.nodatatip);
		paylist = ((ListView) findViewById(R.id.paylist));
		paylist.setFooterDividersEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing first empties the list the adapter reads, so old records are dropped before the
		// new request returns.
		list.clear();
		initData();
	}

	private void loadData() {
		if (!Util.isNetworkAvailable(this)) {
			Util.showToast(this, "网络不可用");
			return;
		}
		// Fetches one page of up to 200 records. The token is the last parameter, so the log cut
		// at "&token=" leaves it out.
		String url = "http://bookstore.example/portal/mobile-api/mobileBook/getRechargeInfo.do" + "?pageIndex=" + pageIndex + "&loginName=" +
				com.f.xbnlkjdxcbs.utils.UserManager.currentUserInfo.getUserAccount() + "&pageSize=200&siteId=" +
				Urls.siteId + "&token=" + com.f.xbnlkjdxcbs.utils.UserManager.currentUserInfo.getToken();

		// 不在日志中输出token
		LogUtil.w("====充值记录=====" + url.substring(0, url.indexOf("&token=")));

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		handler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("加载中...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				List<Map<String, String>> payList = JsonParserUtil.parserBuyList(responseInfo.result, getApplication());
				list.clear();
				closeProgress();
				// The list has already been cleared, so an empty result leaves no stale rows and
				// only shows the tip.
				if (payList.size() > 0) {
					noDataTip.setVisibility(View.GONE);
					list.clear();
					list.addAll(payList);
					adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
					noDataTip.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				closeProgress();
				Util.showToast(UserAccountActivity.this, "网络错误");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.useraccountback:
				onBackPressed();
				break;
			case R.id.pay:
				Intent intent = new Intent(UserAccountActivity.this, UserChargeActivity.class);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Only the last request started is held here; it is cancelled unless it was already cancelled.
	 */
	@Override
	protected void onDestroy() {
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		super.onDestroy();
	}

	private class PayAdapter extends BaseAdapter {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplication()).inflate(R.layout.buylistitem, parent, false);
			}
			TextView tv_buyTime = ViewHolder.get(convertView, R.id.textview_buytime);
			TextView tv_count = ViewHolder.get(convertView, R.id.textview_count);
			Map<String, String> map = list.get(position);
			// Shows the first ten characters of chargeTime, so that value must be at least ten
			// characters long.
			tv_buyTime.setText(map.get("chargeTime").substring(0, 10));
			tv_count.setText(map.get("price") + "虚拟币");
			// Each row bind also refreshes the balance label from the current user info, so a
			// changed balance appears whenever the list redraws.
			BigDecimal bd = new BigDecimal(UserManager.currentUserInfo.getBalance()).setScale(2, BigDecimal.ROUND_DOWN);
			tv_b.setText(bd + "虚拟币");
			return convertView;
		}
	}

}
