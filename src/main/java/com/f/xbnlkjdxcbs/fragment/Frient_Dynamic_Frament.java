/*
 * Shows another user's profile header above a paged list of their comments, with pull-to-refresh,
 * load-more and a button to follow or unfollow that user. onAttach reads the target user's login
 * name from the host intent, onCreateView builds the views and binds the adapter, and every
 * onResume calls lazyLoad to fetch page 1. loadData's flag (0 first load, 1 refresh, 2 load more)
 * decides how a response is merged into the shared list and which loading widget is finished.
 * pageIndex is the shared page cursor: load-more advances it and rolls it back when a request
 * cannot run or fails. Every successful page response also redraws the header through
 * parserOtherInfo.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.adapter.Person_Dynamic_Adapter;
import com.f.xbnlkjdxcbs.entities.OtherUserInfoNew;
import com.f.xbnlkjdxcbs.fragment.base.LazyLoadFragmentBase;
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

public class Frient_Dynamic_Frament extends LazyLoadFragmentBase {
    private boolean isPrepared;
    private View rootView;
    private KindsFragmentActivity kf;
    private LinearLayout fans_layout, concern_layout;
    private ImageButton registerback;
    private ListView ucflist;
    private TextView guanzhu;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private PtrFrameLayout mPtrFrameLayout;
    /**
     * Holds the latest request, either a page load or a follow toggle, so onDestroyView can cancel
     * it; each new request replaces the reference.
     */
    private HttpHandler<String> handler;
    private Person_Dynamic_Adapter bookCAdapter;
    /**
     * 1-based page number sent with list requests; set to 1 by lazyLoad and refresh, incremented
     * before a load-more request.
     */
    private int pageIndex = 1;
    private View headerview;
    private CircleImageView iv_avatar;
    private TextView tv_nick, fansnum, concernnum;
    /**
     * The same list instance is handed to the adapter in initData; the code mutates it in place
     * and then calls notifyDataSetChanged instead of assigning a new list.
     */
    private List<BookCommentModel> list = new ArrayList<BookCommentModel>();
    private String loginName;
    /**
     * Latest parsed profile response, replaced by parserOtherInfo on each successful list request
     * and read both for the header and for that page's comments.
     */
    private OtherUserInfoNew oui = new OtherUserInfoNew();
    private TextView tip;// 无数据提示
    private TextView tvTitle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a KindsFragmentActivity, otherwise this cast throws ClassCastException.
        kf = (KindsFragmentActivity) activity;
        // Target user's name; it is sent as friendName in list requests and as mainUser when
        // following, and passed on under the key "loginname" to the fans and following screens.
        loginName = getActivity().getIntent().getStringExtra("loginName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_frient_dynamic, container,
                false);
        // Inflated with no parent because it is attached to the list later through addHeaderView.
        headerview = inflater
                .inflate(R.layout.person_dynamic_headview, null);
        // initView must run before initData, which sets the adapter on the ucflist found here.
        initView();
        isPrepared = false;
        initData();
        return rootView;
    }

    public void initView() {
        StatusBarUtil.setColor(getActivity(),
                getResources().getColor(R.color.person_red), 0);
        iv_avatar = (CircleImageView) headerview.findViewById(R.id.iv_avatar);
        tv_nick = (TextView) headerview.findViewById(R.id.tv_nick);
        fansnum = (TextView) headerview.findViewById(R.id.fansnum);
        concernnum = (TextView) headerview.findViewById(R.id.concernnum);
        fans_layout = (LinearLayout) headerview.findViewById(R.id.fans_layout);
        concern_layout = (LinearLayout) headerview
                .findViewById(R.id.concern_layout);

        // The fans and following panels each open a new KindsFragmentActivity that picks its
        // fragment by "fgname" and is told it shows another user; when not logged in they only
        // show a toast.
        fans_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.isLogin()) {
                    Intent intent = new Intent(getActivity(),
                            KindsFragmentActivity.class);
                    intent.putExtra("fgname", "UserFansFragment");
                    intent.putExtra("is_other", true);
                    intent.putExtra("loginname", loginName);
                    startActivity(intent);
                } else {
                    Util.showToast(getActivity(), "您未登录，请先登录！");
                }
            }
        });
        concern_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.isLogin()) {
                    Intent intent = new Intent(getActivity(),
                            KindsFragmentActivity.class);
                    intent.putExtra("fgname", "UserFoucusFragment");
                    intent.putExtra("is_other", true);
                    intent.putExtra("loginname", loginName);
                    startActivity(intent);
                } else {
                    Util.showToast(getActivity(), "您未登录，请先登录！");
                }
            }
        });

        tvTitle = (TextView) rootView.findViewById(R.id.friend_title);
        guanzhu = (TextView) rootView.findViewById(R.id.guanzhu);
        guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFoucus();
            }
        });
        registerback = (ImageButton) rootView.findViewById(R.id.registerback);
        registerback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        ucflist = (ListView) rootView.findViewById(R.id.ucflist);
        // Added before initData sets the adapter, which older Android versions require for header
        // views; passing false for isSelectable keeps the header from acting as a clickable list
        // item.
        ucflist.addHeaderView(headerview, null, false);
        mPtrFrameLayout = (PtrFrameLayout) rootView
                .findViewById(R.id.material_style_ptr_frame);

        MaterialHeader header = new MaterialHeader(getActivity());
        header.setColorSchemeColors(getResources().getIntArray(
                R.array.google_colors));

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0,
                PtrLocalDisplay.dp2px(10));
        header.setPtrFrameLayout(mPtrFrameLayout);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        // A refresh reloads page 1 with flag 1. The pull gesture is only allowed when ucflist
        // itself cannot scroll further up.
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageIndex = 1;
                loadData(1);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        ucflist, header);
            }
        });
        tip = (TextView) rootView.findViewById(R.id.nodatatip);
        loadMoreListViewContainer = (LoadMoreListViewContainer) rootView
                .findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        loadMoreListViewContainer
                .setLoadMoreHandler(new LoadMoreHandler() {
                    @Override
                    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                        // The cursor moves before the request; loadData decrements it again if the
                        // request cannot run or fails, so the next attempt retries the same page.
                        pageIndex++;
                        loadData(2);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1 with flag 0, replacing the list contents and showing the
        // progress dialog.
        this.lazyLoad();
    }

    @Override
    public void onDestroyView() {
        // Cancelling the pending request stops its callbacks from updating views that are being
        // torn down.
        if (handler != null) {
            handler.cancel();
        }
        super.onDestroyView();
    }

    @Override
    protected void lazyLoad() {
        pageIndex = 1;
        loadData(0);
    }

    public void initData() {
        bookCAdapter = new Person_Dynamic_Adapter(getActivity(), list, false);

        ucflist.setAdapter(bookCAdapter);

    }

    /**
     * flag: 0 首次加载, 1 下拉刷新, 2 加载更多
     */
    private void loadData(final int flag) {
        // Without a network each flag unwinds its own UI state: a refresh stops its spinner, and a
        // load-more undoes its increment (for example 3 back to 2) and shows a retry footer. A
        // first load only shows the toast.
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            if (flag == 1) {
                mPtrFrameLayout.refreshComplete();
            } else if (flag == 2) {
                pageIndex--;
                loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
            }
            return;
        }
        // Requests the page for the current account and the target user, using a fixed page size
        // of 200.
        String url = "http://press.example/portal/mobile-api/bookFriendInfo/getMyAndFriendInfo.do?loginName="
                + UserManager.currentUserInfo.getUserAccount()
                + "&friendName=" + loginName + "&pageIndex=" + pageIndex
                + "&pageSize=200&siteId=" + Urls.siteId;
        // Logged before the token is appended, so the token does not reach the log.
        LogUtil.w("==好友动态===" + url);
        url = url + "&token=" + UserManager.currentUserInfo.getToken();
        HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of 0 makes every request go to the network instead of returning a cached
        // response.
        httpUtils.configCurrentHttpCacheExpiry(0);
        handler = httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only the first load shows a dialog; refresh and load-more have their own
                        // indicators.
                        if (flag == 0) {
                            showProgress("加载中...");
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Parsing runs for every flag and redraws the header before the list is
                        // merged.
                        parserOtherInfo(responseInfo.result);
                        switch (flag) {
                            case 0:
                                // First load and refresh replace the whole list; a null or empty
                                // comment list shows the no-data tip instead.
                                list.clear();
                                if (oui.getComments() != null
                                        && oui.getComments().size() > 0) {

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
                                if (oui.getComments() != null
                                        && oui.getComments().size() > 0) {
                                    tip.setVisibility(View.GONE);
                                    list.addAll(oui.getComments());
                                } else {
                                    tip.setText("暂无数据");
                                    tip.setVisibility(View.VISIBLE);
                                }
                                // After a refresh the load-more footer is hidden, since the list
                                // starts again from page 1.
                                if (loadMoreListViewContainer.getFooterView() != null) {
                                    loadMoreListViewContainer.getFooterView()
                                            .setVisibility(View.GONE);
                                }
                                mPtrFrameLayout.refreshComplete();
                                bookCAdapter.notifyDataSetChanged();
                                break;
                            case 2:
                                // Load-more appends the new page to what is already shown.
                                if (oui.getComments() != null
                                        && oui.getComments().size() > 0) {
                                    list.addAll(oui.getComments());
                                    bookCAdapter.notifyDataSetChanged();
                                }
                                // A page with fewer than 200 items is treated as the last one: 150
                                // items calls loadMoreFinish with hasMore false, while exactly 200
                                // keeps hasMore true so another page can be requested.
                                if (oui.getComments() == null
                                        || oui.getComments().size() < 200) {
                                    loadMoreListViewContainer.loadMoreFinish(
                                            false, false);
                                } else {
                                    loadMoreListViewContainer.loadMoreFinish(
                                            false, true);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Failure handling matches the no-network path for each flag, and every
                        // flag also shows an error toast.
                        switch (flag) {
                            case 0:
                                closeProgress();
                                break;
                            case 1:
                                mPtrFrameLayout.refreshComplete();
                                break;
                            case 2:
                                pageIndex--;
                                loadMoreListViewContainer.loadMoreError(0,
                                        "加载失败，点击加载更多");
                                break;
                            default:
                                break;
                        }
                        Util.showToast(getActivity(), "数据加载错误");
                    }
                });
    }

    /**
     * Replaces oui with the parsed response and redraws the header straight away.
     */
    protected void parserOtherInfo(String result) {
        oui = JsonParserUtil.parserOtherUserInfo(result, getActivity());
        setCurrentUserData();

    }

    private void setCurrentUserData() {
        // Loads the avatar with a cross-fade and falls back to the default avatar image if loading
        // fails.
        Glide.with(getActivity()).load(Util.getImgUrl(oui.getAvatar())).crossFade()
                .error(R.mipmap.avatar).into(iv_avatar);
        // The nickname is preferred; when it is empty the user name passed through Util.changeNick
        // is shown.
        if (!TextUtils.isEmpty(oui.getUserNick())) {
            tv_nick.setText(oui.getUserNick());
        } else {
            tv_nick.setText(Util.changeNick(oui.getUserName()));
        }
        fansnum.setText(oui.getFans());
        concernnum.setText(oui.getAttention());
        // Follow state sets both the button text and the page title, which switches between friend
        // and stranger wording.
        if (oui.isAttention()) {
            guanzhu.setText("已关注");
            tvTitle.setText("好友动态");
        } else {
            guanzhu.setText("关注");
            tvTitle.setText("陌生人动态");
        }

    }

    /**
     * 关注或取消关注该用户
     */
    private void toggleFoucus() {
        // The request does not send a desired state, so the server decides whether this is a
        // follow or an unfollow; the network and login checks come first because the URL needs the
        // current account and token.
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        if (!UserManager.isLogin()) {
            Util.showToast(getActivity(), "暂未登录 无法关注");
            return;
        }
        // clickUser is the current account and mainUser is the user being viewed.
        String url = "http://press.example/portal/mobile-api/bookFriendInfo/attendFriend.do?clickUser="
                + UserManager.currentUserInfo.getUserAccount()
                + "&mainUser=" + loginName + "&siteId=" + Urls.siteId;
        LogUtil.w("==其他用户关注和取消关注==" + url);
        url = url + "&token=" + UserManager.currentUserInfo.getToken();
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        handler = httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String msg = null;
                            JSONObject jsonObject = (JSONObject) JsonParserUtil
                                    .checkError(responseInfo.result,
                                            getActivity());
                            // msg stays null unless the checked response object has a "msg" field;
                            // when present it is shown to the user as is.
                            if (jsonObject != null && jsonObject.has("msg")) {
                                msg = jsonObject.getString("msg");
                                Util.showToast(getActivity(), msg);
                            }
                            // The current user's following count is stored as a string, so it is
                            // parsed here and written back after being changed by one.
                            int sub = Integer
                                    .parseInt(UserManager.currentUserInfo
                                            .getAttention());
                            // Only the exact follow-success message counts as now following: the
                            // count goes up by one, for example "5" to "6". Any other non-null
                            // message is treated as an unfollow and lowers the count by one, and a
                            // null msg changes nothing.
                            if ("关注成功".equals(msg)) {
                                guanzhu.setText("已关注"); // 已关注
                                UserManager.currentUserInfo.setAttention(String
                                        .valueOf(sub = sub + 1));
                                tvTitle.setText("好友动态");
                            } else if (msg != null) {
                                guanzhu.setText("关注");
                                tvTitle.setText("陌生人动态");
                                UserManager.currentUserInfo.setAttention(String
                                        .valueOf(sub = sub - 1));
                            }

                        } catch (JSONException e) {
                            // A JSON error is only printed, so the button, title and count stay as
                            // they were.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Util.showToast(getActivity(), "请求数据错误");
                    }
                });
    }
}
