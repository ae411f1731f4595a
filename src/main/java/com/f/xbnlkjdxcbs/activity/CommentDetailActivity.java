/*
 * Shows one book comment, passed in as the intent extra "commententity", and lists its replies.
 * The header shows the author, rating, book card and the like and reply counts, and the replies
 * come from the comment service. initUI must run before initData because initData writes into the
 * views that initUI looks up. loadData(int) fetches reply pages: flag 0 is the first load, flag 1
 * is pull-to-refresh and flag 2 is load-more. Each successful page calls isLike to resync the like
 * icon. onClick sends taps to liking (doLike), collecting (doCollection), posting a reply
 * (submits, then loadData(BookCommentModel)) and navigation. HTTP callbacks change the shared
 * state: list, pageIndex, smileNum and isAlreadyLike.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.adapter.ReplyAdapter;
import com.f.xbnlkjdxcbs.entities.ReplyEntity;
import com.f.xbnlkjdxcbs.fragment.CommentFragment;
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

public class CommentDetailActivity extends ActivityBase implements View.OnClickListener, CommentFragment.AddCommentDelegate {

    /**
     * Footer under the reply list that shows load-more progress and errors; it is hidden at first
     * and only made visible when initData finds the reply count is "0".
     */
    private LoadMoreDefaultFooterView footerView;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private CircleImageView ivhead;
    private TextView reviewers;
    private TextView comment2;
    private RatingBar cratingBar;
    private TextView time;
    private TextView desc;
    private TextView title;
    private TextView commentnum;
    private TextView praisenum;
    private ListView lv;
    private ImageView bookcover;
    private TextView bookname;
    private TextView bookauthor;
    private TextView source;
    private PtrFrameLayout mPtrFrameLayout;
    /**
     * One-based page number sent as pageIndex. Refresh resets it to 1, load-more increments it
     * before the request, and a failed load-more decrements it again so a retry asks for the same
     * page.
     */
    private int pageIndex = 1;
    /**
     * Backing list shared with repAdapter. Flags 0 and 1 replace its contents, flag 2 appends to
     * it, and a newly posted reply is inserted at index 0; each change is followed by
     * notifyDataSetChanged.
     */
    private List<BookCommentModel> list = new ArrayList<>(0);
    private TextView comorliketext;
    private ReplyAdapter repAdapter;
    /**
     * Comment being displayed, read from the intent in onCreate; its comment id is the id for like
     * checks and toggles and the parentId for reply queries and new replies.
     */
    private BookCommentModel comment;
    private TextView point;
    private Button collection;
    private TextView tv_comment;
    private EditText et_content;
    /**
     * Reply entity that only gets the current user's avatar in initData.
     */
    private ReplyEntity rp;
    private RelativeLayout bookd;
    /**
     * Whether the current user has liked this comment; setDrawableLeft picks the selected or plain
     * praise icon from it. isLike sets it to true when the server answers code "1", and doLike
     * flips it on each toggle.
     */
    private boolean isAlreadyLike = false;
    /**
     * Local like count, seeded from the comment's like number in initData. doLike adds or removes
     * one from it and never lets it go below zero; isLike only re-displays it.
     */
    private int smileNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_detailfragment);
        // Must be read before initUI and initData, since initData dereferences comment without a
        // null check.
        comment = (BookCommentModel) getIntent().getSerializableExtra("commententity");
        // View lookup has to come first; initData fills these views and binds the adapter to lv.
        initUI();
        initData();
    }

    /**
     * Fills the header from comment, binds the adapter and starts the first reply fetch. The
     * author label prefers the nickname, unless it is empty or a single space. Otherwise it uses a
     * login name. Any shown name longer than five characters is cut to five plus "...", so
     * "readerbob" becomes "reade...".
     */
    private void initData() {
        Glide.with(getApplication()).load(Util.getImgUrl(comment.getPicture())).error(R.mipmap.avatar).crossFade().into(ivhead);

        if (!TextUtils.isEmpty(comment.getNickName()) && !comment.getNickName().equals(" ")) {

            if (comment.getNickName().length() > 5) {
                reviewers.setText(comment.getNickName().substring(0, 5) + "...");
            } else {
                reviewers.setText(comment.getNickName());
            }

        } else if (!TextUtils.isEmpty(UserManager.currentUserInfo.getUserAccount())) {

            String name = UserManager.currentUserInfo.getUserAccount();
            String originName = comment.getLoginName();

            if (name.equals(comment.getLoginName())) {
                if (UserManager.currentUserInfo.getUserAccount().length() > 5) {
                    reviewers.setText(name.substring(0, 5) + "...");
                } else {
                    reviewers.setText(name);
                }
            } else {
                if (originName.length() > 5) {
                    reviewers.setText(originName.substring(0, 5) + "...");
                } else {
                    reviewers.setText(originName);
                }
            }

        } else {

            if (comment.getLoginName().length() > 5) {
                reviewers.setText(comment.getLoginName().substring(0, 5) + "...");
            } else {
                reviewers.setText(comment.getLoginName());
            }
        }
        time.setText(comment.getCreateTime());
        title.setText(comment.getContent());
        // Type 2 marks a shared book: the description reads "shared a book" and the rating bar is
        // hidden. Every other type shows the rating bar with a blank description. The score text
        // is hidden in both cases.
        if (comment.getType() == 2) {
            desc.setText("分享了图书");
            cratingBar.setVisibility(View.GONE);
            point.setVisibility(View.GONE);
        } else {
            desc.setText(" ");
            point.setVisibility(View.GONE);
            cratingBar.setVisibility(View.VISIBLE);
            // The star value can arrive as the literal text "null" or "(null)"; both give a rating
            // of 0, as does an empty string. Any other text is parsed with Float.valueOf.
            if (comment.getStarNum().equals("null")) {
                cratingBar.setRating(0f);
            } else if (comment.getStarNum().equals("(null)")) {
                cratingBar.setRating(0f);
            } else {
                cratingBar.setRating(TextUtils.isEmpty(comment.getStarNum()) ? 0 : Float.valueOf(comment.getStarNum()));
            }

        }

        // The score uses the same "null"/"(null)"/empty rules as the rating bar, but on a
        // ten-point scale.
        if (comment.getStarNum().equals("null")) {
            point.setText("0分");
        } else if (comment.getStarNum().equals("(null)")) {
            point.setText("0分");
        }else{
            LogUtil.w("initData: -------" + (TextUtils.isEmpty(comment.getStarNum()) ? 0 : Float.valueOf(comment.getStarNum())) * 2);
            // Stars are doubled for the score, so "3.5" becomes 7.0 and is shown as "7.0分".
            point.setText(String.valueOf((TextUtils.isEmpty(comment.getStarNum()) ? 0 : Float.valueOf(comment.getStarNum())) * 2) + "分");
        }

        comment2.setText(comment.getContent());
        Glide.with(getApplication()).load(Util.getImgUrl(comment.getSmallPic())).error(R.mipmap.book_no_img).crossFade().into(bookcover);
        bookname.setText(comment.getProductName());
        bookauthor.setText(comment.getAuthor());
        source.setText("来自" + comment.getDeviceName());
        // Only a collect flag of "1" changes the button, to the collected label and the flag-0
        // icon; any other value leaves the layout's default look.
        if ("1".equals(comment.getIsCollect())) {
            collection.setText("已收藏");
            setCollection(collection, 0);
        }
        // Both reply-count labels and the like label wrap the server counts in parentheses, for
        // example "(12)".
        commentnum.setText("(" + comment.getReplyNum() + ")");
        praisenum.setText("(" + comment.getLikeNum() + ")");
        // Seeded here so later like toggles in doLike count up or down from the server's number.
        smileNum = comment.getLikeNum();
        comorliketext.setText("(" + comment.getReplyNum() + ")");
        list.clear();
        // The adapter is created once over the shared list; later loads change list in place
        // instead of replacing the adapter.
        repAdapter = new ReplyAdapter(this, list);
        lv.setAdapter(repAdapter);

        // With a reply count of "0" no query is sent here. The footer is shown and marked finished
        // with an empty result and no more pages.
        if (!"0".equals(comment.getReplyNum())) {
            loadData(0);
        } else {
            footerView.setVisibility(View.VISIBLE);
            loadMoreListViewContainer.loadMoreFinish(true, false);
        }
        rp = new ReplyEntity();
        rp.setAvatar(UserManager.currentUserInfo.getIconUrl());

        // Flag 0 replaces the list with page pageIndex (1 at this point) and, on success, checks
        // the like state through isLike.
        loadData(0);

    }

    /**
     * Looks up every view and sets up pull-to-refresh, the list header, the load-more footer and
     * the click listeners.
     */
    private void initUI() {
        findViewById(R.id.back).setOnClickListener(this);

        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.material_style_ptr_frame);
        // Material pull-to-refresh header using colors from the google_colors array, match_parent
        // width (-1), wrap_content height (-2), and 15dp top and 10dp bottom padding. It is
        // registered as both header view and UI handler so it animates while the user pulls.
        final MaterialHeader header = new MaterialHeader(this);
        header.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        header.setPtrFrameLayout(mPtrFrameLayout);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh goes back to page 1 so the replaced list starts from the first page, not
                // from wherever load-more had reached.
                pageIndex = 1;
                loadData(1);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list is scrolled to its top. lv is assigned
                // further down in this method, but this callback only runs on a touch after initUI
                // has returned.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv, header);
            }
        });

        // 添加发送评论
        et_content = (EditText) findViewById(R.id.et_comment);

        tv_comment = (TextView) findViewById(R.id.tv_send);
        tv_comment.setOnClickListener(this);

        lv = (ListView) findViewById(R.id.comment_detaillist);
        lv.setFooterDividersEnabled(false);

        // Header layout holding the comment text, author, rating and book card. Once it is
        // attached to lv, the activity's findViewById calls below can find those views. It is
        // added before initData calls setAdapter.
        View vv = getLayoutInflater().inflate(R.layout.comment_detail_header, null);
        lv.addHeaderView(vv);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        // 创建默认的加载更多视图并设置加载更多事件处理器
        footerView = new LoadMoreDefaultFooterView(this);
        // Hidden until initData finds a reply count of "0" and shows it.
        footerView.setVisibility(View.GONE);
        loadMoreListViewContainer.setLoadMoreView(footerView);
        loadMoreListViewContainer.setLoadMoreUIHandler(footerView);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The page is advanced before the request; onFailure for flag 2 rolls it back.
                pageIndex++;
                loadData(2);
            }
        });

        ivhead = (CircleImageView) findViewById(R.id.headicon);
        ivhead.setOnClickListener(this);
        reviewers = (TextView) findViewById(R.id.reviewers);
        reviewers.setOnClickListener(this);

        point = (TextView) findViewById(R.id.tv_point);
        desc = (TextView) findViewById(R.id.review);
        time = (TextView) findViewById(R.id.time);
        title = (TextView) findViewById(R.id.comment1);
        comment2 = (TextView) findViewById(R.id.comment2);
        cratingBar = (RatingBar) findViewById(R.id.cratingBar);
        praisenum = (TextView) findViewById(R.id.praise_num);
        commentnum = (TextView) findViewById(R.id.commentnum);
        praisenum.setOnClickListener(this);
        bookcover = (ImageView) findViewById(R.id.combookcover);
        bookname = (TextView) findViewById(R.id.combookname);
        bookauthor = (TextView) findViewById(R.id.combookauthor);

        collection = (Button) findViewById(R.id.combookcollection);
        collection.setOnClickListener(this);
        source = (TextView) findViewById(R.id.source);
        comorliketext = (TextView) findViewById(R.id.desctext);
        bookd = (RelativeLayout) findViewById(R.id.bookdetail1);
        bookd.setOnClickListener(this);
    }


    /**
     * 得到是否点过赞的信息，根据此更改点赞状态
     */
    public void isLike() {
        // Asks the server whether the current user already likes this comment. It returns early,
        // without a request, when offline or when comment is null.
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }

        if (comment == null) {
            return;
        }

        String url = "http://press.example/portal/mobile-api/comment/isCommentLike.do" +
                "?loginName=" + UserManager.currentUserInfo.getUserAccount() + "&id=" + comment.getCommentId() + "&siteId=" + Urls.siteId +
                "&token=" + UserManager.currentUserInfo.getToken();

        // The token is stripped before the URL is logged.
        LogUtil.w("loadData: ==是否点赞==" + url.replace("&token=" + UserManager.currentUserInfo.getToken(), ""));

        HttpUtils http = new HttpUtils();
        // Cache expiry 0 makes every check reach the server, so a stale like state is never read
        // from cache.
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = (JSONObject) JsonParserUtil.check(responseInfo.result, getApplication());
                            String code = json.getString("code");
                            // Code "1" means liked: the flag is set and smileNum is re-displayed.
                            // Other codes leave isAlreadyLike as it was. The icon is refreshed in
                            // both cases, and any parse error is only printed.
                            if ("1".equals(code)) {
                                praisenum.setText("(" + String.valueOf(smileNum) + ")");
                                isAlreadyLike = true;
                            }

                            setDrawableLeft();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String message) {
                        Util.showToast(CommentDetailActivity.this,
                                "请求数据错误");
                    }
                });
    }

    /**
     * Fetches one page of replies to comment, up to 200 per page. flag picks how the result is
     * applied: 0 replaces the list, 1 replaces it and ends the refresh, and 2 appends and updates
     * the load-more state. flag is final so the callback can read it.
     */
    private void loadData(final int flag) {
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }

        if (comment == null) {
            return;
        }

        String url = "http://press.example/portal/mobile-api/"
                + "comment/queryCommentsByParentId.do" + "?parentId="
                + comment.getCommentId() + "&pageIndex=" + pageIndex
                + "&pageSize=200&token=" + UserManager.currentUserInfo.getToken()
                + "&siteId=" + Urls.siteId;

        LogUtil.w("loadData: ==查询评论==" + url.replace("&token=" + UserManager.currentUserInfo.getToken(), ""));

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        List<BookCommentModel> parserCommentMsg = JsonParserUtil
                                .parserCommentMsg(responseInfo.result, getApplication());
                        // Runs on every successful page, so the like icon is resynced after each
                        // load, refresh or load-more.
                        isLike();
                        switch (flag) {
                            case 0:
                                list.clear();
                                list.addAll(parserCommentMsg);
                                repAdapter.notifyDataSetChanged();
                                break;
                            case 1: // 刷新
                                list.clear();
                                list.addAll(parserCommentMsg);
                                // The footer is hidden after a refresh only when that refresh
                                // returned at least one reply.
                                if (parserCommentMsg.size() > 0) {
                                    footerView.setVisibility(View.GONE);
                                }
                                mPtrFrameLayout.refreshComplete();
                                repAdapter.notifyDataSetChanged();
                                break;
                            case 2: // 加载更多
                                if (parserCommentMsg.size() > 0) {
                                    list.addAll(parserCommentMsg);
                                    repAdapter.notifyDataSetChanged();
                                }
                                // A short page means the last one: 150 results gives
                                // loadMoreFinish(false, false), so no more loads. Exactly 200
                                // gives hasMore true, and the next scroll to the bottom requests
                                // pageIndex + 1.
                                if (parserCommentMsg.size() < 200) {
                                    loadMoreListViewContainer.loadMoreFinish(
                                            false, false);
                                } else {
                                    loadMoreListViewContainer.loadMoreFinish(
                                            false, true);
                                }

                                break;
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String message) {

                        // On failure a refresh only stops its spinner. A load-more also steps
                        // pageIndex back and shows a tappable error footer, and the first load
                        // (flag 0) only gets the toast below.
                        switch (flag) {
                            case 1: // 刷新
                                mPtrFrameLayout.refreshComplete();
                                break;
                            case 2: // 加载更多
                                pageIndex--;
                                loadMoreListViewContainer.loadMoreError(0,
                                        "加载失败，点击加载更多");
                                break;
                        }
                        Util.showToast(CommentDetailActivity.this,
                                "数据加载错误");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Routes taps from back, avatar, author name, book card, send, like count and collect
        // button to their actions.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.headicon:
            case R.id.reviewers:
                // Tapping your own avatar or name only shows a toast pointing to the personal
                // center, and the method returns. Anyone else's opens their activity page with the
                // login name and this comment.
                if (comment.getLoginName().equals(
                        UserManager.currentUserInfo.getUserAccount())) {
                    Util.showToast(this, "请到个人中心查看动态");
                    return;
                }
                Intent intent = new Intent(this, FrientDynamicActivity.class);
                intent.putExtra("loginName", comment.getLoginName());
                intent.putExtra("commententity", comment);
                startActivity(intent);
                break;
            case R.id.bookdetail1:
                Intent intent1 = new Intent(this, BookDetailManageActivity.class);
                // The book card opens the book detail screen keyed by the comment's pubId.
                intent1.putExtra("bookid", comment.getPubId());
                startActivity(intent1);
                break;
            case R.id.tv_send:
                submits();
                break;
            case R.id.praise_num:
                doLike();
                break;
            case R.id.combookcollection:
                doCollection(comment, collection);
                break;
        }
    }

    /**
     * 点赞或取消点赞
     */
    private void doLike() {
        // Toggles the like on the server. Login is checked before the network, and each failure
        // shows its own toast and returns. The progress dialog opens in onStart and is closed on
        // every success, parse-error and failure path.
        if (!UserManager.isLogin()) {
            Util.showToast(this, "暂未登录，无法点赞");
            return;
        }

        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }

        String url = "http://press.example/portal/mobile-api/bookFriendInfo/addOrCancelLike.do" +
                "?loginName=" + UserManager.currentUserInfo.getUserAccount() +
                "&id=" + comment.getCommentId() + "&siteId=" + Urls.siteId +
                "&token=" + UserManager.currentUserInfo.getToken();

        LogUtil.w("==点赞或取消点赞==" + url.replace("&token=" + UserManager.currentUserInfo.getToken(), ""));

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgress("提交中...");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = (JSONObject) JsonParser.checkError(responseInfo.result);
                            String msg = json != null ? json.getString("msg") : null;

                            String success = "点赞成功";
                            // The server answers with a message rather than a state. "点赞成功" (like
                            // succeeded) means the comment is now liked and the count goes up by
                            // one. Any other non-null message means it was unliked and the count
                            // goes down, floored at 0, so 0 stays 0. A null message changes
                            // nothing but the icon refresh.
                            if (success.equals(msg)) {
                                isAlreadyLike = true;
                                smileNum++;
                                praisenum.setText("(" + String.valueOf(smileNum) + ")");
                            } else if (msg != null) {
                                isAlreadyLike = false;
                                --smileNum;
                                if (smileNum < 0) smileNum = 0;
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
                    public void onFailure(HttpException error, String message) {
                        Util.showToast(CommentDetailActivity.this,
                                "请求数据错误");
                        closeProgress();
                    }
                });

    }

    /**
     * 设置点赞的图标
     */
    private void setDrawableLeft() {
        // Bounds are set to the drawable's minimum size because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, does not size the drawable itself. The padding is 4 pixels.
        praisenum.setCompoundDrawablePadding(4);
        Drawable drawable;
        if (isAlreadyLike) {
            drawable = this.getResources().getDrawable(R.mipmap.praise_left_sel);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            praisenum.setCompoundDrawables(drawable, null, null, null);
        } else {
            drawable = this.getResources().getDrawable(R.mipmap.praise_left);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            praisenum.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Toggles whether the book behind comment is collected. The network is checked before login
     * here, which is the reverse of doLike. The request sends the book's pubId and the login name,
     * with no token.
     */
    private void doCollection(BookCommentModel book, Button button) {
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }

        if (!UserManager.isLogin()) {
            Util.showToast(this, "暂未登录 无法收藏");
            return;
        }

        String url = "http://books.example/"
                + "collectbook.do?bookId=" + book.getPubId() +
                "&loginName=" + UserManager.currentUserInfo.getUserAccount();
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = (JSONObject) JsonParser.checkError(responseInfo.result);
                            if (json != null && json.has("msg")) {
                                String msg = json.getString("msg");
                                int checkCollect = Integer.parseInt(UserManager.currentUserInfo.getCollect());
                                // "收藏成功" (collected) sets the collected label, the flag-0 icon and
                                // a collect flag of "1". Any other message reverts to the
                                // uncollected state. The user's collect total, parsed from a
                                // string, goes up only when it is 0 or more and down only when
                                // above 0, so it never goes negative.
                                if ("收藏成功".equals(msg)) {
                                    button.setText("已收藏");
                                    setCollection(button, 0);
                                    book.setIsCollect("1");
                                    if (checkCollect >= 0) {
                                        UserManager.currentUserInfo.setCollect(String.valueOf(checkCollect + 1));
                                    }
                                } else {
                                    button.setText("收藏");
                                    setCollection(button, 1);
                                    book.setIsCollect("0");
                                    if (checkCollect > 0) {
                                        UserManager.currentUserInfo.setCollect(String.valueOf(checkCollect - 1));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String message) {
                        Util.showToast(CommentDetailActivity.this,
                                "请求数据错误");
                    }
                });
    }

    /**
     * Puts the collect icon on the left of the button. Flag 0 is the collected state; 1 and any
     * other value use the uncollected drawable.
     */
    private void setCollection(Button button, int flag) {
        Drawable drawable;
        Resources res = this.getResources();
        switch (flag) {
            case 0:
                drawable = res.getDrawable(R.drawable.collections);
                break;
            case 1:
                drawable = res.getDrawable(R.drawable.collection);
                break;
            default:
                drawable = res.getDrawable(R.drawable.collection);
                break;
        }
        // Explicit bounds are needed for setCompoundDrawables to draw the icon at all.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        button.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 提交评论
     */
    private void submits() {

        if (!UserManager.isLogin()) {
            Util.showToast(this, "暂未登录，无法评论");
            return;
        }

        if (TextUtils.isEmpty(et_content.getText())) {
            Util.showToast(this, "内容不能为空");
            return;
        }

        BookCommentModel reply = new BookCommentModel();
        LogUtil.w("submit: ============" + comment.getPubId());
        reply.setPubId(comment.getPubId());
        reply.setPicture(UserManager.currentUserInfo.getIconUrl());
        reply.setLoginName(UserManager.currentUserInfo.getUserAccount());
        // Creation time is formatted from the current clock, so the reply shown locally has a time
        // before the server assigns one.
        reply.setCreateTime(Util.timeFormatForS(new Date().getTime()));
        reply.setStarNum(comment.getStarNum());
        reply.setContent(et_content.getText().toString());
        reply.setDeviceName("android");
        reply.setColId(comment.getColId());
        reply.setCommentId(comment.getCommentId());

        loadData(reply);


    }

    /**
     * Builds the same reply as submits and posts it through loadData(BookCommentModel).
     */
    private void submit() {
        if (!UserManager.isLogin()) {
            Util.showToast(this, "暂未登录，无法评论");
            return;
        }

        if (TextUtils.isEmpty(et_content.getText())) {
            Util.showToast(this, "内容不能为空");
            return;
        }
        BookCommentModel reply = new BookCommentModel();
        reply.setPubId(comment.getPubId());
        LogUtil.w("submit: ============" + comment.getPubId());
        reply.setPicture(UserManager.currentUserInfo.getIconUrl());
        reply.setLoginName(UserManager.currentUserInfo.getUserAccount());
        reply.setCreateTime(Util.timeFormatForS(new Date().getTime()));
        reply.setStarNum(comment.getStarNum());
        reply.setContent(et_content.getText().toString());
        reply.setDeviceName("android");
        reply.setColId(comment.getColId());
        reply.setCommentId(comment.getCommentId());

        loadData(reply);

    }

    /**
     * Required by CommentFragment.AddCommentDelegate; this activity does nothing when it is
     * called.
     */
    @Override
    public void upData(BookCommentModel rp) {
    }

    /**
     * POSTs a reply as form fields. Content goes through Util.ChangeCode, type is always "1", and
     * parentId is the parent comment's id as text. reply is final because the success callback
     * inserts it into the list.
     */
    private void loadData(final BookCommentModel reply) {
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }

        if (reply == null) {
            return;
        }

        RequestParams params = new RequestParams();
        LogUtil.w("loadData: ==========" + reply.getPubId());
        params.addBodyParameter("pubId", reply.getPubId());
        params.addBodyParameter("loginName", reply.getLoginName());
        params.addBodyParameter("content", Util.ChangeCode(reply.getContent()));
        params.addBodyParameter("siteId", Urls.siteId);
        params.addBodyParameter("starNum", reply.getStarNum());
        params.addBodyParameter("deviceName", reply.getDeviceName());
        params.addBodyParameter("type", "1");
        params.addBodyParameter("colId", reply.getColId());
        params.addBodyParameter("parentId", reply.getCommentId() + "");
        params.addBodyParameter("token", UserManager.currentUserInfo.getToken());

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.POST,
                "http://press.example/portal/mobile-api/comment/addComment.do?",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgress("提交中");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // A non-null result from JsonParser.check counts as success: the input
                            // is cleared, the reply gets the user's nickname and goes to the top
                            // of the list.
                            JSONObject json = (JSONObject) JsonParser.check(responseInfo.result, getApplication());
                            if (json != null) {
                                Util.showToast(getApplication(), "评论成功");
                                et_content.setText("");
                                if (list != null) {
                                    reply.setNickName(UserManager.currentUserInfo.getUserNick());
                                    list.add(0, reply);
                                    // Both reply counters are set to the size of the loaded list,
                                    // not the server total. With 3 replies loaded, a new one shows
                                    // "(4)" even if the server had more.
                                    comorliketext.setText("(" + list.size() + ")");
                                    commentnum.setText("(" + list.size() + ")");
                                    repAdapter.notifyDataSetChanged();
                                }
                            }
                            closeProgress();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            closeProgress();
                            Util.showToast(CommentDetailActivity.this, "请求数据错误");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String message) {
                        Util.showToast(CommentDetailActivity.this, "请求数据错误");
                        closeProgress();
                    }
                });
    }
}
