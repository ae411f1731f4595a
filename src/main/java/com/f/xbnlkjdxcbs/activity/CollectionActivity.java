/*
 * Shows a paged list of collected books, for the signed-in user or, when the intent says so, for
 * another user. onCreate reads the intent extras, initUI wires the views and the load-more
 * handler, and initData fetches page one. loadData builds a GET request and merges the parsed page
 * into the shared list that CollectionAdapter renders; pageIndex moves forward before each
 * next-page request and steps back when that request fails. Each row offers a detail screen, a
 * read or buy button and an unfollow action; the unfollow action is confirmed in a dialog and,
 * once the server answers, removes the row.
 */
package com.f.xbnlkjdxcbs.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.model.CollectionModel;
import com.f.xbnlkjdxcbs.utils.JsonParser;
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
import com.tubb.smrv.SwipeHorizontalMenuLayout;
import com.tubb.smrv.SwipeMenuLayout;
import com.tubb.smrv.listener.SwipeSwitchListener;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreDefaultFooterView;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionActivity extends ActivityBase implements OnClickListener{
	/**
	 * Backing data for CollectionAdapter, which reads this list directly. Page one replaces its
	 * contents, later pages append to it, and a confirmed unfollow removes one item.
	 */
	private List<CollectionModel> list=new ArrayList<CollectionModel>();
	private ListView lv;
	private CollectionAdapter adapter;
	private ImageButton back;
	private ImageButton search;
	private HttpHandler<String> handler;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private LoadMoreDefaultFooterView footerView;
	/**
	 * Page number sent to the server. The load-more handler raises it before each next-page
	 * request, and every failure path lowers it again, so the next retry asks for the same page.
	 */
	private int pageIndex=1;
	private TextView noDataTip;
	private int screenwidth;
	private AlertDialog deleteCollect;
	private TextView mTitle;
	/**
	 * Taken from the "is_other" extra. When true, the rows' delete actions do nothing and the
	 * request may use the loginName extra instead of the current account.
	 */
	private boolean mIsOther = false;
	private String mSex;
	private String loginName;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collectionfragment);
		Intent intent = getIntent();
		mIsOther = intent.getBooleanExtra("is_other", false);
		loginName = intent.getStringExtra("loginName");
		mSex = intent.getStringExtra("sex_other");
		initUI();
		initData();
	}
	/**
	 * Page one is loaded with flag 0. When another user's list is shown, a sex value of "0" sets
	 * the title 她的收藏 (her collection). Any other value, including a missing one, sets 他的收藏 (his
	 * collection).
	 */
	private void initData() {
		loadData(0);
		if (mIsOther) {
			if (TextUtils.isEmpty(mSex) || !"0".equals(mSex)) {
				mTitle.setText("他的收藏");
			}else {
				mTitle.setText("她的收藏");
			}
		}
	}
	// flag 0: first page with progress dialog; otherwise: load the next page
	private void loadData(final int flag) {
		// When offline, a first-page load only shows a toast. A next-page load also undoes the
		// pageIndex increment and puts the footer into its error state so the user can retry.
		if (!Util.isNetworkAvailable(this)) {
			Util.showToast(this, "网络不可用");
			if (flag != 0) {
				pageIndex -= 1;
				loadMoreListViewContainer.loadMoreError(0, "网络错误");
			}
			return;
		}
		String iDLoginName = null;
		// The current account is used unless another user is shown and loginName is non-empty. An
		// is_other launch without a loginName therefore still lists the signed-in user's
		// collection.
		if (!mIsOther || TextUtils.isEmpty(loginName)) {
			iDLoginName = UserManager.currentUserInfo.getUserAccount();
		}else
			iDLoginName = loginName;
		StringBuffer requestUrl = new StringBuffer("http://press.example/portal/mobile-api/mobileMember/getCollectList.do?");
		requestUrl.append("pageIndex=").append(pageIndex).append("&loginName=").append(iDLoginName);
		// pageSize is 200, and the checks in onSuccess use the same number: only a full page of
		// 200 items is taken to mean more pages may exist.
		requestUrl.append("&pageSize=200").append("&siteId=").append(Urls.siteId).append("&token=");
		requestUrl.append(UserManager.currentUserInfo.getToken()).append("&contentType=94");
		// The logged URL is cut just before "&token=", so the token value never reaches the log.
		LogUtil.w("==收藏===" + requestUrl.substring(0, requestUrl.indexOf("&token=")));
		HttpUtils http = new HttpUtils();
		// A cache expiry of 0 makes every call fetch fresh data instead of reusing a cached
		// response.
		http.configCurrentHttpCacheExpiry(0);
		// Only the most recent list request is kept here, so onDestroy can cancel it.
		handler = http.send(HttpRequest.HttpMethod.GET, requestUrl.toString(), new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (flag == 0) {
					showProgress("加载中...");
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				List<CollectionModel> collectionList = JsonParserUtil
						.parseCollectList(arg0.result,getApplication());
				// On page one the list is replaced and a new adapter is set. The footer is
				// attached only for a full page: 200 items attach it, 150 do not. A null or empty
				// result only shows the no-data tip and leaves any earlier adapter in place.
				if (flag == 0) {
					if (collectionList != null && collectionList.size() > 0) {
						noDataTip.setVisibility(View.GONE);
						list.clear();
						list.addAll(collectionList);
						adapter = new CollectionAdapter();
						if (collectionList.size() >= 200) {
							loadMoreListViewContainer.setLoadMoreView(footerView);
							loadMoreListViewContainer.setLoadMoreUIHandler(footerView);
						}
						lv.setAdapter(adapter);
					} else {
						noDataTip.setVisibility(View.VISIBLE);
					}
					closeProgress();
				}else {
					if (collectionList != null && collectionList.size() > 0) {
						list.addAll(collectionList);
						adapter.notifyDataSetChanged();
					}
					// The second argument of loadMoreFinish says whether more data exists. It is
					// true only when this page returned 200 items; a null result counts as the
					// end.
					loadMoreListViewContainer.loadMoreFinish(false, collectionList != null && collectionList.size() >= 200);
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed first page only closes the progress dialog. A failed next page rolls
				// pageIndex back and shows the footer error, as in the offline case.
				if (flag == 0) {
					closeProgress();
				}else {
					pageIndex -= 1;
					loadMoreListViewContainer.loadMoreError(0, "网络错误");
				}
				Util.showToast(CollectionActivity.this, "网络错误");
			}
		});
	}
	private void initUI() {
		back=(ImageButton) findViewById(R.id.collectionback);
		search=(ImageButton) findViewById(R.id.csearch_btn);
		mTitle = (TextView) findViewById(R.id.collecttitle);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		loadMoreListViewContainer=(LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		footerView = new LoadMoreDefaultFooterView(this);
		footerView.setVisibility(View.GONE);
		loadMoreListViewContainer.useDefaultFooter();
		noDataTip=(TextView) findViewById(R.id.nodatatip);
		lv=(ListView) findViewById(R.id.collectionlist);
		loadMoreListViewContainer=(LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		footerView = new LoadMoreDefaultFooterView(this);
		footerView.setVisibility(View.GONE);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);  
		screenwidth = metric.widthPixels;
		// Load-more advances the page and then calls loadData with 2. Any non-zero flag takes the
		// next-page path.
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				pageIndex+=1;
				loadData(2);
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.collectionback:
			onBackPressed();
			break;

		default:
			break;
		}
		
	}
	/**
	 * The adapter holds no data of its own. It reads the activity's list by position, so after the
	 * list changes, notifyDataSetChanged is enough to refresh it.
	 */
	private class CollectionAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplication()).inflate(R.layout.adapter_collection_item,parent, false);
			}
			// The row layout's root view must be a SwipeHorizontalMenuLayout, or this cast throws
			// ClassCastException.
			final SwipeHorizontalMenuLayout sml = (SwipeHorizontalMenuLayout) convertView;
			final CollectionModel collection = list.get(position);
			ImageView bookcover=(ImageView) ViewHolder.get(convertView, R.id.bookcover);
			TextView bookname=(TextView) ViewHolder.get(convertView, R.id.textview_bookname);
			TextView bookauthor=(TextView) ViewHolder.get(convertView, R.id.textview_author);
			TextView bookprice=(TextView) ViewHolder.get(convertView, R.id.textview_pricesale);
			ImageView collection_delete=(ImageView) ViewHolder.get(convertView, R.id.collection_delete);
			final SwipeHorizontalMenuLayout sml_delete = (SwipeHorizontalMenuLayout) ViewHolder.get(convertView, R.id.sml);
			ImageView rv_delete=(ImageView) ViewHolder.get(convertView, R.id.rv_shanchu);
			TextView collection_buy=(TextView) ViewHolder.get(convertView, R.id.textview_buy);
			TextView textview_desc=(TextView) ViewHolder.get(convertView, R.id.textview_desc);
			textview_desc.setText(Util.htmlToText(collection.getBookAbstract()));
			Glide.with(getApplication()).load(Util.getImgUrl(collection.getBigPic())).
			crossFade().error(R.mipmap.book_no_img).into(bookcover);
			bookname.setText(collection.getProductName());
			String authorString = collection.getAuthor();
			bookauthor.setText("作者：" + (TextUtils.isEmpty(collection.getAuthor()) ? "暂无" : authorString));
			// The price is shown with exactly two decimals, so a value of 12.5 is displayed as
			// ￥12.50. Because of ROUND_UNNECESSARY, a value that needs more than two decimals
			// makes setScale throw ArithmeticException instead of rounding.
			bookprice.setText("￥"+new BigDecimal(collection.getMemberPrice()).setScale(2, BigDecimal.ROUND_UNNECESSARY));
			boolean isBuy = collection.getIsBuy();
			if (isBuy) {
				collection_buy.setText("阅读");
			}else {
				collection_buy.setText("购买");
			}
			rv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// When another user's collection is shown, tapping delete is ignored.
					if (mIsOther) {
						return ;
					}
					showDeleteDialog(collection,collection.getProductName());
				}
			});
			
			// Both this button and the row tap open the detail screen. They look up the item by
			// position at the moment of the tap.
			collection_buy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplication(),BookDetailActivity.class);
					intent.putExtra("fgname", "BookdetailFragment");
					intent.putExtra("bookid",list.get(position).getPubId());
					startActivity(intent);
				}
			});
			// The row turns gray once its swipe menu has fully opened and white again once it has
			// fully closed.
			sml_delete.setSwipeListener(new SwipeSwitchListener() {
				@Override
				public void beginMenuClosed(SwipeMenuLayout view) { }
				@Override
				public void beginMenuOpened(SwipeMenuLayout view) { }
				@Override
				public void endMenuClosed(SwipeMenuLayout view) {
					sml_delete.setBackgroundResource(R.color.white);
				}
				@Override
				public void endMenuOpened(SwipeMenuLayout view) {
					sml_delete.setBackgroundResource(R.color.gray);
				}
			});
			collection_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mIsOther) {
						return ;
					}
					// The swipe menu is closed before the confirmation dialog appears, so the row
					// is back in its normal state behind the dialog.
					sml_delete.smoothCloseMenu();
					showDeleteDialog(collection,collection.getProductName());
				}
			});
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplication(),BookDetailActivity.class);
					intent.putExtra("fgname", "BookdetailFragment");
					intent.putExtra("bookid",list.get(position).getPubId());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	/**
	 * The dialog is shown first and only then is its window content replaced with
	 * alert_dialog_exit. The assigned buttons and hint are looked up in that replaced layout.
	 */
	private void showDeleteDialog(final CollectionModel collection,String bookName) {
		deleteCollect = new AlertDialog.Builder(this).create();
		deleteCollect.show();
		Window window = deleteCollect.getWindow();
		window.setContentView(R.layout.alert_dialog_exit);
		TextView btnOK = (TextView) window.findViewById(R.id.now_ok);
		TextView btnCancel = (TextView) window.findViewById(R.id.now_cancel);
		TextView hint=(TextView) window.findViewById(R.id.tv_hint_ldmessage);
		hint.setText("您确定不再收藏《"+bookName+"》？");
		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The unfollow request is sent and the dialog is closed right away. Removing the
				// row happens later, in the request callback.
				doCollectionPost(collection);
				if (deleteCollect != null && deleteCollect.isShowing()) {
					deleteCollect.dismiss();
				}
				
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (deleteCollect != null && deleteCollect.isShowing()) {
					deleteCollect.dismiss();
				}
			}
		});
	}
	/**
	 * Needs a network connection and a signed-in user; otherwise it only shows a toast. It sends
	 * the item's pubId and productId to the addCollect endpoint and updates local state from the
	 * response.
	 */
	private void doCollectionPost(final CollectionModel collection) {
		if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }
		if (!UserManager.isLogin()) {
			Util.showToast(this, "暂未登录 无法收藏");
			return;
		}
		StringBuffer requestUrl = new StringBuffer("http://press.example/portal/mobile-api/mobileMember/addCollect.do?");
		requestUrl.append("pubId=").append(collection.getPubId()).append("&loginName=").append(UserManager.currentUserInfo.getUserAccount());
		requestUrl.append("&productId=").append(collection.getProductId()).append("&siteId=").append(Urls.siteId).append("&token=").append(UserManager.currentUserInfo.getToken());
		LogUtil.w("===添加收藏==" + requestUrl.substring(0, requestUrl.indexOf("&token=")));
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, requestUrl.toString(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject obj;
				try {
					obj = (JSONObject) JsonParser.checkError(arg0.result);
					if (obj != null &&obj.has("msg")) {
						// The user's stored collect count is lowered by one but never below zero;
						// a stored count of 0 stays 0.
						int collectNumber = Integer.parseInt(UserManager.currentUserInfo.getCollect());
						if (collectNumber > 0) {
							collectNumber--;
							UserManager.currentUserInfo.setCollect(String.valueOf(collectNumber));
						}
						Util.showToast(CollectionActivity.this, obj.getString("msg"));
					} 
					// A null result from checkError stops here and leaves the row in place. A
					// non-null result removes the row even when it carries no "msg".
					if (obj == null) {
						return;
					}
					list.remove(collection);
					adapter.notifyDataSetChanged();
					// Once the last row is gone, the footer is removed and the no-data tip is
					// shown.
					if (list.size() == 0) {
						lv.removeFooterView(footerView);
						noDataTip.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.showToast(CollectionActivity.this, "请求数据错误");
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Util.showToast(CollectionActivity.this, "请求数据错误");
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Cancels a list request that is still pending, then clears the other-user fields before
		// the base teardown.
		if (null != handler && !handler.isCancelled())
            handler.cancel();
		mIsOther = false;
		loginName = null;
		mSex = null;
		super.onDestroy();
	}
}
