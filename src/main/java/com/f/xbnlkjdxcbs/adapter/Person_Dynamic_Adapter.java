/*
 * Binds a list of book-comment and book-share entries to rows of the comment_list2 layout, filling
 * each row from one BookCommentModel and wiring its click handlers. A row click stores that entry
 * and its position in currentEntity and currentIndex, then opens the comment detail screen; upDate
 * later copies counts from the stored entry back into the list. The collect button sends a GET
 * request, then updates the button, the entry's collect flag and the shared current user's collect
 * count, and posts a CollectNumEvent. isSelf is fixed at construction and disables the jump to
 * another user's dynamic page from the avatar and nickname.
 */
package com.f.xbnlkjdxcbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.BookDetailActivity;
import com.f.xbnlkjdxcbs.activity.CommentDetailActivity;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.entities.CollectNumEvent;
import com.f.xbnlkjdxcbs.model.BookCommentModel;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人动态 适配器
 * 
 */
public class Person_Dynamic_Adapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list reference, so entries the
	 * caller changes show up after notifyDataSetChanged.
	 */
	private List<BookCommentModel> list = new ArrayList<BookCommentModel>();
	private LayoutInflater mInflater;
	private Context context;

	/**
	 * Position and entry of the last clicked row; they stay 0 and null until a row click sets them
	 * in getView.
	 */
	private int currentIndex;
	private BookCommentModel currentEntity;
	/**
	 * True when the list shows the viewer's own dynamics; avatar and nickname clicks then do
	 * nothing.
	 */
	private boolean isSelf;

	/**
	 * Returns the entry of the last clicked row, or null if no row has been clicked yet.
	 */
	public BookCommentModel getCurrentE() {

		return currentEntity;
	}

	public Person_Dynamic_Adapter(Context context, List<BookCommentModel> list,
			boolean isSelf) {
		this.context = context;
		this.list = list;
		this.isSelf = isSelf;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Writes the reply and like counts held by currentEntity into the list entry at currentIndex,
	 * then redraws. Only a row click sets both fields, so calling this before any click fails on
	 * the null currentEntity.
	 */
	public void upDate() {

		list.get(currentIndex).setReplyNum(currentEntity.getReplyNum());

		list.get(currentIndex).setLikeNum(currentEntity.getLikeNum());
		notifyDataSetChanged();
	}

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
		// The position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when there is no recycled row; the holder is kept as the view's tag so
		// later binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_list2, parent,
					false);
			holder = new ViewHolder(); // 找到所要的控件
			holder.ivhead = (CircleImageView) convertView
					.findViewById(R.id.headicon);
			holder.reviewers = (TextView) convertView
					.findViewById(R.id.reviewers);
			holder.desc = (TextView) convertView.findViewById(R.id.review);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.title = (TextView) convertView.findViewById(R.id.comment1);
			holder.comment2 = (TextView) convertView
					.findViewById(R.id.comment2);
			holder.cratingBar = (RatingBar) convertView
					.findViewById(R.id.cratingBar);
			holder.bookcover = (ImageView) convertView
					.findViewById(R.id.combookcover);
			holder.bookname = (TextView) convertView
					.findViewById(R.id.combookname);
			holder.bookauthor = (TextView) convertView
					.findViewById(R.id.combookauthor);
			holder.collection = (Button) convertView
					.findViewById(R.id.combookcollection);
			holder.praisenum = (TextView) convertView
					.findViewById(R.id.praisenum);
			holder.commentnum = (TextView) convertView
					.findViewById(R.id.commentnum);
			holder.source = (TextView) convertView.findViewById(R.id.source);
			holder.bookd = (RelativeLayout) convertView
					.findViewById(R.id.bookdetail1);
			holder.point = (TextView) convertView.findViewById(R.id.tv_point);
			holder.rl = (RelativeLayout) convertView
					.findViewById(R.id.comment_itembg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners created below capture this row's entry; they are recreated
		// on every bind because recycled views would otherwise keep listeners for an earlier
		// entry.
		final BookCommentModel comment = list.get(position);
		// 图片
		if (isSelf) {
			Glide.with(context).load(Util.getImgUrl(comment.getPicture()))
					.error(R.mipmap.avatar).crossFade().into(holder.ivhead);
		} else {
			Glide.with(context).load(Util.getImgUrl(comment.getPicture()))
					.error(R.mipmap.avatar).crossFade().into(holder.ivhead);
		}
		// 昵称
		if (TextUtils.isEmpty(comment.getNickName())
				|| comment.getNickName().equals(" ")) {
			// A blank nickname, or one that is a single space, falls back to the login name: shown
			// raw when it matches the current account, passed through Util.changeNick otherwise,
			// and left empty when no account is set.
			String loginName = comment.getLoginName();
			if (!TextUtils.isEmpty(UserManager.currentUserInfo.getUserAccount())) {
				if (UserManager.currentUserInfo.getUserAccount().equals(
						loginName)) {
					holder.reviewers.setText(loginName);
				} else {
					holder.reviewers.setText(Util.changeNick(loginName));
				}
			} else {
				holder.reviewers.setText("");
			}
		} else {
			// Nicknames longer than 5 characters are cut, e.g. a 7-character name becomes its
			// first 5 characters plus "...".
			if (comment.getNickName().length() > 5) {
				holder.reviewers.setText(comment.getNickName().substring(0, 5)
						+ "...");
			} else {
				holder.reviewers.setText(comment.getNickName());
			}
		}
		holder.time.setText(comment.getCreateTime());
		holder.title.setVisibility(View.GONE);
		// Type 2 marks a shared book, which hides the rating and allows a wider name; every other
		// type is shown as a book review.
		if (2 == comment.getType()) {
			holder.desc.setText("分享了图书");
			holder.cratingBar.setVisibility(View.GONE);
			holder.point.setVisibility(View.GONE);
			holder.reviewers.setMaxEms(7);
		} else {
			// The book name in the description is cut to 4 characters, e.g. "ABCDEF" becomes
			// "评论图书《ABCD...》".
			if (comment.getProductName().length() > 4) {
				String result = comment.getProductName().substring(0, 4)
						+ "...";
				holder.desc.setText("评论图书《" + result + "》");
			} else {
				String result = comment.getProductName();
				holder.desc.setText("评论图书《" + result + "》");
			}
			holder.cratingBar.setVisibility(View.VISIBLE);
			holder.point.setVisibility(View.GONE);
			holder.reviewers.setMaxEms(5);
		}
		// A literal "null" string means no rating and gives 0 stars. An empty value also gives 0.
		// The score text is the star count doubled and cut to 3 characters, e.g. "4.5" gives 9.0,
		// shown as "9.0分".
		if (!comment.getStarNum().equals("null")) {
			// 星数
			holder.cratingBar.setRating(TextUtils.isEmpty(comment.getStarNum()) ? 0f
					: Float.valueOf(comment.getStarNum()));
			holder.point.setText(String
					.valueOf((TextUtils.isEmpty(comment.getStarNum()) ? 0f
							: Float.valueOf(comment.getStarNum())) * 2)
					.substring(0, 3)
					+ "分");
		} else {
			holder.cratingBar.setRating(0);
			holder.point.setText(0 + "分");
		}
		// 内容
		if (comment.getContent().length() > 45) {
			// Content longer than 45 characters keeps its first 45 followed by "......".
			String buffer = comment.getContent().substring(0, 45) + "......";
			holder.comment2.setText(buffer);
		} else {
			holder.comment2.setText(comment.getContent());
		}
		// 图书封面
		Glide.with(context).load(Util.getImgUrl(comment.getBigPic()))
				.error(R.mipmap.book_no_img).crossFade()
				.into(holder.bookcover);
		// 书名
		if (comment.getProductName().length() > 30) {
			// Book names are cut after 30 characters, the same way content is cut after 45.
			String buffer = comment.getProductName().substring(0, 30)
					+ "......";
			holder.bookname.setText(buffer);
		} else {
			String bookName = comment.getProductName();
			holder.bookname.setText(bookName);
		}
		// 作者
		if (comment.getAuthor().length() > 15) {
			// Author names are cut after 15 characters.
			String name = comment.getAuthor().substring(0, 15) + "......";
			holder.bookauthor.setText(name);
		} else {
			holder.bookauthor.setText(comment.getAuthor());
		}

		// 收藏
		if (comment.getIsCollect().equals("1")) {
			// Only the exact string "1" counts as collected; any other value shows the uncollected
			// label and icon.
			holder.collection.setText("已收藏");
			setCollection(holder.collection, 0);
		} else {
			holder.collection.setText("收藏");
			setCollection(holder.collection, 1);
		}

		// 来自
		holder.source.setText("来自" + comment.getDeviceName());
		// 评论数
		holder.commentnum.setText("(" + comment.getReplyNum() + ")");
		// 赞数
		holder.praisenum.setText("(" + comment.getLikeNum() + ")");
		/**图书评论详细*/
		holder.rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storing the entry and position here is what lets upDate write refreshed counts
				// back to this row after the detail screen.
				currentEntity = comment;
				currentIndex = position;
				Intent i = new Intent(context, CommentDetailActivity.class);
				i.putExtra("commententity", currentEntity);
				context.startActivity(i);
			}
		});

		/**头像点击*/
		holder.ivhead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The jump to a user's dynamic page is skipped on the viewer's own list and when
				// the entry belongs to the logged-in account.
				if(isSelf){
					return;
				}
				if(comment.getLoginName().equals(UserManager.currentUserInfo.getUserAccount())){
					return;
				}
				Intent i5 = new Intent(context, KindsFragmentActivity.class);
				i5.putExtra("fgname", "Frient_Dynamic_Frament");
				i5.putExtra("loginName", comment.getLoginName());
				context.startActivity(i5);
			}
		});

		/**昵称点击*/
		holder.reviewers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same guards and target as the avatar click.
				if(isSelf){
					return;
				}
				if(comment.getLoginName().equals(UserManager.currentUserInfo.getUserAccount())){
					return;
				}
				Intent i5 = new Intent(context, KindsFragmentActivity.class);
				i5.putExtra("fgname", "Frient_Dynamic_Frament");
				i5.putExtra("loginName", comment.getLoginName());
				context.startActivity(i5);
			}
		});

		/**图书详细*/
		holder.bookd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the book detail fragment for the entry's pubId.
				Intent i = new Intent(context, BookDetailActivity.class);
				i.putExtra("fgname", "BookdetailFragment");
				i.putExtra("bookid", comment.getPubId());
				context.startActivity(i);
			}
		});

		/**收藏图书*/
		final Button btn = holder.collection;
		// The button is captured in btn so the response callback can update the label and icon of
		// the row that was tapped.
		holder.collection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doCollection(comment, btn);
			}
		});
		return convertView;
	}

	private void doCollection(final BookCommentModel comment,
			final Button collection) {
		// Stops with a toast when there is no network or no logged-in user, so no request is sent
		// in either case.
		if (!Util.isNetworkAvailable(context)) {
			Util.showToast(context, "网络不可用");
			return;
		}
		if (!UserManager.isLogin()) {
			Util.showToast(context, "暂未登录 无法收藏");
			return;
		}
		String api = "http://publisher.example/portal/mobile-api/mobileMember/addCollect.do?pubId="
				+ comment.getPubId()
				+ "&loginName="
				+ UserManager.currentUserInfo.getUserAccount()
				+ "&productId="
				+ comment.getProductId()
				+ "&siteId="
				+ Urls.siteId + "&token=" + UserManager.currentUserInfo.getToken();
		// 日志中不输出 token
		LogUtil.w("===添加收藏==" + api.substring(0, api.lastIndexOf("&token=")));
		HttpUtils http = new HttpUtils();
		// Cache expiry 0 keeps the GET response from being served from cache, so each tap reaches
		// the server.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, api,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The parsed object is used only when it is non-null and carries a
							// "msg" field; otherwise the tap has no visible effect.
							JSONObject object = (JSONObject) JsonParser
									.checkError(responseInfo.result);
							if (object != null && object.has("msg")) {
								// The current user's collect count is stored as a string and
								// parsed here so it can be adjusted by one.
								int cnum = Integer
										.parseInt(UserManager.currentUserInfo
												.getCollect());
								String msg = object.getString("msg");
								// Only this exact message counts as success: the button, the entry
								// flag and the user's count all move to collected.
								if ("收藏成功".equals(msg)) {
									collection.setText("已收藏");
									setCollection(collection, 0);
									comment.setIsCollect("1");
									if (cnum > 0 || cnum == 0) {
										UserManager.currentUserInfo
												.setCollect(cnum + 1 + "");
									}
								} else {
									// Any other message is treated as not collected, and the
									// button and entry flag are reset.
									collection.setText("收藏");
									setCollection(collection, 1);
									comment.setIsCollect("0");
									// The count is decremented only while positive, so it cannot
									// drop below zero.
									if (cnum > 0) {
										UserManager.currentUserInfo
												.setCollect(cnum - 1 + "");
									}
								}
								// 通知收藏数变化
								EventBus.getDefault().post(
										new CollectNumEvent(5));
								// After either branch a CollectNumEvent has been posted on the
								// default EventBus for subscribers tracking the collect count, and
								// the server's message is shown as-is.
								Util.showToast(context, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// On a network or HTTP failure only a toast is shown; the button and counts
					// are left unchanged.
					@Override
					public void onFailure(HttpException error, String msg) {
						Util.showToast(context, "请求数据错误");
					}
				});
	}

	/**
	 * id 0 selects the collected icon, and 1 or any other value selects the uncollected icon. The
	 * icon is placed on the button's left.
	 */
	private void setCollection(Button button, int id) {
		Drawable tomato_drawable = null;
		Resources resources = context.getResources();
		switch (id) {
		case 0:
			tomato_drawable = resources.getDrawable(R.drawable.collections);
			break;
		case 1:
			tomato_drawable = resources.getDrawable(R.drawable.collection);
			break;
		default:
			tomato_drawable = resources.getDrawable(R.drawable.collection);
			break;
		}
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
		// minimum size first; without them the icon would not appear.
		tomato_drawable.setBounds(0, 0,
				tomato_drawable.getMinimumWidth(),
				tomato_drawable.getMinimumHeight());
		button.setCompoundDrawables(tomato_drawable, null, null, null);
	}

	/**
	 * Caches the row's child views so a recycled row can be rebound without new lookups.
	 */
	public class ViewHolder {
		public CircleImageView ivhead;
		public TextView reviewers;// 昵称
		public TextView desc;// 描述
		public TextView time;// 时间
		public TextView title;// 评论标题
		public TextView comment2;// 评论内容
		public RatingBar cratingBar;// 星数
		public ImageView bookcover;// 封面
		public TextView bookname;// 书名
		public TextView bookauthor;// 作者
		public Button collection;// 收藏
		public TextView praisenum;// 赞数
		public TextView commentnum;// 评论数
		public TextView source;// 来源
		public RelativeLayout bookd;// 图书详细
		public TextView point;// 评分
		public RelativeLayout rl;// 图书评论详细
	}

}
