/*
 * Shows another user's profile header (avatar, nickname, fan and following counts, follow state)
 * above a pull-to-refresh, load-more list of that user's dynamic entries, keyed by the "loginName"
 * intent extra. onCreate builds the views and binds the adapter to the shared list, and onResume
 * then fetches page 1 each time the screen returns. loadData handles all three load paths through
 * one flag. Each successful response is parsed into oui, which refreshes the header and supplies
 * the rows merged into list. The follow button calls a separate endpoint, then updates the button,
 * the title and the signed-in user's stored following count from the reply message.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.adapter.Person_Dynamic_Adapter;
import com.f.xbnlkjdxcbs.entities.OtherUserInfoNew;
import com.f.xbnlkjdxcbs.model.BookCommentModel;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.CircleImageView;
import com.jaeger.library.StatusBarUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
好友动态
 */
public class FrientDynamicActivity extends ActivityBase implements View.OnClickListener{

    private ImageButton registerback;
    private ListView ucflist;
    private CircleImageView iv_avatar;
    private TextView tv_nick, fansnum, concernnum,guanzhu,tvTitle;
    /**
     * Holds whichever request was started last, either a page load or a follow toggle; onDestroy
     * cancels only that one.
     */
    private HttpHandler<String> handler;
    private String loginName;
    /**
     * Latest parsed response, replaced on every successful load, so the header always reflects the
     * most recent page fetched.
     */
    private OtherUserInfoNew oui;
    private LinearLayout fans_layout, concern_layout;
    private boolean isPrepared;

