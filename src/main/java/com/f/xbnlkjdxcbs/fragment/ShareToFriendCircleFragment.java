/*
 * Lets a logged-in user write a share text about a book and post it to the server as a comment.
 * onCreate reads the optional note text and the book from the hosting activity's intent extras.
 * onCreateView binds the views and fills the form from them. A submit click runs
 * shareToCirclePost, which validates login and input, builds a BookCommentModel, sends its fields
 * as a form POST, and on a parsed response shows a message and navigates back. The host activity
 * must be a KindsFragmentActivity.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.model.BookCommentModel;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享到书友圈
 */
public class ShareToFriendCircleFragment extends FragmentBase implements OnClickListener {

	/**
	 * Keys of the intent extras read in onCreate.
	 */
	public final static String TEXT = "text", BOOK = "book";

	private KindsFragmentActivity kindsActivity;

	private View mView;
	private ImageButton back; // 返回
	private Button submit; // 提交发送
	private EditText mInputText; // 分享的内容
	private TextView mBookName, mBookAuthor; // 書名, 作者
	private String text; // 传入的阅读时的笔记信息
	private ShelfBook mBook; // 要分享的书籍
	private ImageView img;
	private String url;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException for any other host. Used by the back button and the GET-based
		// submit.
		kindsActivity = (KindsFragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getActivity().getIntent();
		// Reads the activity's intent, not fragment arguments, so the extras bundle must exist.
		Bundle bundle = intent.getExtras();
		if (!TextUtils.isEmpty(bundle.getString(TEXT))) {
			text = bundle.getString(TEXT);
		}
		if (bundle.getParcelable(BOOK) != null) {
			mBook = bundle.getParcelable(BOOK);
			// The POST sends pubId, so it is filled from bookId here.
			mBook.setPubId(mBook.getBookId());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.share_to_friendscircle_fragment, null);

		initUI();
		// initUI must run first, because initData uses the views. initData dereferences mBook, so
		// the BOOK extra is required.
		initData();

		return mView;
	}

	private void initUI() {
		back = (ImageButton) mView.findViewById(R.id.back);
		submit = (Button) mView.findViewById(R.id.submit);
		mInputText = (EditText) mView.findViewById(R.id.share_input);
		mBookName = (TextView) mView.findViewById(R.id.bookname);
		mBookAuthor = (TextView) mView.findViewById(R.id.bookauthor);
		img = (ImageView) mView.findViewById(R.id.bookimg);
	}

