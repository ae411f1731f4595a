/*
 * Binds the replies of one comment to comment_detail_item rows, reusing recycled rows through a
 * ViewHolder kept as the view's tag. Each row shows the avatar, a name passed through
 * Util.changeNick, time, star rating, content and source device. The title line and the reply and
 * like counters are hidden.
 */
package com.f.xbnlkjdxcbs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.model.BookCommentModel;
import com.f.xbnlkjdxcbs.utils.BitmapHelp;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 评论详细 回复评论
 * 
 */
public class ReplyAdapter extends BaseAdapter {

	private List<BookCommentModel> list ;
	private LayoutInflater mInflater;
	private Context context;
	private BitmapUtils bitmapUtils;

	public ReplyAdapter(Context context, List<BookCommentModel> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		// bitmapUtils is obtained here, while the avatar itself is loaded with Glide in getView.
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when there is no recycled row; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_detail_item,
					parent, false);
			holder = new ViewHolder(); // 找到所要的控件
			holder.headicon = (CircleImageView) convertView
					.findViewById(R.id.headicon);
			holder.username = (TextView) convertView
					.findViewById(R.id.username);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.comment1 = (TextView) convertView.findViewById(R.id.comment1);
			holder.comment2 = (TextView) convertView.findViewById(R.id.comment2);
			holder.cratingBar = (RatingBar) convertView
					.findViewById(R.id.cratingBar);
			holder.praisenum = (TextView) convertView
					.findViewById(R.id.praisenum);
			holder.commentnum = (TextView) convertView
					.findViewById(R.id.commentnum);
			holder.source = (TextView) convertView.findViewById(R.id.source);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookCommentModel comment = list.get(position);
		// 图片
		Glide.with(context).load(Util.getImgUrl(comment.getPicture())).crossFade().error(R.mipmap.avatar)
				.into(holder.headicon);
		// 昵称
		if (!TextUtils.isEmpty(comment.getNickName())) {
			// A non-empty nickname is preferred; otherwise the login name is used, and both go
			// through Util.changeNick.
			holder.username.setText(Util.changeNick(comment.getNickName()));
		}else{
			holder.username.setText(Util.changeNick(comment.getLoginName()));
		}
		holder.time.setText(comment.getCreateTime());
		// Reply rows hide the title here and the comment and like counts below. The star rating is
		// 0 for an empty value and otherwise is parsed with Float.valueOf.
		holder.comment1.setVisibility(View.GONE);
		// 星数
		holder.cratingBar
				.setRating(TextUtils.isEmpty(comment.getStarNum()) ? 0f : Float
						.valueOf(comment.getStarNum()));
		// 内容
		holder.comment2.setText(comment.getContent());
		// 来自
		holder.source.setText("来自" + comment.getDeviceName());
		// 评论数
		holder.commentnum.setVisibility(View.GONE);
		// 赞数
		holder.praisenum.setVisibility(View.GONE);

		return convertView;
	}

	public class ViewHolder {
		public CircleImageView headicon;
		public TextView username;
		public TextView time;
		public TextView comment1;
		public TextView comment2;
		public RatingBar cratingBar;
		public TextView praisenum;
		public TextView commentnum;
		public TextView source;
	}

}
