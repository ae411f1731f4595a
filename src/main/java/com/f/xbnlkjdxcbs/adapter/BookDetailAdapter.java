/*
 * Binds comment records to rows on a book detail screen, showing the avatar, shortened user name,
 * time, star rating and score, source device, counts and the full content in a MoreTextView.
 * setBookBookInfo stores the book's cover, name and author. A row click writes these into the
 * tapped model, remembers the model and its index, puts this adapter in Util.bda and opens the
 * comment detail screen, after which getCurrentE and upDate copy reply and like counts back into
 * the list. Avatar taps open another user's activity page, or show a toast for the logged-in
 * user's own comment.
 */
package com.f.xbnlkjdxcbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.CommentDetailActivity;
import com.f.xbnlkjdxcbs.activity.FrientDynamicActivity;
import com.f.xbnlkjdxcbs.model.BookCommentModel;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.CircleImageView;
import com.f.xbnlkjdxcbs.wig.MoreTextView;

import java.util.List;

/**
 * 图书详情书友点评
 */

public class BookDetailAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is the caller's list, held by reference; upDate changes its elements in place.
     */
    private List<BookCommentModel> list;
    private LayoutInflater mInflater;
    /**
     * Set only by a row click, so it is null until the first row is tapped.
     */
    private BookCommentModel currentEntity;//当前实体、用于更新数据
    private int currentIndex;


    public BookCommentModel getCurrentE() {
        return currentEntity;
    }

    /**
     * Copies the reply and like counts from the remembered model into the list element at the
     * remembered index, then redraws. It needs a prior row click, and that index must still be
     * valid.
     */
    public void upDate() {
        list.get(currentIndex).setReplyNum(currentEntity.getReplyNum());
        list.get(currentIndex).setLikeNum(currentEntity.getLikeNum());
        notifyDataSetChanged();
    }

    /**
     * These stay null until setBookBookInfo is called, and a row click copies whatever values they
     * hold at that moment into the model.
     */
    public String bookCover;
    public String bookName;
    public String bookAuthor;

    public void setBookBookInfo(String bookCover, String bookName,
                                String bookAuthor) {
        this.bookCover = bookCover;
        this.bookName = bookName;
        this.bookAuthor = bookAuthor;

    }


    public BookDetailAdapter(Context context, List<BookCommentModel> list) {
        super();
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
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
        // The id is the position, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated once, and recycled rows reuse the holder stored in the view tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bookdetail_comment_list,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.headicon = (CircleImageView) convertView
                    .findViewById(R.id.headicon);
            viewHolder.username = (TextView) convertView
                    .findViewById(R.id.username);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.comment1 = (TextView) convertView
                    .findViewById(R.id.comment1);
            viewHolder.comment2 = (TextView) convertView
                    .findViewById(R.id.comment2);
            viewHolder.cratingBar = (RatingBar) convertView.findViewById(R.id.cratingBar);
            viewHolder.praisenum = (TextView) convertView.findViewById(R.id.praisenum);
            viewHolder.commentnum = (TextView) convertView.findViewById(R.id.commentnum);
            viewHolder.source = (TextView) convertView.findViewById(R.id.source);

            viewHolder.rl = (RelativeLayout) convertView
                    .findViewById(R.id.bookdetailitem);
            viewHolder.point = (TextView) convertView.findViewById(R.id.tv_point);
            viewHolder.moreTextView = (MoreTextView) convertView.findViewById(R.id.expand_text_view);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final BookCommentModel entity = list.get(position);

        // If there is no picture path, the default avatar resource is loaded directly instead of a
        // URL.
        if (!TextUtils.isEmpty(entity.getPicture())) {
            Glide
                    .with(context)
                    .load(Util.getImgUrl(entity.getPicture()))
                    .error(R.mipmap.avatar)
                    .crossFade()
                    .into(viewHolder.headicon);
        } else {
            Glide
                    .with(context)
                    .load(R.mipmap.avatar)
                    .error(R.mipmap.avatar)
                    .crossFade()
                    .into(viewHolder.headicon);
        }
        // Listeners are rebound on every bind so they capture this row's entity and position.
        viewHolder.rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                currentEntity = entity;
                currentIndex = position;
                // Makes this adapter reachable through Util.bda, where other code can call
                // getCurrentE and upDate.
                Util.bda = BookDetailAdapter.this;

                // Overwrites the list model's small picture, author and product name with this
                // screen's book info before sending it on.
                entity.setSmallPic(bookCover);
                entity.setAuthor(bookAuthor);
                entity.setProductName(bookName);

                Intent intent = new Intent(context, CommentDetailActivity.class);
                intent.putExtra("commententity", entity);
                context.startActivity(intent);
            }
        });
        viewHolder.headicon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping your own avatar shows a toast and opens nothing. Other users' pages
                // receive both the login name and the comment model.
                if (entity.getLoginName().equals(UserManager.currentUserInfo.getUserAccount())) {
                    Util.showToast(context, "请到个人中心查看动态");
                    return;
                }
                Intent intent = new Intent(context, FrientDynamicActivity.class);
                intent.putExtra("loginName", entity.getLoginName());
                intent.putExtra("commententity", entity);
                context.startActivity(intent);
            }
        });
        // An empty nickname or the literal text "null" falls back to the login name. Either name
        // is cut to 5 characters plus "...", so "readerone" becomes "reade...".
        if (TextUtils.isEmpty(entity.getNickName()) || entity.getNickName().equals("") || entity.getNickName().equals("null")) {
            if (entity.getLoginName().length() > 5) {
                viewHolder.username.setText(entity.getLoginName().substring(0, 5) + "...");
            } else {
                viewHolder.username.setText(entity.getLoginName());
            }
        } else {
            if (entity.getNickName().length() > 5) {
                viewHolder.username.setText(entity.getNickName().substring(0, 5) + "...");
            } else {
                viewHolder.username.setText(entity.getNickName());
            }
        }
        viewHolder.time.setText(entity.getCreateTime());

        //评分
        if (entity.getStarNum().equals("null")) {
            viewHolder.cratingBar.setRating(0);
            viewHolder.point.setText("0分");
        } else if(entity.getStarNum().equals("(null)")){
            viewHolder.cratingBar.setRating(0);
            viewHolder.point.setText("0分");
        } else {
            float rating = TextUtils.isEmpty(entity.getStarNum()) ? 0
                    : Float.valueOf(entity.getStarNum()).floatValue();

            viewHolder.cratingBar.setRating(rating);

            float score = (TextUtils.isEmpty(entity.getStarNum()) ? 0
                    : Float.valueOf(entity.getStarNum()).floatValue()) * 2;

            viewHolder.point.setText(String.valueOf(score) + "分");
        }
        //来源
        viewHolder.source.setText("来自" + entity.getDeviceName());
        viewHolder.commentnum.setText("" + entity.getReplyNum());
        viewHolder.praisenum.setText("" + entity.getLikeNum());

        // Prefixing the empty string makes null content show as the text "null".
        viewHolder.moreTextView.setText("" + entity.getContent());


        return convertView;
    }

    /**
     * Caches one row's view lookups and is stored as the row view's tag.
     */
    public class ViewHolder {
        public CircleImageView headicon;
        public TextView username;
        public TextView time;
        public TextView comment1;
        public TextView comment2;
        public RatingBar cratingBar;
        public TextView praisenum;
        public TextView commentnum;
        public RelativeLayout rl;
        public TextView source;

        public TextView point;

        public MoreTextView moreTextView;

    }


}
