/*
 * Shows one book comment with its replies and lets the user reply, like the comment, collect the
 * book or open the book's details. onAttach reads the comment from the host intent, and
 * onCreateView inflates the page plus a list header. initUI then finds views and installs the
 * pull-to-refresh and load-more handlers, and initData fills the header and starts fetching
 * replies. Replies live in one list rendered by ReplyAdapter; loadData(int) replaces or appends
 * pages of it and then calls isLike, which together with doLike drives isAlreadyLike, smileNum and
 * the like icon. Every network call here uses an xUtils HttpUtils with caching turned off and
 * updates views from its callback.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.BookDetailActivity;
import com.f.xbnlkjdxcbs.activity.CommentActivity;
import com.f.xbnlkjdxcbs.adapter.ReplyAdapter;
import com.f.xbnlkjdxcbs.entities.ReplyEntity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.model.BookCommentModel;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreDefaultFooterView;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a CommentActivity, because onAttach casts its activity to that type and the
 * back button and most toasts go through it.
 */
public class CommentDetailFragment extends FragmentBase implements View.OnClickListener,CommentFragment.AddCommentDelegate{

	private TextView point;//评论星级
	private TextView time, title, desc,comment2 ,commentnum;//评论时间,评论标题,推荐语,评论内容,评论数
	private View rootView;//主页面
	private View headerview;
	private ListView replyListView;  //评论listview
	private PtrFrameLayout mPtrFrameLayout;//下拉刷新布局
	private LoadMoreDefaultFooterView footerView;//加载动画布局
	private ReplyAdapter repAdapter;
	/**
	 * Page number sent with the reply query. Pull-to-refresh resets it to 1, and each load-more
	 * raises it before the request. A failed load-more lowers it again so a retry asks for the
	 * same page.
	 */
	private int pageIndex = 1;
	/**
	 * Backing list shared with ReplyAdapter. It is only cleared and refilled in place, so the
	 * adapter keeps the same instance across notifyDataSetChanged calls.
	 */
	private List<BookCommentModel> list = new ArrayList<>(0);
	private BookCommentModel comment;//当前评论
	/**
	 * Set by the isLike query and by each doLike response; setDrawableLeft reads it to pick the
	 * filled or empty like icon.
	 */
	private boolean isAlreadyLike = false; //是否点过赞
	private CircleImageView ivhead;//用户头像
	private TextView reviewers, praisenum;//评论者，点赞数
	private ImageView bookcover; //书封面
	private TextView bookname, bookauthor; //书名，作者
	private Button collection; //收藏按钮
	private RatingBar cratingBar;//星级标志
	/**
	 * Local like count seeded from the comment's likeNum and moved by one per toggle, so the label
	 * updates without a reload.
	 */
	private int smileNum = 0;  //点赞总数
	private TextView source;  //来自哪里
	private RelativeLayout bookd;//书的详细信息
	private CommentActivity commentActivity;
	private TextView comorliketext;
	private LoadMoreListViewContainer loadMoreListViewContainer;//加载更多容器
	private ReplyEntity replyEntity;
	private EditText et_content;
	private TextView tv_comment;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		commentActivity  = (CommentActivity) activity;
		Intent data = getActivity().getIntent();
		comment = (BookCommentModel) data.getSerializableExtra("commententity");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.comment_detailfragment, container,false);
		// The header is inflated without a parent so it can later be handed to the ListView
		// through addHeaderView.
		headerview = inflater.inflate(R.layout.comment_detail_header, null);
		// initUI must run first because initData writes into the views that initUI looks up.
		initUI();
		initData();
		return rootView;
	}

	/**
	 * Fills the header from comment, attaches the adapter and starts fetching replies; it expects
	 * comment to be non-null and the views to be bound already.
	 */
	private void initData() {
		Glide.with(getActivity()).load(Util.getImgUrl(comment.getPicture())).error(R.mipmap.avatar).crossFade().into(ivhead);
		// A blank or single-space nickname falls back to the login name. That name is shown as is
		// only when it matches the current account, otherwise it goes through Util.changeNick.
		// When no account is set, the reviewer label stays empty.
		if (TextUtils.isEmpty(comment.getNickName())||comment.getNickName().equals(" ")) {
            String name= comment.getLoginName();
			if (!TextUtils.isEmpty(UserManager.currentUserInfo.getUserAccount())){
				if(UserManager.currentUserInfo.getUserAccount().equals(name)){
					reviewers.setText(name);
				}else {
					reviewers.setText(Util.changeNick(name));
				}
			}else {
				reviewers.setText("");
			}
		}else{
			// Nicknames longer than five characters are cut, so "abcdefg" shows as "abcde...".
			if(comment.getNickName().length()>5){
				reviewers.setText(comment.getNickName().substring(0,5)+"...");
			}else{
				reviewers.setText(comment.getNickName());
			}
		}

		time.setText(comment.getCreateTime());//评论时间
		title.setText(comment.getContent());//评论标题
		//type为2时表示分享了图书，不显示星级和分数
		if (comment.getType() == 2){
			desc.setText("分享了图书");
			cratingBar.setVisibility(View.GONE);
			point.setVisibility(View.GONE);
		} else{
			desc.setText(" ");//推荐指数
			point.setVisibility(View.VISIBLE);
			cratingBar.setVisibility(View.VISIBLE);
			// A star count arriving as the text "null" or "(null)" is treated as zero, and an
			// empty string also gives zero through the isEmpty check.
			if (comment.getStarNum().equals("null")){
				cratingBar.setRating(0f);
			}else if (comment.getStarNum().equals("(null)")){
				cratingBar.setRating(0f);
			}
			else {
				cratingBar.setRating(TextUtils.isEmpty(comment.getStarNum()) ? 0 : Float.valueOf(comment.getStarNum()));
			}
		}

		// The score is twice the star count: a starNum of "4" parses to 4.0, doubles to 8.0 and is
		// shown as "8.0分". This runs for type 2 as well, but the score view is hidden then.
		if (comment.getStarNum().equals("null")){
			point.setText(0+"分");//星级数
		}else if (comment.getStarNum().equals("(null)")){
			point.setText(0+"分");
		}
		else {
			LogUtil.w("initData: -------" +2 * (TextUtils.isEmpty(comment.getStarNum()) ? 0 : Float.valueOf(comment.getStarNum())));
			point.setText(String.valueOf(2 * (TextUtils.isEmpty(comment.getStarNum()) ? 0 : Float.valueOf(comment.getStarNum()))) + "分");//星级数
		}
		comment2.setText(comment.getContent());//评论内容
		Glide.with(getActivity()).load(Util.getImgUrl(comment.getSmallPic())).error(R.mipmap.book_no_img).crossFade().into(bookcover);//封面
		bookname.setText(comment.getProductName());//书名
		bookauthor.setText(comment.getAuthor());//作者
		source.setText("来自"+comment.getDeviceName());//评论来源
		commentnum.setText("("+comment.getReplyNum()+")");//评论数
		praisenum.setText("("+comment.getLikeNum()+")");//赞数
		// Later like and cancel responses count from this value rather than re-reading the
		// comment.
		smileNum = comment.getLikeNum();

		comorliketext.setText("(" + comment.getReplyNum() + ")");

		// The adapter is set only after initUI has added the header view, an order that older
		// ListView versions require.
		repAdapter = new ReplyAdapter(getActivity(), list);
		replyListView.setAdapter(repAdapter);

		// With replies, the first fetch runs in mode 0. With none, the footer is shown and the
		// container is told the result was empty with nothing more to load.
		if (!"0".equals(comment.getReplyNum())) { //如果评论数不为0,进入fragment后开始加载数据
			loadData(0);
		} else {
			footerView.setVisibility(View.VISIBLE);
			loadMoreListViewContainer.loadMoreFinish(true, false);
		}
		replyEntity = new ReplyEntity();
		replyEntity.setAvatar(UserManager.currentUserInfo.getIconUrl());

		// Another mode-0 fetch is issued regardless of the reply count. Each successful fetch
		// refills the list and calls isLike, which is how the like state is first loaded.
		loadData(0);
	}

	private void initUI() {
		rootView.findViewById(R.id.back).setOnClickListener(this);
		mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.material_style_ptr_frame);
		// The Material header is both placed by setHeaderView and registered with addPtrUIHandler
		// so it animates with the pull.
		final MaterialHeader header = new MaterialHeader(getActivity());
		header.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of its content.
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
		header.setPtrFrameLayout(mPtrFrameLayout);

		mPtrFrameLayout.setHeaderView(header);
		mPtrFrameLayout.addPtrUIHandler(header);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() { //下拉刷新
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh always restarts from page 1 and, in mode 1, replaces the list
				// contents.
				pageIndex = 1;
				loadData(1);
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Lets a pull start only when the reply list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, replyListView, header);
			}
		});

		//评论
		et_content = (EditText) rootView.findViewById(R.id.et_comment);

		tv_comment = (TextView) rootView.findViewById(R.id.tv_send);
		tv_comment.setOnClickListener(this);

		//回复列表，刷新
		replyListView = (ListView) rootView.findViewById(R.id.comment_detaillist);
		replyListView.setFooterDividersEnabled(false); //不显示页脚分割线
		// Adding the header here, before initData calls setAdapter, keeps the header above every
		// reply.
		replyListView.addHeaderView(headerview);

		loadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
		footerView = new LoadMoreDefaultFooterView(getActivity());
		footerView.setVisibility(View.GONE);
		loadMoreListViewContainer.setLoadMoreView(footerView);//设置页面加载动画布局
		loadMoreListViewContainer.setLoadMoreUIHandler(footerView);//设置页面加载动画可操作
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) { //加载更多
				// The page is advanced before the request; onFailure in loadData undoes this step.
				pageIndex++;
				loadData(2);
			}
		});


		ivhead = (CircleImageView) headerview.findViewById(R.id.headicon);//用户头像
		reviewers = (TextView) headerview.findViewById(R.id.reviewers); //评论者昵称
		point = (TextView) headerview.findViewById(R.id.tv_point);//星级
		desc = (TextView) headerview.findViewById(R.id.review);//推荐指数
		time = (TextView) headerview.findViewById(R.id.time);//评论时间
		title = (TextView) headerview.findViewById(R.id.comment1);//标题
		comment2=(TextView)headerview.findViewById(R.id.comment2);//评论内容
		cratingBar = (RatingBar)headerview.findViewById(R.id.cratingBar);  //星级
		praisenum= (TextView) headerview.findViewById(R.id.praise_num); //点赞数
		commentnum= (TextView) headerview.findViewById(R.id.commentnum);
		praisenum.setOnClickListener(this);
		bookcover = (ImageView) headerview.findViewById(R.id.combookcover);//封面
		bookname=(TextView)headerview.findViewById(R.id.combookname);//书名
		bookauthor=(TextView)headerview.findViewById(R.id.combookauthor);//作者
		collection=(Button)headerview.findViewById(R.id.combookcollection);//收藏按钮
		collection.setOnClickListener(this);
		source=(TextView)headerview.findViewById(R.id.source);//来自哪里
		comorliketext=(TextView)headerview.findViewById(R.id.desctext);
		bookd=(RelativeLayout)headerview.findViewById(R.id.bookdetail1);
		bookd.setOnClickListener(this);
	}


	/**
	 * 查询当前用户是否已点赞这条评论
	 */
	public void isLike(){
		// Returns quietly when detached, since the toast and network check need the activity.
		if (getActivity()==null){
			return;
		}
		if (!Util.isNetworkAvailable(getActivity())){
			Util.showToast(getActivity(), "网络不可用");
			return;
		}
		if (comment==null){

			return;
		}
		String Url="http://press.example/portal/mobile-api/comment/isCommentLike.do?loginName="+ UserManager.currentUserInfo.getUserAccount()+"&id="+comment.getCommentId()+"&siteId="+Urls.siteId + "&token="+UserManager.currentUserInfo.getToken();

		// The regex swaps everything between "token=" and the next "&" for asterisks, so the
		// logged URL omits the token value.
		LogUtil.w("loadData: ==是否点赞==" + Url.replaceAll("token=[^&]*", "token=***"));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, Url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = (JSONObject) JsonParserUtil.check(responseInfo.result, getActivity());
					// Only code "1" marks the comment as liked. Any other code leaves
					// isAlreadyLike unchanged, and setDrawableLeft then redraws the icon from that
					// flag.
					if ("1".equals(object.getString("code"))) {
						praisenum.setText("(" + String.valueOf(smileNum) + ")");
						isAlreadyLike = true;
					}
					setDrawableLeft();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				Util.showToast(commentActivity, "请求数据错误");
			}
		});
	}


	/**
	 * Fetches page pageIndex, up to 200 replies, of the current comment's children. ACT picks the
	 * handling: 0 replaces the list on entry, 1 replaces it and ends the pull-to-refresh
	 * animation, 2 appends and reports whether another page may exist.
	 */
	private void loadData(final int ACT) {
		if (!Util.isNetworkAvailable(getActivity())) { //网络不可用
			Util.showToast(getActivity(), "网络不可用");
			return;
		}

		if (comment == null) {
			return;
		}
		//获得评论api接口
		String getCommentUrl="http://press.example/portal/mobile-api/comment/queryCommentsByParentId.do?parentId="+comment.getCommentId()+"&pageIndex="+pageIndex+"&pageSize=200"+"&token="+UserManager.currentUserInfo.getToken()+"&siteId="+ Urls.siteId ;
		LogUtil.w("loadData: ==查询评论==" + getCommentUrl.replaceAll("token=[^&]*", "token=***"));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, getCommentUrl, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//解析评论列表
				List<BookCommentModel> replys = JsonParserUtil.parserCommentMsg(responseInfo.result, getActivity());
				// The like state is re-queried after every successful page, keeping the icon in
				// step with the server.
				isLike();
				switch (ACT) {
					case 0: //进站刷新页面
						list.clear();
						if (replys.size() > 0) {
							list.addAll(replys);
						}
						repAdapter.notifyDataSetChanged();
						break;
					case 1://下拉刷新
						list.clear();
						if (replys.size() > 0) {
							list.addAll(replys);
							// The footer is hidden only when a refresh brings rows back.
							footerView.setVisibility(View.GONE);
						}
						mPtrFrameLayout.refreshComplete();
						repAdapter.notifyDataSetChanged();
						break;
					case 2://加载更多
						if (replys.size() > 0) {
							list.addAll(replys);
							repAdapter.notifyDataSetChanged();
						}
						// The second loadMoreFinish argument says whether more may follow. A full
						// page of 200 rows keeps loading enabled, while 150 rows marks the end so
						// the footer stops asking.
						if (replys.size() < 200) {
							loadMoreListViewContainer.loadMoreFinish(false, false);
						} else {
							loadMoreListViewContainer.loadMoreFinish(false, true);
						}
						break;
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				// Mode 1 must end the refresh indicator, and mode 2 steps pageIndex back so
				// tapping the footer retries the same page. Mode 0 only gets the toast.
				switch (ACT){
					case 1:
						mPtrFrameLayout.refreshComplete();
						break;
					case 2:
						pageIndex--;
						loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
						break;
				}
				Util.showToast(commentActivity, "数据加载错误");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				commentActivity.onBackPressed();
				break;

			case R.id.tv_send://评论
				submit();
				break;

			case R.id.praise_num://点赞
                doLike();
				break;

			case R.id.combookcollection://收藏
				doCollection(comment, collection);
				break;

			case R.id.bookdetail1:
				// Opens the book page with the name of the fragment it should show and the book's
				// pubId.
				Intent intent = new Intent(getActivity(), BookDetailActivity.class);//跳转到图书详情
				intent.putExtra("fgname", "BookdetailFragment");
				intent.putExtra("bookid", comment.getPubId());
				getActivity().startActivity(intent);
				break;
		}
	}

	/**
	 * Asks the server to toggle the like. The server's msg, not isAlreadyLike, decides the new
	 * state, so the local count follows whatever the server did.
	 */
	private void doLike() { //点赞方法
		if (!UserManager.isLogin()) {  //首先是登录了
			Util.showToast(commentActivity, "暂未登录，无法点赞");
			return;
		}
		if (!Util.isNetworkAvailable(getActivity())) {
			Util.showToast(getActivity(), "网络不可用");
			return;
		}
		String addLikeUrl="http://press.example/portal/mobile-api/bookFriendInfo/addOrCancelLike.do?loginName=" + UserManager.currentUserInfo.getUserAccount() + "&" +
				"id=" + comment.getCommentId() + "&siteId=" + Urls.siteId + "&token="+UserManager.currentUserInfo.getToken();
		LogUtil.w("==点赞或取消点赞==" + addLikeUrl.replaceAll("token=[^&]*", "token=***"));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, addLikeUrl, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("提交中...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = (JSONObject) JsonParser.checkError(responseInfo.result);
					String msg = jsonObject != null ? jsonObject.getString("msg") : null;
					// The success text for a new like adds one. Any other non-null msg counts as a
					// cancel and subtracts one, clamped at zero (0 minus 1 stays 0). A null
					// response changes nothing but still closes the progress dialog and redraws
					// the icon.
					if ("点赞成功".equals(msg)) {
						isAlreadyLike = true;
                        smileNum++;
                        praisenum.setText("(" + String.valueOf(smileNum) + ")");
					} else if (msg != null) {
						isAlreadyLike = false;
						smileNum--;
						if (smileNum < 0)
							smileNum = 0;
                        praisenum.setText("(" + String.valueOf(smileNum) + ")");
					}
					closeProgress();
					setDrawableLeft();
				} catch (JSONException e) {
					e.printStackTrace();
					closeProgress();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				Util.showToast(commentActivity, "请求数据错误");
				closeProgress();
			}
		});
	}

	/**
	 * setCompoundDrawables draws with the bounds given, so each icon first gets bounds of its
	 * minimum size. The isAdded checks skip drawing when a late callback arrives after the
	 * fragment has left its activity, since getResources needs an attached host.
	 */
	private void setDrawableLeft() { //点赞的有无方法
		praisenum.setCompoundDrawablePadding(4);
		if (isAlreadyLike) {
			if (isAdded()) {
				Drawable drawable = getResources().getDrawable(R.mipmap.praise_left_sel);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				praisenum.setCompoundDrawables(drawable, null, null, null);
			}
		} else {
			if (isAdded()) {
				Drawable drawable = getResources().getDrawable(R.mipmap.praise_left);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				praisenum.setCompoundDrawables(drawable, null, null, null);
			}
		}
	}

	/**
	 * Toggles the book's collected state on the server. The answer is mirrored in the button text
	 * and icon, in the item's isCollect flag and in the user's stored collection count.
	 */
	private void doCollection(final BookCommentModel item, final Button collection) {
		final Context context = getActivity();
		if (!Util.isNetworkAvailable(context)) {
			Util.showToast(context, "网络不可用");
			return;
		}
		if (!UserManager.isLogin()) {
			Util.showToast(context, "暂未登录 无法收藏");
			return;
		}
		String COLLECTION_URL = "http://amobilereader/collectbook.do?bookId=" + item.getPubId() +"&loginName=" + UserManager.currentUserInfo.getUserAccount();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, COLLECTION_URL, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = (JSONObject) JsonParser.checkError(responseInfo.result);
					if (jsonObject != null && jsonObject.has("msg")) {
						String msg = jsonObject.getString("msg");
						// The count is stored as a string. It rises only when non-negative and
						// falls only when above zero, so a count of 0 stays 0 after an uncollect.
						int collect = Integer.parseInt(UserManager.currentUserInfo.getCollect());
						// Any msg other than the success text is treated as uncollected.
						if ("收藏成功".equals(msg)) {
							collection.setText("已收藏");
							setCollection(collection, 0);//已收藏的图标
							item.setIsCollect("1");
							if (collect >= 0) {
								UserManager.currentUserInfo.setCollect(String.valueOf(collect + 1));
							}

						} else {
							collection.setText("收藏");
							setCollection(collection, 1);
							item.setIsCollect("0");
							if (collect > 0) {
								UserManager.currentUserInfo.setCollect(String.valueOf(collect - 1));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				Util.showToast(context, "请求数据错误");
			}
		});
	}

	/**
	 * State 0 selects the collected icon; 1 and every other value select the plain one. Bounds are
	 * set because setCompoundDrawables does not size the drawable itself.
	 */
	private void setCollection(Button view, int state) { //收藏按钮
		Resources resources = getActivity().getResources();
		Drawable drawable = null;
		switch (state) {
			case 0: drawable = resources.getDrawable(R.drawable.collections); break;
			case 1: drawable = resources.getDrawable(R.drawable.collection); break;
			default: drawable = resources.getDrawable(R.drawable.collection); break;
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		view.setCompoundDrawables(drawable, null, null, null);
	}


	/**
	 * 提交评论信息
	 */
	private void submit(){
		if (!UserManager.isLogin()) {  //首先是登录了
			Util.showToast(commentActivity, "暂未登录，无法评论");
			return;
		}
		// Login is checked before content, so a logged-out user sees the login toast even with an
		// empty field.
		if (TextUtils.isEmpty(et_content.getText())) {
			Util.showToast(commentActivity, "内容不能为空");
			return;
		}

		// The reply copies pubId, starNum and colId from the parent and takes the parent's
		// commentId, which the posting loadData sends as parentId. Author, avatar, time and device
		// come from the current user and this device.
		final BookCommentModel commentEntity = new BookCommentModel();
		LogUtil.w("submit: ============" + comment.getPubId());
		commentEntity.setPubId(comment.getPubId());
		commentEntity.setPicture(UserManager.currentUserInfo.getIconUrl());
		commentEntity.setLoginName(UserManager.currentUserInfo.getUserAccount());
		commentEntity.setCreateTime(Util.timeFormatForS(new Date().getTime()));
		commentEntity.setStarNum(comment.getStarNum());
		commentEntity.setContent(et_content.getText().toString());
		commentEntity.setDeviceName("android");
		commentEntity.setColId(comment.getColId());
		commentEntity.setCommentId(comment.getCommentId());

		// Resolves to the loadData overload taking a BookCommentModel, which posts rather than
		// fetches.
		loadData(commentEntity);
	}

	private void loadData(final BookCommentModel item) {
		if (!Util.isNetworkAvailable(getActivity())) {
			Util.showToast(getActivity(), "网络不可用");
			return;
		}
		if (item == null)
			return;
		// The reply is posted as form fields with type fixed to "1"; its content passes through
		// Util.ChangeCode first.
		RequestParams params = new RequestParams();
		LogUtil.w("loadData: ==========" + item.getPubId());
		params.addBodyParameter("pubId", item.getPubId());
		params.addBodyParameter("loginName", item.getLoginName());
		params.addBodyParameter("content", Util.ChangeCode(item.getContent()));
		params.addBodyParameter("siteId", Urls.siteId);
		params.addBodyParameter("starNum", item.getStarNum());
		params.addBodyParameter("deviceName", item.getDeviceName());
		params.addBodyParameter("type", "1");
		params.addBodyParameter("colId", item.getColId());
		params.addBodyParameter("parentId", "" + item.getCommentId());  //评论id
		params.addBodyParameter("token", UserManager.currentUserInfo.getToken());

		String valid="http://press.example/portal/mobile-api/comment/addComment.do?";

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.POST, valid, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("提交中");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = (JSONObject) JsonParser.check(responseInfo.result, commentActivity);
					// On a parsed response, the reply goes to the top of the list and the input is
					// cleared. Both count labels are set to list.size(), so with 3 loaded replies
					// they show "(4)". The nickname is filled in from the current user so the
					// adapter can show it.
					if (jsonObject != null) {
						Util.showToast(commentActivity, "评论成功");  //评论成功
						et_content.setText("");
						if (list != null) {
							item.setNickName(UserManager.currentUserInfo.getUserNick());
							list.add(0, item);
							comorliketext.setText("(" + list.size() + ")");
							commentnum.setText("(" + list.size() + ")");
							repAdapter.notifyDataSetChanged();
						}
					}
					closeProgress();
				} catch (JSONException e) {
					e.printStackTrace();
					closeProgress();
					Util.showToast(commentActivity, "请求数据错误");
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				Util.showToast(commentActivity, "请求数据错误");
				closeProgress();
			}
		});
	}

	/**
	 * Required by CommentFragment.AddCommentDelegate; this fragment does nothing with the entity.
	 */
	@Override
	public void upData(BookCommentModel entity) {

	}



}
