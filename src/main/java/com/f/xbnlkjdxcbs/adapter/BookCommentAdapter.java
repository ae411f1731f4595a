/*
 * Binds a list of book comment records to list rows, each showing the commenter's avatar and name,
 * a star rating or a share notice, shortened comment text, and the reviewed book with a collect
 * button. Tapping a row stores that row's model and index and puts this adapter in Util.upd before
 * opening the comment detail screen, so getCurrentE and upDate can later copy reply and like
 * counts back into the list. Avatar and name taps open another user's activity page, and the book
 * block opens the book detail screen. The collect button sends a GET request whose reply updates
 * the button, the model and the user's stored collect count, and posts a CollectNumEvent on
 * EventBus.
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
import com.f.xbnlkjdxcbs.activity.BookDetailManageActivity;
import com.f.xbnlkjdxcbs.activity.CommentDetailActivity;
import com.f.xbnlkjdxcbs.activity.FrientDynamicActivity;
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
 * 书友点评
 */

public class BookCommentAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, load images, read drawables, show toasts and start activities.
     */
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so the adapter reads and
     * changes the caller's objects directly.
     */
    private List<BookCommentModel> list = new ArrayList<BookCommentModel>();
    private LayoutInflater mInflater;
    /**
     * Set only by a row click, so it stays null until the first row is tapped.
     */
    private BookCommentModel currentEntity;//当前实体、用于更新数据
    /**
     * Position of the last tapped row, paired with currentEntity; upDate writes to this index.
     */
    private int currentIndex;
    /**
     * When true, taps on the avatar and the name do nothing.
     */
    private boolean isSelf;

    public BookCommentAdapter(Context context, List<BookCommentModel> list, boolean isSelf) {
        super();
        this.context = context;
        this.list = list;
        this.isSelf = isSelf;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the model of the last tapped row, or null if no row has been tapped yet.
     */
    public BookCommentModel getCurrentE() {
        return currentEntity;
    }

    /**
     * Copies the reply and like counts from the remembered model into the list element at the
     * remembered index, then redraws. It needs a prior row click, and that index must still exist
     * in the list.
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
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated and their views looked up only once; recycled rows get the cached
        // holder back from the view tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.comment_list, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.ivhead = (CircleImageView) convertView.findViewById(R.id.headicon);
            viewHolder.reviewers = (TextView) convertView
                    .findViewById(R.id.reviewers);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.review);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.title = (TextView) convertView.findViewById(R.id.comment1);
            viewHolder.comment2 = (TextView) convertView.findViewById(R.id.comment2);
            viewHolder.cratingBar = (RatingBar) convertView.findViewById(R.id.cratingBar);
            //评论书的信息
            viewHolder.bookcover = (ImageView) convertView.findViewById(R.id.combookcover);
            viewHolder.bookname = (TextView) convertView.findViewById(R.id.combookname);
            viewHolder.bookauthor = (TextView) convertView.findViewById(R.id.combookauthor);
            viewHolder.collection = (Button) convertView.findViewById(R.id.combookcollection);
            viewHolder.praisenum = (TextView) convertView.findViewById(R.id.praisenum);
            viewHolder.commentnum = (TextView) convertView.findViewById(R.id.commentnum);
            viewHolder.source = (TextView) convertView.findViewById(R.id.source);
            viewHolder.bookd = (RelativeLayout) convertView.findViewById(R.id.bookdetail1);
            viewHolder.point = (TextView) convertView.findViewById(R.id.tv_point);
            viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.comment_itembg);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final BookCommentModel entity = list.get(position);
        //头像
        if (isSelf) {
            // The avatar URL comes from Util.getImgUrl, and the default avatar shows if loading
            // fails.
            Glide
                    .with(context)
                    .load(Util.getImgUrl(entity.getPicture()))
                    .error(R.mipmap.avatar)
                    .crossFade()
                    .into(viewHolder.ivhead);
        } else {
            Glide
                    .with(context)
                    .load(Util.getImgUrl(entity.getPicture()))
                    .error(R.mipmap.avatar)
                    .crossFade()
                    .into(viewHolder.ivhead);
        }
        //绑定昵称
        if (TextUtils.isEmpty(entity.getNickName())) {
            // Without a nickname, the shown name is Util.changeNick applied to the login name,
            // whichever user is logged in; a nickname is shown as it is.
            String lanme = entity.getLoginName(); // 获取到登录名称
            String current = "";
            if (!TextUtils.isEmpty(UserManager.currentUserInfo.getUserAccount())) {
                current = UserManager.currentUserInfo.getUserAccount();
                if (current.equals(lanme)) {
                    viewHolder.reviewers.setText(Util.changeNick(lanme));
                } else {
                    viewHolder.reviewers.setText(Util.changeNick(lanme));
                }
            } else {
                viewHolder.reviewers.setText(Util.changeNick(lanme));
            }
        } else {
            viewHolder.reviewers.setText(entity.getNickName());
        }

        viewHolder.time.setText(entity.getCreateTime());
        // The title view is hidden on every row.
        viewHolder.title.setVisibility(View.GONE);
        //标题
        if (2 == entity.getType()) {
            // Type 2 is a shared book: it shows a fixed notice, hides the rating and allows a 7-em
            // name. Every other type shows the rating bar and limits the name to 5 ems.
            viewHolder.desc.setText("分享了图书");
            viewHolder.cratingBar.setVisibility(View.GONE);
            viewHolder.point.setVisibility(View.GONE);
            viewHolder.reviewers.setMaxEms(7);
        } else {
            viewHolder.desc.setText(" ");
            //评分
            viewHolder.cratingBar.setVisibility(View.VISIBLE);
            viewHolder.point.setVisibility(View.GONE);
            viewHolder.reviewers.setMaxEms(5);
            // The literal text "null" means no rating, giving 0 stars. Otherwise a value such as
            // "3.5" gives 3.5 stars and a score of 7.0, shown as "7.0分". An empty string gives 0
            // stars and "0.0分".
            if (entity.getStarNum().equals("null")) {
                viewHolder.cratingBar.setRating(0);
                viewHolder.point.setText("0分");
            } else {
                float rating = TextUtils.isEmpty(entity.getStarNum()) ? 0 : Float.valueOf(entity.getStarNum()).floatValue();

                viewHolder.cratingBar.setRating(rating);

                float score = (TextUtils.isEmpty(entity.getStarNum()) ? 0 : Float.valueOf(entity.getStarNum()).floatValue()) * 2;

                viewHolder.point.setText(String.valueOf(score) + "分");
            }

        }

        //评论内容
        String content = "";
        // Text longer than 45 characters keeps its first 45 characters plus "......". For example,
        // 50 characters become 45 characters and six dots; 45 or fewer are shown whole.
        if (entity.getContent().length() > 45) {
            content = entity.getContent().substring(0, 45) + "......";
            viewHolder.comment2.setText(content);
        } else {
            content = entity.getContent();
            viewHolder.comment2.setText(content);
        }
        //评论的书和时间等其他信息
        Glide
                .with(context)
                .load(Util.getImgUrl(entity.getBigPic()))
                .error(R.mipmap.book_no_img)
                .crossFade()
                .into(viewHolder.bookcover);
        String bookName = "";
        // Book names are cut the same way at 30 characters, and author names at 15.
        if (entity.getProductName().length() > 30) {
            bookName = entity.getProductName().substring(0, 30) + "......";
            viewHolder.bookname.setText(bookName);
        } else {
            bookName = entity.getProductName();
            viewHolder.bookname.setText(bookName);
        }

        String authorName = "";
        if (entity.getAuthor().length() > 15) {
            authorName = entity.getAuthor().substring(0, 15) + "......";
            viewHolder.bookauthor.setText(authorName);
        } else {
            authorName = entity.getAuthor();
            viewHolder.bookauthor.setText(authorName);
        }

        // "1" means the book is already collected. Any other value shows the uncollected label and
        // icon. Both branches must set the label and icon, because a recycled row keeps the
        // previous row's state.
        if (entity.getIsCollect().equals("1")) { //已收藏
            viewHolder.collection.setText("已收藏");
            setCollection(viewHolder.collection, 0);
        } else {
            viewHolder.collection.setText("收藏");
            setCollection(viewHolder.collection, 1);
        }
        viewHolder.source.setText("来自" + entity.getDeviceName());
        // Empty-string concatenation turns the counts into text for setText.
        viewHolder.commentnum.setText("" + entity.getReplyNum());
        viewHolder.praisenum.setText("" + entity.getLikeNum());
        // Listeners are set again on every bind so they capture this row's entity and position,
        // not those of the row the view was recycled from.
        viewHolder.rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stores the tapped model and index and places this adapter in Util.upd, where
                // other code can reach it to call getCurrentE and upDate.
                currentEntity = entity;
                currentIndex = position;
                Util.upd = BookCommentAdapter.this;

                Intent intent = new Intent(context, CommentDetailActivity.class);
                intent.putExtra("commententity", currentEntity);
                context.startActivity(intent);
            }
        });

        viewHolder.ivhead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // In self mode, or when the comment belongs to the logged-in account, the tap is
                // ignored; otherwise the commenter's login name is passed to their activity page.
                if (isSelf) {
                    return;
                }
                if (entity.getLoginName().equals(UserManager.currentUserInfo.getUserAccount())) {
                    return;
                }

                Intent intent = new Intent(context, FrientDynamicActivity.class);
                intent.putExtra("loginName", entity.getLoginName());
                context.startActivity(intent);
            }
        });
        viewHolder.reviewers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (isSelf) {
                    return;
                }
                //登录用户点击自己的昵称，无响应
                if (entity.getLoginName().equals(UserManager.currentUserInfo.getUserAccount())) {
                    return;
                }
                Intent intent = new Intent(context, FrientDynamicActivity.class);
                intent.putExtra("loginName", entity.getLoginName());
                context.startActivity(intent);
            }
        });

        viewHolder.bookd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The book detail screen receives the book's pubId under "bookid".
                Intent intent = new Intent(context, BookDetailManageActivity.class);
                intent.putExtra("bookid", entity.getPubId());
                context.startActivity(intent);
            }
        });

        // Captured as final so the click handler, and the request callback after it, update this
        // row's button.
        final Button btn = viewHolder.collection;
        viewHolder.collection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                doCollection(entity, btn);
            }
        });

        return convertView;
    }

    /**
     * Caches each row's view lookups; an instance is stored as the row view's tag.
     */
    public class ViewHolder {
        public TextView title;
        public TextView time;
        public CircleImageView ivhead;
        public TextView reviewers;
        public TextView desc;
        public TextView comment2;
        public RatingBar cratingBar;
        public ImageView bookcover;
        public TextView bookname;
        public TextView bookauthor;
        public Button collection;
        public TextView praisenum;
        public TextView commentnum;
        public TextView source;

        public RelativeLayout bookd;
        public TextView point;
        public RelativeLayout rl;
    }

    /**
     * 添加图书到收藏中去
     */
    private void doCollection(final BookCommentModel entity, final Button collection) {
        // Checks the network, then login, in that order. Either failure shows a toast and sends no
        // request.
        if (!Util.isNetworkAvailable(context)) {
            Util.showToast(context, "网络不可用");
            return;
        }
        if (!UserManager.isLogin()) { // 未登录时，无法收藏
            Util.showToast(context, "暂未登录 无法收藏");
            return;
        }

        // Builds the request from the book's pubId and productId, the user's account and token,
        // and the site id.
        String url = "https://bookstore.example/portal/mobile-api/mobileMember/addCollect.do?pubId=" + entity.getPubId()//bookid
                + "&loginName=" + UserManager.currentUserInfo.getUserAccount()
                + "&productId=" + entity.getProductId()//product_id
                + "&siteId=" + Urls.siteId
                + "&token=" + UserManager.currentUserInfo.getToken();
        // 日志中不输出 token
        LogUtil.w("===添加收藏==" + url.replace("&token=" + UserManager.currentUserInfo.getToken(), "&token=***"));
        HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of 0 sends each press to the server instead of returning a cached reply.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // JsonParser.checkError yields a JSONObject or null, and only replies with a
                    // "msg" field change anything.
                    JSONObject obj = (JSONObject) JsonParser.checkError(responseInfo.result);
                    if (obj != null && obj.has("msg")) {
                        // The user's collect count is stored as text and parsed here before it is
                        // adjusted.
                        int yushu = Integer.parseInt(UserManager.currentUserInfo.getCollect());
                        String cancel = obj.getString("msg");
                        // Only the exact success message sets the collected state and adds 1 to a
                        // count of zero or more. Any other message sets the uncollected state and
                        // subtracts 1 only from a positive count. For example, "3" becomes "4" or
                        // "2", and "0" stays "0" on a non-success reply.
                        if ("收藏成功".equals(cancel)) {
                            collection.setText("已收藏");
                            setCollection(collection, 0);
                            entity.setIsCollect("1");
                            if (yushu > 0 || yushu == 0) {
                                int a = yushu + 1;
                                UserManager.currentUserInfo.setCollect(String.valueOf(a));
                            }
                        } else {
                            collection.setText("收藏");
                            setCollection(collection, 1);
                            entity.setIsCollect("0");
                            if (yushu > 0) {
                                int b = yushu - 1;
                                UserManager.currentUserInfo.setCollect(String.valueOf(b));
                            }
                        }
                        // The event is posted and the server message is shown after either
                        // outcome.
                        EventBus.getDefault().post(new CollectNumEvent(5));
                        Util.showToast(context, cancel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a failed request only a toast appears; the button and model keep their state.
                Util.showToast(context, "请求数据错误");
            }
        });
    }

    /**
     * State 0 uses the collected icon, and 1 or any other value uses the uncollected one. Bounds
     * are set to the drawable's minimum size because setCompoundDrawables draws nothing for a
     * drawable without bounds.
     */
    private void setCollection(Button btn, int isCollect) {
        Drawable drawable = null;
        Resources resources = context.getResources();
        switch (isCollect) {
            case 0:
                drawable = resources.getDrawable(R.drawable.collections);
                break;
            case 1:
                drawable = resources.getDrawable(R.drawable.collection);
                break;
            default:
                drawable = resources.getDrawable(R.drawable.collection);
                break;
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        btn.setCompoundDrawables(drawable, null, null, null);
    }


}
