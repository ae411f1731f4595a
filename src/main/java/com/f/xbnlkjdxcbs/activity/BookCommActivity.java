/*
 * Lets a logged-in user write a rated comment on a book described by intent extras, then posts it
 * as form fields to the comment service. onClick guards submission with isFlag so extra taps are
 * ignored while a request is pending. submit checks login and builds a BookCommentModel, and
 * loadData checks the network, sends the POST and resets the flag on each outcome it handles. The
 * cover, title, author and recommendation shown at the top come straight from the extras.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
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

public class BookCommActivity extends ActivityBase implements View.OnClickListener {
	private EditText et_title;
	private EditText et_content;
	private String bookId;
	private String colId;
	private RatingBar rb;
	/**
	 * Submission gate: true means a new submit may start; cleared on tap and set back after a
	 * login or network failure and after the response.
	 */
	private Boolean isFlag=true;
	private ImageView book_pic;
	private TextView book_tittle;
	private TextView book_auth;
	private TextView book_commend;
	private String author;
	private String bookname;
	private String commend;
	private String bookpic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentfragment);
		Intent intent = getIntent();
		if(intent != null) {
			bookId = intent.getStringExtra("bookId");
			colId = intent.getStringExtra("colId");
			author = intent.getStringExtra("author");
			bookname = intent.getStringExtra("bookname");
			commend = intent.getStringExtra("commend");
			bookpic = intent.getStringExtra("bookpic");
		}
		initUI();
	}

	private void initUI() {
		et_title = (EditText) findViewById(R.id.editText1_title);
		et_content = (EditText) findViewById(R.id.displayText);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		rb = (RatingBar) findViewById(R.id.cratingBar1);
		// The title field is hidden; only the content text is sent.
		et_title.setVisibility(View.GONE);
		book_pic = (ImageView) findViewById(R.id.book_pic);
		book_tittle = (TextView) findViewById(R.id.book_tittle);
		book_auth = (TextView) findViewById(R.id.book_auth);
		book_commend = (TextView) findViewById(R.id.book_commend);
		book_auth.setText(author);
		book_commend.setText(commend);
		book_tittle.setText(bookname);
		// Util.getImgUrl turns the bookpic extra into the cover address; if loading fails, the
		// placeholder image is shown.
		Glide.with(this)
				.load(Util.getImgUrl(bookpic))
				.error(R.mipmap.book_no_img).crossFade().into(book_pic);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// submit
			if(isFlag) {
				isFlag = false;
				submit();
			}
			break;
		default:
			break;
		}
	}

	private void submit() {
		if (!UserManager.isLogin()) {
			Util.showToast(this,"暂未登录，无法评论");
			isFlag = true;
			return;
		}
		BookCommentModel model = new BookCommentModel();
		model.setPubId(bookId);
		model.setPicture(UserManager.currentUserInfo.getIconUrl());
		model.setLoginName(UserManager.currentUserInfo.getUserAccount());
		model.setCreateTime(Util.timeFormatForS(new Date().getTime()));
		// The rating float is sent as text, so 3.5 stars becomes "3.5".
		model.setStarNum(String.valueOf(rb.getRating()));
		model.setNickName(UserManager.currentUserInfo.getUserNick());
		model.setContent(et_content.getText().toString());
		model.setDeviceName("android");
		// Comment id 0 is sent as parentId "0" in loadData.
		model.setCommentId(0);
		model.setColId(colId);
		loadData(model);
	}
	
	private void loadData(BookCommentModel model) {
		if(!Util.isNetworkAvailable(this)){
			Util.showToast(this,"网络不可用");
			isFlag = true;
			return;
		}
		if(model == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("pubId", model.getPubId());
		params.addBodyParameter("loginName", model.getLoginName());
		// Content alone passes through Util.ChangeCode before sending; the other fields go as
		// given.
		params.addBodyParameter("content", Util.ChangeCode(model.getContent()));
		params.addBodyParameter("siteId", Urls.siteId);
		params.addBodyParameter("starNum", model.getStarNum());
		params.addBodyParameter("deviceName", model.getDeviceName());
		params.addBodyParameter("parentId", "" + model.getCommentId());
		params.addBodyParameter("type", "1");
		params.addBodyParameter("colId", model.getColId());
		// The logged-in user's token is sent with the form, which depends on the login check in
		// submit.
		params.addBodyParameter("token", UserManager.currentUserInfo.getToken());
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);// 不使用缓存
		http.send(HttpRequest.HttpMethod.POST,"http://press.example/portal/mobile-api/comment/addComment.do?", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				showProgress("提交中...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// When check yields null, the activity stays open, the flag is reset and the
					// HUD closes.
					JSONObject jso = (JSONObject) JsonParserUtil.check(responseInfo.result,BookCommActivity.this.getApplication());
					if (jso != null) {
						// A "msg" key is shown in place of the success toast; in both cases the
						// activity then finishes.
						if (jso.has("msg")) {
							String message = jso.getString("msg");
							Util.showToast(BookCommActivity.this,message);
						} else {
							Util.showToast(BookCommActivity.this,"发表成功！");
							isFlag = true;
						}
						finish();
					}
					isFlag = true;
					closeProgress();
				} catch (JSONException e) {
					e.printStackTrace();
					Util.showToast(BookCommActivity.this,"请求数据错误");
					closeProgress();
					isFlag = true;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// An HTTP or network failure gets the same recovery as a parse error.
				Util.showToast(BookCommActivity.this,"请求数据错误");
				closeProgress();
				isFlag = true;
			}
		});
	}
}
