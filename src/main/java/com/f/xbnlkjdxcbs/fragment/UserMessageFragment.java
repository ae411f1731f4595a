package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.activity.MessageActionDetailActivity;
import com.f.xbnlkjdxcbs.activity.MessageFriendDetailActivity;
import com.f.xbnlkjdxcbs.activity.PushMessageActivity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息界面
 */
public class UserMessageFragment extends FragmentBase implements View.OnClickListener{
	private View rootView;
	private ImageButton back;
	private RelativeLayout friend;
	private RelativeLayout borrow;
	private RelativeLayout message;
	private RelativeLayout chat;
	private TextView num_b;
	private TextView num_f;
	private TextView num_m;
	private TextView num_c;
	private KindsFragmentActivity kf;
	//消息数目
	private int borrowNum;
	private int friendNum;
	private int actionNum;
	private int messageNum;
	private boolean isShow = false;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		kf = (KindsFragmentActivity) activity;
	}

	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.usermessagefragment, container, false);
		initUI();
		return rootView;
	}

	private void initUI(){
		back = (ImageButton) rootView.findViewById(R.id.usermessback);
		friend = (RelativeLayout) rootView.findViewById(R.id.layout_f);
		borrow = (RelativeLayout) rootView.findViewById(R.id.layout_b);
		message = (RelativeLayout) rootView.findViewById(R.id.layout_m);
		chat = (RelativeLayout) rootView.findViewById(R.id.layout_c);
		num_b = (TextView)rootView.findViewById(R.id.num_b);
		num_f = (TextView)rootView.findViewById(R.id.num_f);
		num_m = (TextView)rootView.findViewById(R.id.num_m);
		num_c = (TextView)rootView.findViewById(R.id.num_c);
		num_b.setVisibility(View.GONE);
		num_f.setVisibility(View.GONE);
		num_m.setVisibility(View.GONE);
		num_c.setVisibility(View.GONE);
		back.setOnClickListener(this);
		friend.setOnClickListener(this);
		borrow.setOnClickListener(this);
		message.setOnClickListener(this);
		chat.setOnClickListener(this);
		showNum();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	private void showNum() {
		borrowNum = UserManager.currentUserInfo.getBorrowNum();
		friendNum = UserManager.currentUserInfo.getFriendNum();
		actionNum = UserManager.currentUserInfo.getActionNum();
		messageNum = UserManager.currentUserInfo.getMessageNum();
		//数目显示
		if (borrowNum > 0) {
			num_b.setVisibility(View.VISIBLE);
			num_b.setText(""+borrowNum);
		} else {
			num_b.setVisibility(View.GONE);
		}

		if (friendNum > 0) {
			num_f.setVisibility(View.VISIBLE);
			num_f.setText(""+friendNum);
		} else {
			num_f.setVisibility(View.GONE);
		}

		if (actionNum > 0) {
			num_c.setVisibility(View.VISIBLE);
			num_c.setText(""+actionNum);
		} else {
			num_c.setVisibility(View.GONE);
		}

		if (messageNum > 0) {
			num_m.setVisibility(View.VISIBLE);
			num_m.setText(""+messageNum);
		} else {
			num_m.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usermessback:
			kf.onBackPressed();
			break;
		case R.id.layout_f:
			goFragment(2);
			break;
		case R.id.layout_b:
			goFragment(1);
			break;
		case R.id.layout_m:
			goFragment(3);
			break;
		case R.id.layout_c:
			goFragment(4);
			break;

		}
	}
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.w("onResume~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		getMessageCount();
	}

	/**
	 * 未读消息数
	 */
	private void getMessageCount() {
		String url = Urls.getMessageCount + "loginName=" + UserManager.currentUserInfo.getUserAccount() + "&siteId=" + Urls.siteId + Urls.TOKEN + UserManager.currentUserInfo.getToken();
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = (JSONObject) JsonParserUtil.checkError(responseInfo.result, getActivity());
					if (data != null) {
						UserManager.currentUserInfo.setMessageCounts(data.optInt("borrowNum"), data.optInt("friendNum"), data.optInt("actionNum"), data.optInt("messageNum"));
						showNum();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.w("onStart~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
	}

	private void goFragment(int index){
		Intent intent = null;
		switch (index) {
		case 1:
			intent = new Intent(getActivity(), KindsFragmentActivity.class);
			intent.putExtra("fgname", "MessageBorrowDetailFragment");
			intent.putExtra("index", index);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(getActivity(), MessageFriendDetailActivity.class);
			intent.putExtra("index", 1);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(getActivity(), PushMessageActivity.class);
			intent.putExtra("fgname", "MessageDetailListFragment");
			intent.putExtra("index", 3);
			intent.putExtra("come", 0);
			startActivity(intent);
			break;

		case 4:
			intent = new Intent(getActivity(), MessageActionDetailActivity.class);
			intent.putExtra("index", 2);
			startActivity(intent);
			break;
		}

	}
}
