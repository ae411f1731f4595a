/*
 * Shows a list of message-centre items fetched over HTTP each time the fragment resumes. The
 * intent's "index" picks which list the server returns. The adapter is made once with an empty
 * list in onCreateView, and each successful reply replaces its list with the freshly parsed one.
 * The host must be a KindsFragmentActivity, whose back handling the header's back button calls.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.adapter.MessageItemAdapter;
import com.f.xbnlkjdxcbs.entities.MessageBorrowModel;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.utils.JsonParser;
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

/**
 * 借阅消息: the message centre's borrow reminders, asked of the legacy message list with the
 * centre's index (1) as the type, as the system notices are with theirs (3).
 */
public class MessageBorrowDetailFragment extends FragmentBase implements View.OnClickListener {
	private ListView borrowListView;
	private TextView emptyView;
	private List<MessageBorrowModel> list;
	private MessageItemAdapter adapter;
	private View rootView;
	private int index;
	private KindsFragmentActivity kf;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host is any other activity.
		kf = (KindsFragmentActivity) activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the extra is missing the index falls back to TYPE_BORROW, so a plain launch asks
		// for borrow messages.
		index = getActivity().getIntent().getIntExtra("index", MessageItemAdapter.TYPE_BORROW);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_message_detail, container, false);
		borrowListView = (ListView) rootView.findViewById(R.id.messagelist);
		((TextView) rootView.findViewById(R.id.m_title)).setText("借阅消息");
		emptyView = (TextView) rootView.findViewById(R.id.empty);
		rootView.findViewById(R.id.usermessback).setOnClickListener(this);
		list = new ArrayList<MessageBorrowModel>();
		// The adapter is always built in borrow mode, whatever index asks the server for.
		adapter = new MessageItemAdapter(getActivity(), list, MessageItemAdapter.TYPE_BORROW);
		borrowListView.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching in onResume refreshes the list each time the page comes back into view, for
		// example after returning from another screen.
		initNet();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.usermessback) {
			kf.onBackPressed();
		}
	}

	private void initNet() {
		// Without a network the request is skipped after a toast, and the list keeps whatever it
		// last showed.
		if (!Util.isNetworkAvailable(getActivity())) {
			Util.showToast(getActivity(), "网络不可用");
			return;
		}
		// The parameters are appended straight to Urls.MessageUrl. For account reader01 and index
		// 3 the tail is mainUser=reader01&type=3.
		String url = Urls.MessageUrl + "mainUser=" + UserManager.currentUserInfo.getUserAccount() + "&type=" + index;
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("加载中");
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				list = JsonParser.parserBorrowMessage(info.result);
				closeProgress();
				adapter.setList(list);
				if (list.size() == 0) {
					// The empty view is attached only when a reply is empty, and once attached the
					// ListView shows it whenever the adapter has no rows.
					borrowListView.setEmptyView(emptyView);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Util.showToast(getActivity(), "加载失败");
				// The progress shown in onStart is closed here as well as on success, so a failed
				// load does not leave it on screen.
				closeProgress();
			}
		});
	}
}