	private void initData() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		if (!TextUtils.isEmpty(text)) {
			mInputText.setText(text);
			// Puts the cursor after the prefilled note. A 12-character note gives selection 12.
			mInputText.setSelection(text.length()); // 将光标移至最后
		}
		String bookName = mBook.getBookName();
		if (!TextUtils.isEmpty(bookName)) {
			mBookName.setText(bookName);
		}
		String author = mBook.getBookAuthor();
		if (!TextUtils.isEmpty(author)) {
			mBookAuthor.setText(author);
		}
		// The cover URL is resolved by Util.getImgUrl. On a load error, the placeholder
		// book_no_img is shown.
		Glide.with(getActivity()).load(Util.getImgUrl(mBook.getBookCoverPath())).error(R.mipmap.book_no_img).crossFade().into(img);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			kindsActivity.onBackPressed();
			break;
		case R.id.submit:
			shareToCirclePost();
			break;
		default:
			break;
		}
	}

	/**
	 * 通过评论接口把分享内容提交到书友圈
	 */
	private void shareToCirclePost() {
		// Checks run in order: login, then non-empty trimmed text, then network. The network check
		// comes only after the model is built.
		if (!UserManager.isLogin()) {
			Util.showToast(getActivity(), "暂未登录，无法评论");
			return;
		}
		String reviews = mInputText.getText().toString().trim();
		if (TextUtils.isEmpty(reviews)) {
			Util.showToast(getActivity(), "分享理由不能为空哦");
			return;
		}
		// create a new BookCommentModel
		// there for assign values
		BookCommentModel reviewModel = new BookCommentModel();
		reviewModel.setPubId(mBook.getPubId());
		reviewModel.setPicture(UserManager.currentUserInfo.getIconUrl());
		reviewModel.setLoginName(UserManager.currentUserInfo.getUserAccount());
		reviewModel.setCreateTime(Util.timeFormatForS((new Date()).getTime()));
		reviewModel.setStarNum(mBook.getStar());
		reviewModel.setNickName(UserManager.currentUserInfo.getUserNick());
		reviewModel.setContent(reviews);
		reviewModel.setDeviceName("android");
		// commentId 0 is sent below as parentId "0" by string concatenation.
		reviewModel.setCommentId(0);
		reviewModel.setColId(mBook.getColId());
		if (!Util.isNetworkAvailable(getActivity())) {
			Util.showToast(getActivity(), "网络不可用");
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("pubId", reviewModel.getPubId());
		params.addBodyParameter("loginName", reviewModel.getLoginName());
		// The content goes through Util.ChangeCode before sending, and the log line does the same.
		params.addBodyParameter("content", Util.ChangeCode(reviewModel.getContent()));
		params.addBodyParameter("siteId", Urls.siteId);
		params.addBodyParameter("starNum", reviewModel.getStarNum());
		params.addBodyParameter("deviceName", reviewModel.getDeviceName());
		params.addBodyParameter("parentId", "" + reviewModel.getCommentId());
		params.addBodyParameter("type", "2");
		params.addBodyParameter("colId", reviewModel.getColId());
		params.addBodyParameter("token", UserManager.currentUserInfo.getToken());

		params.addBodyParameter("token", UserManager.currentUserInfo.getToken());

		LogUtil.w("shareToCirclePost: http://publisher.example/portal/mobile-api/comment/addComment.do?===" + reviewModel.getPubId() + "===" + reviewModel.getLoginName() + "==="
				+ Util.ChangeCode(reviewModel.getContent()) + "===" + reviewModel.getStarNum() + "===" + reviewModel.getDeviceName() + "==="
				+ reviewModel.getCommentId() + "===" + reviewModel.getColId() + "===" + reviewModel.getBookId());

		HttpUtils httpUtils = new HttpUtils();
		// An expiry of 0 keeps HttpUtils from reusing a cached response.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://publisher.example/portal/mobile-api/comment/addComment.do?", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The response may arrive after the fragment has detached. Without this check, the
				// toasts and onBackPressed would hit a null activity.
				if (getActivity() == null) {
					return;
				}
				JSONObject json;
				try {
					// A null result from JsonParserUtil.check shows nothing and leaves the user on
					// this screen.
					json = (JSONObject) JsonParserUtil.check(responseInfo.result, getActivity());
					if (json != null) {
						// A server "msg" is shown in place of the default success text. Either way
						// the screen is closed.
						if (json.has("msg")) {
							String msg = json.getString("msg");
							Util.showToast(getActivity(), msg);
						} else {
							Util.showToast(getActivity(), "分享成功！");
						}
						getActivity().onBackPressed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.showToast(getActivity(), "请求数据错误");
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				// On transport failure the screen stays open, so the user can resend.
				Util.showToast(getActivity(), "请求数据错误");
			}
		});
	}

	/**
	 * Holds the GET request started by submit().
	 */
	private HttpHandler<String> handler;

	/**
	 * 点击分享发送按钮，以旧的接口分享到书友圈
	 * 
	 * @param content
	 */
	private void submit(String content) {
		// Checks run in order: network, login, book present, non-empty trimmed input. Only the
		// first failure is toasted.
		if (!Util.isNetworkAvailable(getActivity())) {
			Util.showToast(getActivity(), "网络不可用");
		} else if (!UserManager.isLogin()) {
			Util.showToast(getActivity(), "暂未登录 无法分享到书友圈");
		} else if (mBook == null) {
			Util.showToast(getActivity(), "获取图书信息失败");
		} else {
			String input = mInputText.getText().toString().trim();
			if (TextUtils.isEmpty(input)) {
				Util.showToast(getActivity(), "分享理由不能为空哦");
			} else {
				// The query string is built by hand. Title and content go through Util.ChangeCode,
				// and the account is trimmed.
				String url = "http://amobilereader/addComment.do?mainType=1&loginName=" + UserManager.currentUserInfo.getUserAccount().trim() + "&bookId="
						+ mBook.getBookId() + "&cid=&type=share&title=" + Util.ChangeCode(mBook.getBookName()) + "&star=0&DeviceOS=android&content="
						+ Util.ChangeCode(input);
				// Replaces non-breaking spaces (U+00A0) with "%20" so they are sent as encoded
				// spaces.
				url = url.replaceAll("\u00A0", "%20");
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configCurrentHttpCacheExpiry(0);
				handler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json;
						try {
							json = (JSONObject) JsonParser.checkError(responseInfo.result);
							String msg = null;
							if (json.has("msg")) {
								msg = json.getString("msg");
							}
							// The success toast appears only for this exact server message. Any
							// other message still closes the screen, without a toast.
							if ("分享图书、众筹或者评论图书、众筹成功".equals(msg)) {
								Util.showToast(getActivity(), "分享成功");
							}
							// Reached whenever parsing succeeds. A JSONException skips it and
							// leaves the screen open.
							kindsActivity.onBackPressed();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						Util.showToast(getActivity(), "分享失败");
						// Unlike shareToCirclePost, a failure here also closes the screen.
						kindsActivity.onBackPressed();
					}
				});

			}

		}
	}
}