    private Person_Dynamic_Adapter bookCAdapter;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer  loadMoreListViewContainer;
    /**
     * 1-based page number sent to the server; it is incremented before a load-more request and
     * stepped back when that request cannot run or fails, so a retry asks for the same page.
     */
    private int pageIndex = 1;//当前页
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged rather than replaced, because the adapter keeps this reference.
     */
    private List<BookCommentModel> list = new ArrayList<>();
    /**
     * Empty-state label, shown with a no-data text when a first load or refresh returns no
     * entries.
     */
    private TextView tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frient_dynamic);

        // User whose dynamics are shown; sent as friendName when loading and as mainUser when
        // following, and passed on to the fans and following screens.
        loginName = getIntent().getStringExtra("loginName");

        initView();

        isPrepared = false;

        // Runs after initView because it needs ucflist, so the header view is added before the
        // adapter is set, which older ListView versions require.
        initData();
    }

    public void initView() {
        StatusBarUtil.setColor(this,getResources().getColor(R.color.status_bar_color),0);

        ucflist = (ListView) findViewById(R.id.ucflist);

        View heard = getLayoutInflater().inflate(R.layout.person_dynamic_headview, null);
        // The header is not selectable and carries no data, so it shifts list rows down by one
        // position without being an entry of list.
        ucflist.addHeaderView(heard,null,false);

        iv_avatar = (CircleImageView) findViewById(R.id.iv_avatar);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        fansnum = (TextView) findViewById(R.id.fansnum);
        concernnum = (TextView) findViewById(R.id.concernnum);
        fans_layout = (LinearLayout) findViewById(R.id.fans_layout);
        concern_layout = (LinearLayout) findViewById(R.id.concern_layout);

        //点击粉丝列表
        fans_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists open for the viewed user through the "is_other" flag, but only when
                // someone is signed in.
                if (UserManager.isLogin()) {
                    Intent intent = new Intent(FrientDynamicActivity.this, UserFansActivity.class);
                    intent.putExtra("is_other", true);
                    intent.putExtra("loginname", loginName);
                    startActivity(intent);
                } else {
                    Util.showToast(FrientDynamicActivity.this, "您未登录，请先登录！");
                }

            }
        });
        //关注列表
        concern_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.isLogin()) {
                    Intent intent = new Intent(FrientDynamicActivity.this, UserFoucusActivity.class);
                    intent.putExtra("is_other", true);
                    intent.putExtra("loginname", loginName);
                    startActivity(intent);
                } else {
                    Util.showToast(FrientDynamicActivity.this, "您未登录，请先登录！");
                }

            }
        });


        tvTitle= (TextView) findViewById(R.id.friend_title);
        //直接关注，取消关注
        guanzhu=(TextView) findViewById(R.id.guanzhu);
        guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFoucus();
            }
        });

        registerback = (ImageButton) findViewById(R.id.registerback);
        registerback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //-------------------------------------下拉刷新
        mPtrFrameLayout= (PtrFrameLayout) findViewById(R.id.material_style_ptr_frame);
        MaterialHeader header = new MaterialHeader(this);
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width header sized to its own
        // content.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        header.setPtrFrameLayout(mPtrFrameLayout);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when ucflist itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, ucflist, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts from page 1 and uses flag 1, which replaces list rather than
                // appending to it.
                pageIndex =1;
                loadData(1);
            }
        });

        //----------------------------------------加载更多
        tip= (TextView) findViewById(R.id.nodatatip);
        loadMoreListViewContainer= (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Advances first so loadData requests the next page: with page 1 shown, page 2 is
                // requested, and on failure pageIndex returns to 1.
                pageIndex ++;
                loadData(2);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads page 1 with flag 0, which shows the progress dialog
        // and discards any pages loaded by scrolling.
        pageIndex =1;
                loadData(0);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.cancel();
        }
        super.onDestroy();
    }

    public void initData() {
        bookCAdapter = new Person_Dynamic_Adapter(this, list, false);
        ucflist.setAdapter(bookCAdapter);
    }

    /**
     * 加载数据
     *
     * @param flag 0 首次加载，1 下拉刷新，2 加载更多
     */
    private void loadData(final int flag) {
        // Without a network nothing is sent; the pull or load-more UI is released and, for flag 2,
        // the page number is rolled back because no page was fetched.
        if (!Util.isNetworkAvailable(FrientDynamicActivity.this)) {
            Util.showToast(FrientDynamicActivity.this, "网络不可用");
            if (flag == 1) {
                mPtrFrameLayout.refreshComplete();
            } else if (flag == 2) {
                pageIndex--;
                loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
            }
            return;
        }
        // Page size is fixed at 200, and the same number decides below whether more pages may
        // exist; the account and token come from UserManager.currentUserInfo.
        String url = "http://publisher.example/portal/mobile-api/bookFriendInfo/getMyAndFriendInfo.do?"
                + "loginName=" + UserManager.currentUserInfo.getUserAccount()
                + "&friendName=" + loginName + "&pageIndex=" + pageIndex +
                "&pageSize=" + 200 + "&siteId=" + Urls.siteId+
                "&token=" + UserManager.currentUserInfo.getToken();
        // Logs only the part before the last "&token=", keeping the token out of the log.
        LogUtil.w("==好友动态===" + url.substring(0, url.lastIndexOf("&token=")));
        HttpUtils httpUtils = new HttpUtils();
        // Sets this request's cache expiry to 0, so a repeated GET URL is not answered from the
        // xUtils cache.
        httpUtils.configCurrentHttpCacheExpiry(0);
        handler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Only the initial load uses the progress dialog; refresh and load-more have their
                // own indicators.
                if (flag == 0) {
                    showProgress("加载中...");
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Parsing also updates the header, so header data is refreshed for every flag,
                // including load-more.
                parserOtherInfo(responseInfo.result);
                switch (flag) {
                    case 0:
                        // Flags 0 and 1 replace the whole list with the returned page; a null or
                        // empty comment list leaves it empty and shows the tip.
                        list.clear();
                        if (oui.getComments() != null && oui.getComments().size() > 0) {
                            tip.setVisibility(View.GONE);
                            list.addAll(oui.getComments());
                        } else {
                            tip.setText("暂无数据");
                            tip.setVisibility(View.VISIBLE);
                        }
                        closeProgress();
                        bookCAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        list.clear();
                        if (oui.getComments() != null && oui.getComments().size() > 0) {
                            tip.setVisibility(View.GONE);
                            list.addAll(oui.getComments());
                        } else {
                            tip.setText("暂无数据");
                            tip.setVisibility(View.VISIBLE);
                        }
                        // Hides the load-more footer after a refresh; it is not shown again here.
                        if(loadMoreListViewContainer.getFooterView()!=null) {
                            loadMoreListViewContainer.getFooterView().setVisibility(View.GONE);
                        }
                        mPtrFrameLayout.refreshComplete();
                        bookCAdapter.notifyDataSetChanged();

                        break;
                    case 2:
                        // Load-more only appends; the empty-state tip is left as it was.
                        if (oui.getComments() != null && oui.getComments().size() > 0) {
                            list.addAll(oui.getComments());
                            bookCAdapter.notifyDataSetChanged();
                        }
                        // More pages are assumed only when this page came back full: 200 entries
                        // means there may be a next page, while 150 means this was the last.
                        loadMoreListViewContainer.loadMoreFinish(false, oui.getComments() != null && oui.getComments().size() >= 200);


                        break;
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Each failure undoes the matching UI state, mirroring the no-network branch at
                // the top.
                switch (flag) {
                    case 0:
                        closeProgress();
                        break;
                    case 1:
                        mPtrFrameLayout.refreshComplete();
                        break;
                    case 2:
                        pageIndex--;
                        loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                        break;
                }
                Util.showToast(FrientDynamicActivity.this, "数据加载错误");

            }
        });
    }

    /**
     * 解析其他用户信息
     *
     * @param otherUserInfoString
     */
    protected void parserOtherInfo(String otherUserInfoString) {
        // oui is replaced here before setCurrentUserData reads it, so the two calls must run in
        // this order.
        oui = JsonParserUtil.parserOtherUserInfo(otherUserInfoString, this);

        setCurrentUserData();
    }

    /**
     * 设置用户信息
     */
    private void setCurrentUserData() {
        Glide.with(this).load(Util.getImgUrl(oui.getAvatar())).crossFade().error(R.mipmap.avatar).into(iv_avatar);
        // Falls back to the user name, passed through Util.changeNick, when no nickname is set.
        if (!TextUtils.isEmpty(oui.getUserNick())) {
            tv_nick.setText(oui.getUserNick());
        } else {
            tv_nick.setText(Util.changeNick(oui.getUserName()));
        }
        fansnum.setText(oui.getFans());
        concernnum.setText(oui.getAttention());
        //字段attention 标明你是否已关注了此人
        if (oui.isAttention()) {
            guanzhu.setText("已关注");
            tvTitle.setText("好友动态");
        } else {
            guanzhu.setText("关注");
            tvTitle.setText("陌生人动态");
        }

    }

    /**
     * 点击关注时进行的方法
     */
    private void toggleFoucus() {
        // One endpoint serves both follow and unfollow; the server's reply message tells which one
        // happened.
        if (Util.isNetworkAvailable(FrientDynamicActivity.this)) {
            if (UserManager.isLogin()) {
                String url = "http://publisher.example/portal/mobile-api/bookFriendInfo/attendFriend.do?" +
                        "clickUser=" + UserManager.currentUserInfo.getUserAccount() + "&mainUser=" +
                        loginName +"&siteId=" + Urls.siteId+
                "&token=" + UserManager.currentUserInfo.getToken();
                LogUtil.w("==其他用户关注和取消关注==" + url.substring(0, url.lastIndexOf("&token=")));
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.configCurrentHttpCacheExpiry(0);
                handler=httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            // checkError may return null, in which case no message is shown and
                            // nothing below changes.
                            JSONObject jsonObject = (JSONObject) JsonParserUtil.checkError(responseInfo.result, FrientDynamicActivity.this);
                            String msg = null;
                            if (jsonObject != null && jsonObject.has("msg")) {
                                msg = jsonObject.getString("msg");
                                Util.showToast(FrientDynamicActivity.this, msg);
                            }
                            // The signed-in user's following count is stored as a string; it is
                            // parsed here and written back one higher or lower.
                            int n=Integer.parseInt(UserManager.currentUserInfo.getAttention());
                            // Only the exact success text counts as a follow; any other non-null
                            // message is taken as an unfollow, so a count of 5 becomes 6 or 4. A
                            // null message leaves everything unchanged.
                            if ("关注成功".equals(msg)) {
                                guanzhu.setText("已关注");
                                UserManager.currentUserInfo.setAttention(String.valueOf(n+1));
                                tvTitle.setText("好友动态");
                            } else if (msg != null) {
                                guanzhu.setText("关注");
                                tvTitle.setText("陌生人动态");
                                UserManager.currentUserInfo.setAttention(String.valueOf(n-1));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Util.showToast(FrientDynamicActivity.this, "请求数据错误");
                    }
                });
            } else {
                Util.showToast(FrientDynamicActivity.this, "暂未登录 无法关注");
            }
        } else {
            Util.showToast(FrientDynamicActivity.this, "网络不可用");
        }
    }

}
