/*
 * Lets a logged-in user post a rated comment on a book. onCreate reads the book and column ids
 * from the arguments, and onCreateView inflates the layout and binds the widgets. The submit
 * button leads to submit, which validates the input and builds a BookCommentModel. loadData then
 * posts that model as form fields over HTTP. When the server's reply parses, it shows the server
 * message or a default toast, passes the same model to the optional delegate and closes the
 * screen.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.model.BookCommentModel;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BookCommentFragment extends FragmentBase implements View.OnClickListener {
	private View rootView;
	private EditText et_title;
	private EditText et_content;
	private RatingBar rb;
	private ImageView book_pic;
	private TextView book_tittle;
	private TextView book_auth;
	private TextView book_commend;
	private String bookId;
	private String colId;
	private AddBookCommentDelegate delegate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional; without them bookId and colId stay null, and those nulls are
		// copied into the model.
		if(getArguments()!=null){
			bookId  = getArguments().getString("bookId");
			colId  = getArguments().getString("colId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.commentfragment, container, false);
		// Must run after rootView is assigned, since every lookup in initUI goes through it.
		initUI();
		return rootView;
	}

	private void initUI() {
		et_title = (EditText) rootView.findViewById(R.id.editText1_title);// 评论标题
		et_content = (EditText) rootView.findViewById(R.id.displayText);// 评论内容
		rootView.findViewById(R.id.back).setOnClickListener(this);// 返回按钮
		rootView.findViewById(R.id.submit).setOnClickListener(this);// 提交评论
		// 评价星级条设置
		rb = (RatingBar) rootView.findViewById(R.id.cratingBar1);
		book_pic = (ImageView) rootView.findViewById(R.id.book_pic);
		book_tittle = (TextView) rootView.findViewById(R.id.book_tittle);
		book_auth = (TextView) rootView.findViewById(R.id.book_auth);
		book_commend = (TextView) rootView.findViewById(R.id.book_commend);
		// Because the title field is hidden, submit neither checks nor reads it; only the content
		// and rating are used.
		et_title.setVisibility(View.GONE);//隐藏标题输入框
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.back:
				getActivity().onBackPressed();
				break;
			case R.id.submit:
				submit();
				break;
		}
	}

	private void submit() {

		// The login check comes first because the steps after it read UserManager.currentUserInfo.
		if (!UserManager.isLogin()) {
			Util.showToast(getActivity(), "暂未登录，无法评论");
			return;
		}
		// TextUtils.isEmpty is true only for null or zero-length text, so content made only of
		// spaces still passes.
		if (TextUtils.isEmpty(et_content.getText())) {
			Util.showToast(getActivity(), "内容不能为空");
			return;
		}

		BookCommentModel reply = new BookCommentModel();// 要发表的评论对象
		reply.setPubId(bookId);
		// Picture, login name and nick name come from the current user. loadData sends only the
		// login name; picture, nick name and create time reach only the model handed to the
		// delegate.
		reply.setPicture(UserManager.currentUserInfo.getIconUrl());
		reply.setLoginName(UserManager.currentUserInfo.getUserAccount());
		reply.setCreateTime(Util.timeFormatForS(new Date().getTime()));
		// getRating returns a float, so 3.5 stars become "3.5" and 4 stars become "4.0".
		reply.setStarNum(String.valueOf(rb.getRating()));
		reply.setNickName(UserManager.currentUserInfo.getUserNick());
		reply.setContent(et_content.getText().toString());
		reply.setDeviceName("android");
		// loadData sends this as parentId "0".
		reply.setCommentId(0);
		reply.setColId(colId);
		loadData(reply);
	}

	private void loadData(final BookCommentModel reply) {

		// With no network, a toast is shown and nothing is sent or built into a request.
		if (!Util.isNetworkAvailable(getActivity())) {
			Util.showToast(getActivity(), "网络不可用");
			return;
		}
		if (reply == null) {
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("pubId", reply.getPubId());
		params.addBodyParameter("loginName", reply.getLoginName());
		// Only the content goes through Util.ChangeCode; the other fields are sent as they are.
		params.addBodyParameter("content", Util.ChangeCode(reply.getContent()));
		params.addBodyParameter("siteId", Urls.siteId);
		params.addBodyParameter("starNum", reply.getStarNum());
		params.addBodyParameter("deviceName", reply.getDeviceName());
		params.addBodyParameter("parentId", reply.getCommentId() + "");
		params.addBodyParameter("type", "1");
		params.addBodyParameter("colId", reply.getColId());
		params.addBodyParameter("token", UserManager.currentUserInfo.getToken());

		HttpUtils httpUtils = new HttpUtils();
		// An expiry of zero stops the response from being reused from the HTTP cache.
		httpUtils.configCurrentHttpCacheExpiry(0L);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://press.example/portal/mobile-api/comment/addComment.do?", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is closed in onSuccess after parsing, in its JSONException
				// branch, and in onFailure.
				showProgress("提交中...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The response can arrive after the fragment has been detached; getActivity() is
				// then null, so the handler returns before any toast or navigation.
				if (getActivity() == null) {
					return;
				}
				JSONObject json;
				try {
					// When check returns null, nothing is shown and the screen stays open; only
					// the progress dialog is closed.
					json = (JSONObject) JsonParserUtil.check(arg0.result, getActivity());

					if (json != null) {
						// A "msg" field is shown instead of the default text, but either way the
						// post is treated as a success.
						if (json.has("msg")) {
							final String msg = json.getString("msg");
							Util.showToast(getActivity(), msg);
						}else{
							Util.showToast(getActivity(), "发表成功！");
						}

						// The delegate is optional and receives the same model object that submit
						// built.
						if (delegate !=null){
							delegate.upData(reply);
						}
						// Runs after the delegate call, so the delegate is notified before the
						// screen closes.
						getActivity().onBackPressed();
					}

					closeProgress();

				} catch (JSONException e) {
					e.printStackTrace();
					closeProgress();
					Util.showToast(getActivity(), "请求数据错误");
				}
			}

			@Override
			public void onFailure(HttpException error, String arg1) {
				// On a network or HTTP error, an error toast is shown and the fragment stays open
				// with the input unchanged.
				Util.showToast(getActivity(), "请求数据错误");
				closeProgress();
			}
		});

	}

	/**
	 * If no delegate is set, or it is set to null, a successful post still closes the screen but
	 * notifies nobody.
	 */
	public void setAddCommentDelegate(AddBookCommentDelegate delegate){
		this.delegate = delegate;
	}
	/**
	 * upData is called once for each successful post, with the model built in submit.
	 */
	public interface AddBookCommentDelegate {
		void upData(BookCommentModel data);
	}
}
