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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注界面
 */
public class UserFoucusFragment extends FragmentBase implements View.OnClickListener {
	public static final String MIS_OTHER = "is_other";
	private View rootView;
	private TextView title;
	private ImageButton back;
	private TextView count;
	private ListView lv;
	private KindsFragmentActivity kf;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private LoadMoreDefaultFooterView footerView;
	private TextView noDataTip;
	private int pageIndex = 1;
	private List<FocusAndFansModel> list = new ArrayList<FocusAndFansModel>();
	private Adapter adapter;
	private HttpHandler<String> handler;
	private String loginName;
	private boolean isOther = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		kf = (KindsFragmentActivity) activity;

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isOther = getActivity().getIntent().getBooleanExtra(MIS_OTHER, false);
		if (isOther) {
			loginName = getActivity().getIntent().getStringExtra("loginname");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.userfoucusfragment, container, false);
		initUI();
		initData();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		pageIndex = 1;
		loadData(0);
	}

	private void loadData(final int flag) {
		if (!Util.isNetworkAvailable(getActivity())) {
			Util.showToast(getActivity(), "网络不可用");
			return;
		}
		String ln = UserManager.currentUserInfo.getUserAccount();
		if (isOther && !TextUtils.isEmpty(loginName)) {
			ln = loginName;
		}
		String url = "http://portal.example/portal/mobile-api/mobileMember/getRelationNameList.do?&pageIndex="
				+ pageIndex + "&loginName=" + ln + "&type=1" + "&pageSize=200" + "&siteId=" + Urls.siteId;
		// 日志中不输出token
		LogUtil.w("==查看关注列表====" + url);
		url = url + "&token=" + UserManager.currentUserInfo.getToken();
		HttpUtils utils = new HttpUtils();
		utils.configCurrentHttpCacheExpiry(0);
		handler = utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (flag == 0) {
					showProgress("加载中...");
				}
			}

			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
				List<FocusAndFansModel> focusAndFansModelList = JsonParserUtil.parserFocusAndFans(responseInfo.result,
						getActivity());
				if (flag == 0) {
					closeProgress();
					if (focusAndFansModelList.size() > 0) {
						noDataTip.setVisibility(View.GONE);
						list.clear();
						list.addAll(focusAndFansModelList);
						title.setText("关注(" + list.size() + ")");
						adapter = new Adapter();
						lv.setAdapter(adapter);
						if (focusAndFansModelList.size() >= 200) {
							loadMoreListViewContainer.setLoadMoreView(footerView);
							loadMoreListViewContainer.setLoadMoreUIHandler(footerView);
						}
					} else {
						list.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						title.setText("关注(" + list.size() + ")");
						noDataTip.setVisibility(View.VISIBLE);
					}
				} else {
					if (focusAndFansModelList.size() > 0) {
						list.addAll(focusAndFansModelList);
						adapter.notifyDataSetChanged();
					}
					if (focusAndFansModelList.size() < 200) {
						loadMoreListViewContainer.loadMoreFinish(false, false);
					} else {
						loadMoreListViewContainer.loadMoreFinish(false, true);
					}
				}
				if (!isOther && (flag == 0 || list.size() > 0)) {
					UserManager.currentUserInfo.setAttention(list.size() + "");
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				if (flag == 0) {
					closeProgress();
				} else {
					pageIndex--;
					loadMoreListViewContainer.loadMoreError(0, "网络错误");
				}
				Util.showToast(getActivity(), "网络错误");
			}
		});

	}

	private void initUI() {
		title = (TextView) rootView.findViewById(R.id.title_focus);
		back = (ImageButton) rootView.findViewById(R.id.userfoucusback);
		back.setOnClickListener(this);
		count = (TextView) rootView.findViewById(R.id.foucuscount);
		lv = (ListView) rootView.findViewById(R.id.foucuslist);
		noDataTip = (TextView) rootView.findViewById(R.id.nodatatip);
		loadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
		// 初始化底部的正在加载view
		footerView = new LoadMoreDefaultFooterView(getActivity());
		footerView.setVisibility(View.GONE);
		// 初始化加载更多的事件
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				pageIndex = pageIndex + 1;
				loadData(2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.userfoucusback:
				kf.onBackPressed();
				break;
		}
	}

	private void initData() {
	}

	private class Adapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = LayoutInflater.from(kf).inflate(R.layout.fansitem, parent, false);
			}
			final FocusAndFansModel item = list.get(position);
			final CircleImageView headicon = ViewHolder.get(convertView, R.id.fansheadicon);
			final TextView textview_name = ViewHolder.get(convertView, R.id.textview_name);
			final ImageView textview_gender = ViewHolder.get(convertView, R.id.gender);
			final TextView textview_level = ViewHolder.get(convertView, R.id.level);
			final TextView textview_desc = ViewHolder.get(convertView, R.id.textview_desc);
			final Button foucus = ViewHolder.get(convertView, R.id.foucus);
			if (isOther) {
				foucus.setVisibility(View.GONE);
			} else {
				foucus.setVisibility(View.VISIBLE);
			}

			// 加载用户头像
			Glide.with(getActivity()).load(Util.getImgUrl(item.getPicture())).error(R.mipmap.avatar).crossFade().into(headicon);
			// 加载用户昵称
			if (TextUtils.isEmpty(item.getUserNick()) || item.getUserNick().equals(" ")|| item.getUserNick().equals("null")) {
				if (UserManager.currentUserInfo.getUserAccount().equals(item.getLoginName())) {
					textview_name.setText(item.getLoginName());
				} else {
					textview_name.setText(Util.changeNick(item.getLoginName()));
				}
			} else {
				if (UserManager.currentUserInfo.getUserNick().equals(item.getUserNick())) {
					textview_name.setText(item.getUserNick());
				} else {
					textview_name.setText(Util.changeNick(item.getUserNick()));
				}
			}
			// 加载性别
			if ("1".equals(item.getGender()) || "男".equals(item.getGender()) || "".equals(item.getGender())) {
				textview_gender.setBackgroundResource(R.mipmap.near_man);
			} else {
				textview_gender.setBackgroundResource(R.mipmap.near_woman);
			}
			// 加载签名
			if (!"".equals(item.getSignature())) {
				textview_desc.setText(item.getSignature());
			} else {
				textview_desc.setText("暂无签名");
			}

			foucus.setText("取消");
			foucus.setBackgroundResource(R.drawable.btn_focus_bg);
			foucus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isOther) {
						return;
					}
					toggleF(item);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String fillName = item.getLoginName();
					if (!TextUtils.isEmpty(fillName)) {
						if (fillName.equals(UserManager.getAccount(getActivity()))) {
							return;
						}
					}
					Intent intent = new Intent(getActivity(), KindsFragmentActivity.class);
					intent.putExtra("fgname", "Frient_Dynamic_Frament");
					intent.putExtra("loginName", fillName);
					getActivity().startActivity(intent);
				}
			});

			return convertView;
		}

		private void toggleF(final FocusAndFansModel m) {
			if (!Util.isNetworkAvailable(getActivity())) {
				Util.showToast(getActivity(), "网络不可用");
				return;
			}
			String url = "http://portal.example/portal/mobile-api/bookFriendInfo/attendFriend.do?clickUser="
					+ UserManager.currentUserInfo.getUserAccount() + "&mainUser="
					+ m.getLoginName() + "&siteId=" + Urls.siteId + "&token=" + UserManager.currentUserInfo.getToken();
			HttpUtils utils = new HttpUtils();
			utils.configCurrentHttpCacheExpiry(0);
			utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject object = (JSONObject) JsonParser.check(responseInfo.result, getActivity());
						if (object == null)
							return;
						if (object.has("msg")) {
							final String msg = object.getString("msg");
							Util.showToast(getActivity(), msg);
						}
						list.remove(m);

						adapter.notifyDataSetChanged();
						int tmp = Integer.parseInt(UserManager.currentUserInfo.getAttention());
						if (tmp > 0) {
							UserManager.currentUserInfo.setAttention(String.valueOf(--tmp));
						}
						count.setText("关注" + list.size());
						title.setText("关注(" + list.size() + ")");
						if (list.size() == 0) {
							lv.removeFooterView(footerView);
							noDataTip.setVisibility(View.VISIBLE);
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
	}

	@Override
	public void onDestroyView() {
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		rootView = null;
		isOther = false;
		super.onDestroyView();
	}
}
