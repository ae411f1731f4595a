/*
 * Shows a paged ranking list of users fetched over HTTP GET, with pull-to-refresh, load-more
 * paging, a sort toggle driven by EventBus events and a follow/unfollow button on each row.
 * loadData builds its request from the shared pageIndex, pageSize and sort values, parses the
 * reply into LivenessBean items and merges them into the one list the inner Adapter renders,
 * according to a flag: 0 is first load, 1 replaces the list, 2 appends to it. Refresh, load-more
 * and sort events all set pageIndex before calling loadData, which then reads it. lazyLoad fetches
 * only after the view is built and visible, and only until a first load has succeeded.
 */
package com.f.xbnlkjdxcbs.fragment.rank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.FrientDynamicActivity;
import com.f.xbnlkjdxcbs.entities.LivenessBean;
import com.f.xbnlkjdxcbs.entities.SortEvent;
import com.f.xbnlkjdxcbs.fragment.base.LazyLoadFragmentBase;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazy-loading fragment that registers itself with EventBus while its view exists and cancels its
 * pending HTTP requests when torn down.
 */
public class ActivationFrament extends LazyLoadFragmentBase {

	ListView lv;
	TextView guanzhu, nodatatip;
	private PtrFrameLayout mPtrFrameLayout;

	private LoadMoreListViewContainer loadMoreListViewContainer;
	// 翻页
	private int pageIndex = 1;
	/**
	 * Also the end-of-data threshold: a load-more page with fewer items than this stops further
	 * paging.
	 */
	private int pageSize = 20;
	/**
	 * Overwritten by every loadData call, so later pull-to-refresh and load-more requests keep
	 * whatever sort was last requested.
	 */
	private String currentSort = "desc";
	private Adapter adapter;
	/**
	 * The adapter holds this same list object, so it must be cleared and refilled in place rather
	 * than replaced, or the adapter would keep showing the old list.
	 */
	private List<LivenessBean> list = new ArrayList<LivenessBean>();
	/**
	 * Kept so onDestroy and onDestroyView can cancel the in-flight list request; followHandler
	 * plays the same role for the follow request.
	 */
	private HttpHandler<String> handler;
	private HttpHandler<String> followHandler;
	private View rootView;
	/** 是否已被加载过一次，第二次就不再去请求数据了 */
	private boolean mHasLoadedOnce;
	/**
	 * 标志位，标志已经初始化完成。
	 */
	private boolean isPrepared;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Assigned before initUI because initUI looks up the pull-to-refresh frame and load-more
		// container through rootView, not through its parameter.
		rootView = inflater
				.inflate(R.layout.item_paihangbang, container, false);
		initUI(rootView);
		// Set before lazyLoad is called below so its first check can pass once the fragment is
		// visible.
		isPrepared = true;
		adapter = new Adapter(getActivity(), list, "1");
		lv.setAdapter(adapter);
		lazyLoad();
		// The check avoids registering twice when the view is recreated; onDestroyView
		// unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return rootView;
	}

	private void initUI(View view) {
		nodatatip = (TextView) view.findViewById(R.id.nodatatip);
		lv = (ListView) view.findViewById(R.id.ucflist);
		lv.setFooterDividersEnabled(false);
		mPtrFrameLayout = (PtrFrameLayout) rootView
				.findViewById(R.id.material_style_ptr_frame);
		// header
		final MaterialHeader header = new MaterialHeader(getActivity());
		int[] colors = getResources().getIntArray(R.array.google_colors);
		header.setColorSchemeColors(colors);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
		header.setPtrFrameLayout(mPtrFrameLayout);
		mPtrFrameLayout.setHeaderView(header);
		mPtrFrameLayout.addPtrUIHandler(header);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// With no logged-in user the spinner is closed at once and no request is sent.
				if (!UserManager.isLogin()) {
					mPtrFrameLayout.refreshComplete();
				} else {
					pageIndex = 1;
					loadData(currentSort, 1);
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull starts a refresh only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv,
						header);

			}
		});
		// 加载更多
		loadMoreListViewContainer = (LoadMoreListViewContainer) rootView
				.findViewById(R.id.load_more_list_view_container);

		loadMoreListViewContainer.useDefaultFooter();
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// The page is advanced before the request; onFailure steps it back, so if page 3
				// fails the next retry asks for page 3 again.
				pageIndex++;
				loadData(currentSort,2);
			}
		});
	}

	@Override
	protected void lazyLoad() {
		// Loads only when the view is built, the fragment is visible and no first load has
		// succeeded yet.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// The first load always uses descending order.
		loadData("desc",0);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (list.size() != 0) {
			nodatatip.setVisibility(View.GONE);
		}
	}

	// flag: 0 首次加载, 1 下拉刷新, 2 加载更多
	private void loadData(String sort, final int flag) {
		// The sort is stored here so refresh and load-more repeat it later.
		currentSort = sort;
		// Reads the current user's account, so UserManager.currentUserInfo must be set before any
		// call.
		String url = "http://library.example/portal/mobile-api/mobileMember/getSomeUserList.do?loginName=" + UserManager.currentUserInfo.getUserAccount() + "&type=1" + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&sort=" + sort;
		LogUtil.w("==活跃度===" + url);
		// The token is appended after the log line, so the logged URL leaves it out.
		url += "&token=" + UserManager.currentUserInfo.getToken();
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 makes each request reach the server instead of reusing an earlier
		// reply.
		httpUtils.configCurrentHttpCacheExpiry(0);
		handler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("加载中...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				closeProgress();
				// 解析活跃度列表
				List<LivenessBean> listBooks = JsonParserUtil.parserLiveness(info.result, getActivity());
				switch (flag) {
				case 0:
					// First load replaces the list and shows the empty tip if the reply holds no
					// items.
					list.clear();
					if (listBooks.size() == 0) {
						nodatatip.setText("暂无数据");
						nodatatip.setVisibility(View.VISIBLE);
					} else {
						nodatatip.setVisibility(View.GONE);
						list.addAll(listBooks);
					}
					adapter.notifyDataSetChanged();
					mHasLoadedOnce = true;
					break;
				case 1:
					list.clear();
					if (listBooks.size() == 0) {
						nodatatip.setText("暂无数据");
						nodatatip.setVisibility(View.VISIBLE);
					} else {
						nodatatip.setVisibility(View.GONE);
						list.addAll(listBooks);
					}
					// After a refresh the footer is reset to say more data may exist, so paging
					// can resume even if an earlier short page had stopped it.
					if (loadMoreListViewContainer.getFooterView() != null)
						loadMoreListViewContainer.loadMoreFinish(true, true);
					mPtrFrameLayout.refreshComplete();
					adapter.notifyDataSetChanged();
					break;
				case 2:
					if (listBooks.size() > 0) {
						list.addAll(listBooks);
						adapter.notifyDataSetChanged();
					}
					// For example 12 items back with pageSize 20 marks the end; exactly 20 leaves
					// paging on, and the next request may then return 0.
					if (listBooks.size() < pageSize) {
						loadMoreListViewContainer.loadMoreFinish(false, false);
					} else {
						loadMoreListViewContainer.loadMoreFinish(false, true);
					}
					break;
				default:
					break;
				}
				// The footer is hidden whenever the list ends up empty, whatever the flag was.
				if (list.size() == 0) {
					if (loadMoreListViewContainer.getFooterView() != null)
						loadMoreListViewContainer.getFooterView().setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				switch (flag) {
				case 0:
					closeProgress();
					break;
				case 1:
					closeProgress();
					mPtrFrameLayout.refreshComplete();
					break;
				case 2:
					closeProgress();
					// Undoes the increment made in onLoadMore.
					pageIndex--;
					loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
					break;
				default:
					break;
				}
				// Every failure, whatever the flag, also shows a toast.
				Util.showToast(getActivity(), "数据加载错误");
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the list request is cancelled here; onDestroyView cancels both requests.
		if (handler != null && !handler.isCancelled())
			handler.cancel();
		rootView = null;
	}

	/**
	 * Sends one follow or unfollow request for mainUser after checking network, login and that
	 * mainUser is not the current user. On a reply it updates the tapped button's text, the
	 * current user's attention count and the row bean's isAttend flag.
	 */
	private void toggleFoucus(final String mainUser, final TextView btn_borrow,
			final int position, final List<LivenessBean> values) {
		if (!Util.isNetworkAvailable(getActivity())) {
			Util.showToast(getActivity(), "网络不可用");
			return;
		}
		if (!UserManager.isLogin()) {
			Util.showToast(getActivity(), "暂未登录 无法关注");
			return;
		}
		if (!TextUtils.isEmpty(mainUser)
				&& mainUser.equals(UserManager.currentUserInfo.getUserAccount())) {
			Util.showToast(getActivity(), "您不能关注自己");
			return;
		}
		String url = "http://library.example/portal/mobile-api/bookFriendInfo/attendFriend.do?clickUser="
				+ UserManager.currentUserInfo.getUserAccount() + "&" + "mainUser=" + mainUser
				+ "&siteId=" + Urls.siteId;
		LogUtil.w("==其他用户关注和取消关注==" + url);
		url += "&token=" + UserManager.currentUserInfo.getToken();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		followHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// 解析获得JSONObject
				try {
					JSONObject object = (JSONObject) JsonParserUtil.checkError(info.result,
							getActivity());
					String msg = null;
					if (object != null && object.has("msg")) {
						msg = object.getString("msg");
						Util.showToast(getActivity(), msg, 0);
					}
					// The stored attention count is parsed as an int so it can be moved up or down
					// by one below.
					int merberAttiom = Integer
							.parseInt(UserManager.currentUserInfo.getAttention());
					// Only the exact success message means followed (+1); any other non-null
					// message is taken as unfollowed (-1); a reply with no msg changes nothing.
					if ("关注成功".equals(msg)) {
						btn_borrow.setText("已关注");
						UserManager.currentUserInfo.setAttention(String.valueOf(merberAttiom + 1));
						values.get(position).setIsAttend(1);
					} else if (msg != null) {
						btn_borrow.setText("关注");
						UserManager.currentUserInfo.setAttention(String.valueOf(merberAttiom - 1));
						values.get(position).setIsAttend(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Util.showToast(getActivity(), "请求数据错误");
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Both requests are cancelled before the view goes away so their callbacks do not update
		// views that no longer exist.
		if (handler != null && !handler.isCancelled())
			handler.cancel();
		if (followHandler != null && !followHandler.isCancelled())
			followHandler.cancel();
		super.onDestroyView();
		rootView = null;
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * For a type 1 event, flips the event's sort (desc loads asc, asc loads desc) and reloads from
	 * page 1 as a refresh. Any other sort value resets pageIndex but loads nothing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void setProgress(SortEvent event) {
		// 排序切换
		if (event.getType() == 1) {
			pageIndex = 1;
			if ("desc".equals(event.getSort())) {
				loadData("asc",1);
			}
			if ("asc".equals(event.getSort())) {
				loadData("desc", 1);
			}
		}
	}

	/**
	 * Renders the shared list; type picks which number fills the second text field, and this
	 * fragment always passes "1" for rank points.
	 */
	private class Adapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private String type;
		private List<LivenessBean> mValues;

		public Adapter(Context context, List<LivenessBean> values, String type) {
			super();
			this.mValues = values;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.type = type;
		}

		@Override
		public int getCount() {
			if (mValues != null) {
				return mValues.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an out-of-range position instead of throwing.
			if (position < getCount() && mValues != null) {
				return mValues.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated without a parent, so the row layout's own root layout params are not
				// applied.
				convertView = mInflater.inflate(R.layout.ranking_list_item, null);
				holder.iv_avatar = (CircleImageView) convertView.findViewById(R.id.bookcover);
				holder.textview_bookname = (TextView) convertView.findViewById(R.id.textview_bookname);
				holder.textview_author = (TextView) convertView.findViewById(R.id.textview_author);
				holder.textview_desc = (TextView) convertView.findViewById(R.id.textview_desc);
				holder.btn_borrow = (TextView) convertView.findViewById(R.id.btn_borrow);
				holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				holder.iv_crown = (ImageView) convertView.findViewById(R.id.iv_crown);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final LivenessBean bean = mValues.get(position);
			// 绑定数据
			Glide.with(getActivity()).load(Util.getImgUrl(bean.getPicture()))
					.error(R.mipmap.avatar).crossFade().into(holder.iv_avatar);
			// 设置昵称
			if (TextUtils.isEmpty(bean.getNickName())) {
				if (UserManager.currentUserInfo.getUserAccount().equals(bean.getLoginName())) {
					holder.textview_bookname.setText(bean.getLoginName());
				} else {
					holder.textview_bookname.setText(Util.changeNick(bean.getLoginName()));
				}
			} else {
				holder.textview_bookname.setText(Util.changeNick(bean.getNickName()));
			}

			if ("1".equals(type)) {
				holder.textview_author.setText(bean.getRankPoints() + "");

			} else if ("2".equals(type)) {
				holder.textview_author.setText(bean.getCommentNum() + "");
			} else if ("3".equals(type)) {
				holder.textview_author.setText(bean.getBookNum() + "活跃度");

			}

			if (bean.getIsAttend() == 1) {
				holder.btn_borrow.setText("已关注");
			} else {
				holder.btn_borrow.setText("关注");
			}
			// Ranks are 1-based: position 0 shows "1.".
			holder.tv_num.setText(position + 1 + ".");
			// Only the first three rows get a crown image. The rest are set INVISIBLE, which keeps
			// their space and clears a crown left on a recycled row.
			if (position == 0) {
				holder.iv_crown.setVisibility(View.VISIBLE);
				holder.iv_crown.setImageResource(R.mipmap.jingguan);
			} else if (position == 1) {
				holder.iv_crown.setVisibility(View.VISIBLE);
				holder.iv_crown.setImageResource(R.mipmap.yinguan);
			} else if (position == 2) {
				holder.iv_crown.setVisibility(View.VISIBLE);
				holder.iv_crown.setImageResource(R.mipmap.tongguan);
			} else {
				holder.iv_crown.setVisibility(View.INVISIBLE);
			}

			// 关注
			final ViewHolder holder1 = holder;
			// Listeners are set on every bind so a recycled row acts on its current bean and
			// position.
			holder.btn_borrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleFoucus(bean.getLoginName(), holder1.btn_borrow, position, mValues);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String chatLoginName = bean.getLoginName();
					// Opens the tapped user's activity page unless it is the current user's own
					// row; an empty login name still opens it.
					if (TextUtils.isEmpty(chatLoginName)
							|| !chatLoginName.equals(UserManager.getAccount(getActivity()))) {
						Intent intent = new Intent(getActivity(), FrientDynamicActivity.class);
						intent.putExtra("loginName", chatLoginName);
						getActivity().startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches each row's child views in the row's tag so getView looks them up only when it
	 * inflates a new row.
	 */
	final class ViewHolder {
		CircleImageView iv_avatar;
		TextView btn_borrow, textview_bookname, textview_author, textview_desc, tv_num;
		ImageView iv_crown;
	}

}
