/*
 * Shows the friend messages for the current user inside a KindsFragmentActivity host, following
 * the same life cycle as the push-message list. onCreate reads a type, onCreateView wires the list
 * to an empty MessageItemAdapter, and each onResume sends a GET request carrying the account, site
 * id and token. The response is parsed into MessageBorrowModel items that replace the adapter's
 * data. When a load returns nothing, the empty view is attached.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.adapter.MessageItemAdapter;
import com.f.xbnlkjdxcbs.entities.MessageBorrowModel;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class MessageFriendDetailFragment extends FragmentBase implements
		View.OnClickListener {
	private ListView friendListVIew;
	private TextView emptyView;
	private ImageButton back;
	private TextView mTitle;
	private List<MessageBorrowModel> list;
	private MessageItemAdapter adapter;
	private View rootView;
	/**
	 * Read from the arguments' "index", or else from the intent extra, which defaults to 2. It is
	 * replaced with 1 before each request.
	 */
	private int index;
	private KindsFragmentActivity kindsActivity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a KindsFragmentActivity.
		kindsActivity = (KindsFragmentActivity) activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			index = getArguments().getInt("index");
		} else {
			index = getActivity().getIntent().getIntExtra("index", 2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_message_detail, container,
				false);
		initUI();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		initNet();
	}

	private void initUI() {
		friendListVIew = (ListView) rootView.findViewById(R.id.messagelist);
		back = (ImageButton) rootView.findViewById(R.id.usermessback);
		mTitle = (TextView) rootView.findViewById(R.id.m_title);
		mTitle.setText("好友消息");
		emptyView=(TextView) rootView.findViewById(R.id.empty);
		back.setOnClickListener(this);
		list = new ArrayList<MessageBorrowModel>();
		// The adapter starts with an empty list; initNet later swaps in the parsed list through
		// setList.
		adapter = new MessageItemAdapter(getActivity(), list,2);
		friendListVIew.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usermessback:
			// Back goes through the host's own back handling rather than finishing the activity
			// directly.
			kindsActivity.onBackPressed();
			break;

		default:
			break;
		}

	}

	private void initNet() {
		if (!Util.isNetworkAvailable(getActivity())) {
			Util.showToast(getActivity(), "网络不可用");
			return;
		}
		// This overwrites the value chosen in onCreate, so every request is sent with type=1,
		// whatever the arguments or intent supplied.
		index = 1;
		// Both the account and the token come from UserManager.currentUserInfo, which must already
		// be set when the fragment resumes.
		String url = "http://campus-server.example/portal/mobile-api/bookFriendInfo/getMessageList.do?loginName="
				+ UserManager.currentUserInfo.getUserAccount() + "&type="
				+ index + "&siteId=" + Urls.siteId + "&token="
				+ UserManager.currentUserInfo.getToken();
		// Log the request without the token
		LogUtil.w("==好友消息==" + url.substring(0, url.indexOf("&token=")));
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						showProgress("加载中");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The parser also receives the activity as a context. Its result becomes
						// the new list, and the adapter is handed that list.
						list = JsonParserUtil.parserActionMessage(arg0.result, getActivity());
						adapter.setList(list);
						closeProgress();
						// The empty view is attached only once a load comes back with zero
						// messages.
						if (list.size()==0) {
							friendListVIew.setEmptyView(emptyView);
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// If the request fails, the list already shown stays as it is.
						Util.showToast(getActivity(), "加载失败");
						closeProgress();
					}
				});

	}
}
