/*
 * List adapter for people nearby. Each row shows a person's avatar, display name, gender icon,
 * distance and signature, plus a book with its cover, title, author and star rating. Row views are
 * reused through a ViewHolder kept in the view tag, and every bind re-fills all fields and
 * re-attaches the click listeners for that position's model. Images are loaded by Glide from
 * addresses built by Util.getImgUrl, with fixed fallback images on error. Tapping the book area
 * opens a book detail screen. Tapping the avatar or name opens that person's page, except when
 * isSelf is true or the person is the signed-in user.
 */
package com.f.xbnlkjdxcbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.BookDetailManageActivity;
import com.f.xbnlkjdxcbs.activity.FrientDynamicActivity;
import com.f.xbnlkjdxcbs.model.NearByModel;
import com.f.xbnlkjdxcbs.utils.BitmapHelp;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class PeopleNearAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<NearByModel> list;
	/**
	 * When true, taps on the avatar and name do nothing.
	 */
	private boolean isSelf;
	private BitmapUtils bitmapUtils;

	public PeopleNearAdapter(Context context, List<NearByModel> list,
			boolean isSelf) {
		this.context = context;
		this.list = list;
		this.isSelf = isSelf;
		mInflater = LayoutInflater.from(context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
	}

	/**
	 * 获得数据源list长度
	 */
	public int getCount() {
		return list.size();
	}

	/**
	 * 获得指定索引的元素
	 */
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 获得指定索引的元素Id
	 */
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public CircleImageView ivHead;
		public TextView mBookAuthor;
		public ImageView bookCover;
		public TextView mBookName;
		public RelativeLayout bookd;
		public TextView mDistance;
		public TextView mGrade;
		public TextView mName;
		public TextView mPeople;
		public RatingBar cratingBar;
		public TextView mSign;
		public ImageView sex;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.people_nearby_item, parent,
					false);
			holder = new ViewHolder();
			holder.ivHead = (CircleImageView) view
					.findViewById(R.id.headicon);
			holder.bookCover = (ImageView) view.findViewById(R.id.bookimg);
			holder.mName = (TextView) view.findViewById(R.id.name);
			holder.sex = (ImageView) view.findViewById(R.id.sex);
			holder.mDistance = (TextView) view.findViewById(R.id.distance);
			holder.mSign = (TextView) view.findViewById(R.id.sign);
			holder.mBookName = (TextView) view.findViewById(R.id.bookname);
			holder.mBookAuthor = (TextView) view.findViewById(R.id.bookauthor);
			holder.mPeople = (TextView) view.findViewById(R.id.people);
			holder.cratingBar = (RatingBar) view
					.findViewById(R.id.cratingBar);
			holder.bookd = (RelativeLayout) view
					.findViewById(R.id.bookdetail2);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final NearByModel model = list.get(position);
		// A name that is empty, null or the literal text "null" falls back to the login name.
		// Either name is passed through Util.changeNick before display.
		if (TextUtils.isEmpty(model.getNickName())
				|| model.getNickName().equals("null")) {
			holder.mName.setText(Util.changeNick(model.getLoginName()));
		} else {
			holder.mName.setText(Util.changeNick(model.getNickName()));
		}
		// "1" or "男" after trimming selects the male icon, and any other non-empty value selects
		// the female icon. An empty gender sets no background here.
		if (!TextUtils.isEmpty(model.getGender())) {
			String sex = model.getGender().trim();
			if (sex.equals("1") || sex.equals("男")) {
				holder.sex.setBackgroundResource(R.mipmap.near_man);
			} else {
				holder.sex.setBackgroundResource(R.mipmap.near_woman);
			}
		}
		String disttance = "";
		// Distance arrives as meters in text form and is divided by 1000 before Util.getTwoNumber
		// formats it. For example, "1534" gives 1.534 km. A missing value or the text "null"
		// displays "0 km".
		if (!TextUtils.isEmpty(model.getDistance())
				&& !model.getDistance().equals("null")) {
			float meterDistance = Float.parseFloat(model.getDistance());
			float distanceF = meterDistance / 1000;
			disttance = Util.getTwoNumber(distanceF);
		} else {
			disttance = "0";
		}
		holder.mDistance.setText(disttance + " km");

		// An empty introduction shows a fixed placeholder signature instead.
		if (TextUtils.isEmpty(model.getIntroduction())) {
			holder.mSign.setText("暂无签名");
		} else {
			holder.mSign.setText(model.getIntroduction());
		}

		// Titles longer than 30 characters show their first 30 plus six dots. A 45-character title
		// becomes 30 characters followed by "......". Authors are cut the same way at 15
		// characters.
		if (model.getProductName().length() > 30) {
			String text = model.getProductName().substring(0, 30) + "......";
			holder.mBookName.setText(text);
		} else {
			holder.mBookName.setText(model.getProductName());
		}
		if (model.getAuthor().length() > 15) {
			String text = model.getAuthor().substring(0, 15) + "......";
			holder.mBookAuthor.setText(text);
		} else {
			holder.mBookAuthor.setText(model.getAuthor());
		}
		// "null", "(null)" and an empty value all give a rating of 0. Any other value is parsed as
		// a float star count.
		if (model.getStarNum().equals("null")) {
			holder.cratingBar.setRating(0f);
		} else if (model.getStarNum().equals("(null)")) {
			holder.cratingBar.setRating(0f);
		} else {
           float starF = 0f;
			if (!TextUtils.isEmpty(model.getStarNum())) {
				starF = Float.valueOf(model.getStarNum());
			}
			holder.cratingBar.setRating(starF);
		}

		// The avatar comes from getPicture and the book cover from getBigPic, each with its own
		// error image.
		Glide.with(context).load(Util.getImgUrl(model.getPicture()))
				.error(R.mipmap.avatar).crossFade().into(holder.ivHead);
		Glide.with(context)
				.load(Util.getImgUrl(model.getBigPic()))
				.error(R.mipmap.book_no_img).crossFade()
				.into(holder.bookCover);

		// The listener captures this bind's final model, so a recycled row opens the book it
		// currently shows.
		holder.bookd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						BookDetailManageActivity.class);
				// The book is passed to the detail screen under the extra key "bookid", taken from
				// getPubId.
				intent.putExtra("bookid", model.getPubId());
				context.startActivity(intent);

			}
		});

		holder.ivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelf) {
					return;
				}
				// Compares this row's login name with the signed-in account, so tapping your own
				// entry does nothing.
				if (model.getLoginName().equals(
						UserManager.currentUserInfo.getUserAccount()))
					return;
				Intent intent = new Intent(context,
						FrientDynamicActivity.class);
				intent.putExtra("loginName", model.getLoginName());
				context.startActivity(intent);
			}
		});

		// Same behavior as the avatar tap, so the name is a second target for opening the person's
		// page.
		holder.mName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelf) {
					return;
				}
				if (model.getLoginName().equals(
						UserManager.currentUserInfo.getUserAccount()))
					return;
				Intent intent = new Intent(context,
						FrientDynamicActivity.class);
				intent.putExtra("loginName", model.getLoginName());
				context.startActivity(intent);
			}
		});
		return view;
	}

}
