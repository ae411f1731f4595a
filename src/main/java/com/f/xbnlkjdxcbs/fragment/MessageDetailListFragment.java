/*
 * Shows the push messages that the server returns for the current user, inside a
 * PushMessageActivity host. onCreate picks the message type, onCreateView builds the list around
 * an empty adapter, and every onResume fetches the list again over HTTP GET. A successful response
 * replaces the adapter's data. The back button either opens MainActivity or finishes the host,
 * depending on the intent extra "come".
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.MainActivity;
import com.f.xbnlkjdxcbs.activity.PushMessageActivity;
import com.f.xbnlkjdxcbs.adapter.MessagePushAdapter;
import com.f.xbnlkjdxcbs.entities.MessagePushModel;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailListFragment extends FragmentBase implements
		View.OnClickListener {
	private ListView pushListView;
	private TextView emptyView;
	private ImageButton back;
	private TextView mTitle;
	private List<MessagePushModel> list;
	private MessagePushAdapter adapter;
	private View rootView;
	/**
	 * Sent as the "type" query parameter: taken from the arguments' "index", or else from the
	 * intent's "index" extra, which defaults to 3.
	 */
	private int index;
	/**
	 * Holds the intent's "come" extra; 1 makes back open MainActivity. It is read only on the
	 * intent path, so a fragment created with arguments keeps 0.
	 */
	private int from;
	private PushMessageActivity pushActivity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		pushActivity = (PushMessageActivity) activity;		
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			index = getArguments().getInt("index");
		} else {
			index = getActivity().getIntent().getIntExtra("index", 3);
			from=getActivity().getIntent().getIntExtra("come", 0);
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
		pushListView = (ListView) rootView.findViewById(R.id.messagelist);
		back = (ImageButton) rootView.findViewById(R.id.usermessback);
		mTitle = (TextView) rootView.findViewById(R.id.m_title);
		mTitle.setText("系统消息");
		emptyView=(TextView) rootView.findViewById(R.id.empty);
		back.setOnClickListener(this);
		// The adapter starts out empty; each successful load passes it a freshly parsed list
		// instead of filling this one.
		list = new ArrayList<MessagePushModel>();
		adapter = new MessagePushAdapter(getActivity(), list);
		pushListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usermessback:
			// With from == 1, MainActivity is started on top and the current activity is not
			// finished.
			if (from==1) {
				startActivity(new Intent(getActivity(),MainActivity.class));
			}else{
				getActivity().finish();
			}
			break;

		default:
			break;
		}

	}

	private void initNet() {
		// Without a network, no request is sent and the list keeps whatever it last showed.
		if (!Util.isNetworkAvailable(getActivity())) {
			Util.showToast(getActivity(), "网络不可用");
			return;
		}
		// UserManager.currentUserInfo must be set before resume; the account is read again on
		// every load.
		String url = "http://app-server.example/getwhetherlook.do?mainUser="
				+ UserManager.currentUserInfo.getUserAccount() + "&type="
				+ index;
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						showProgress("加载中");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						list = JsonParser.parserPushMessage(arg0.result);
						closeProgress();
						adapter.setList(list);
						// The empty view is attached only after a load returns zero items, so
						// nothing is shown as empty before the first response.
						if (list.size()==0) {
							pushListView.setEmptyView(emptyView);
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure the previous list stays on screen and only the progress
						// indicator is closed.
						Util.showToast(getActivity(), "加载失败");
						closeProgress();
					}
				});

	}
}
