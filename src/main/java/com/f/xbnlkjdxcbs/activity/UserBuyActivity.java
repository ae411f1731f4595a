/*
 * Shows the purchased-book list for the logged-in account, or for another account name when one is
 * stored. onCreate builds the views, then initData wires the adapter and makes the first request.
 * Every load goes through getBuyList, whose flag (0 first load, 1 pull-to-refresh, 2 footer
 * load-more) decides whether results replace or extend the shared list and which loading indicator
 * stopLoading or the callbacks close. pageIndex and isLoadSuc carry paging state between requests,
 * and footerHolder is remembered so the asynchronous callback can update the footer text.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.adapter.HaveBuyRecyclerAdapter;
import com.f.xbnlkjdxcbs.entities.HaveBuyModel;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.OtherUserManager;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：我的-已购列表
 */
public class UserBuyActivity  extends ActivityBase implements View.OnClickListener{

    private RecyclerView recyclerView;
    private ImageButton backButton;
    /**
     * Holds only the most recent request so onDestroy can cancel it; each getBuyList call
     * overwrites it.
     */
    private HttpHandler<String> mHandler;
    private HaveBuyRecyclerAdapter adapter;
    /**
     * Passed to the adapter at construction and afterwards only cleared or appended in place, each
     * change followed by notifyDataSetChanged.
     */
    private List<HaveBuyModel> list;
    private TextView tipView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 1-based page requested next; pull-to-refresh resets it to 1, and only a footer click after a
     * successful load advances it.
     */
    private int pageIndex = 1;
    /**
     * Set true when a non-empty response body arrives and false when there is no network or the
     * request fails. It gates the page increment, so a failed load-more retries the same page: if
     * page 2 fails, the next footer tap asks for page 2 again, not 3.
     */
    private boolean isLoadSuc;
    /**
     * Footer row captured on a load-more click; the flag-2 paths of stopLoading and onFailure
     * write to it, so it must be set before getBuyList(2) runs.
     */
    private HaveBuyRecyclerAdapter.ViewHolder footerHolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_buy);
        initUI();
        initData();
    }

    /**
     * Only finds views and installs listeners; initData must follow because the adapter is
     * attached there.
     */
    private void initUI() {
        this.recyclerView = (RecyclerView) findViewById(R.id.buylist);
        this.backButton = (ImageButton) findViewById(R.id.have_buy_back);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.tipView = (TextView) findViewById(R.id.nodatatip);
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging from the first page, and flag 1 makes the result replace
                // the list and stop the swipe spinner rather than a progress dialog.
                pageIndex = 1;
                getBuyList(1);
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherUserManager.clearinfo(getApplication());
                onBackPressed();
            }
        });

    }

    private void initData() {
        this.list = new ArrayList<HaveBuyModel>();
        adapter = new HaveBuyRecyclerAdapter(this, list);
        adapter.setOnClickListener(new HaveBuyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(HaveBuyRecyclerAdapter.ViewHolder holder, int pos) {
                // viewType 2 rows open book detail, using pos directly as an index into list, so
                // adapter positions for these rows must match list indices; viewType 3 is the
                // footer acting as a load-more trigger.
                if (holder.viewType == 2) {
                    final String bookId = list.get(pos).getBookId();
                    // Rows without a book id do nothing.
                    if (TextUtils.isEmpty(bookId)) {
                        return;
                    }
                    Intent intent = new Intent(UserBuyActivity.this.getApplication(), BookDetailActivity.class);
                    intent.putExtra("fgname", "BookdetailFragment");
                    intent.putExtra("bookid", bookId);
                    UserBuyActivity.this.startActivity(intent);
                } else if (holder.viewType == 3) {
                    holder.refreshFooterText("加载中...");
                    footerHolder = holder;
                    // Advances only if the previous load succeeded; otherwise the same page is
                    // requested again.
                    if (isLoadSuc) {
                        pageIndex++;
                    }
                    getBuyList(2);
                }
            }
        });
        // The per-row button opens the same book detail screen as tapping a viewType 2 row.
        adapter.buttonSetOnclick(new HaveBuyRecyclerAdapter.ButtonInterface() {
            @Override
            public void onclick(View view, int pos) {
                final String bookId = list.get(pos).getBookId();
                if (TextUtils.isEmpty(bookId)) {
                    return;
                }
                Intent intent = new Intent(UserBuyActivity.this.getApplication(), BookDetailActivity.class);
                intent.putExtra("fgname", "BookdetailFragment");
                intent.putExtra("bookid", bookId);
                UserBuyActivity.this.startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        // Flag 0 makes the first load show a progress dialog.
        getBuyList(0);

    }

    @Override
    public void onClick(View view) {

    }



    /**
     * Flag selects the presentation: 0 shows and closes a progress dialog, 1 ends the swipe
     * spinner, and 2 updates footerHolder. Flags 0 and 1 replace the list; flag 2 appends to it.
     */
    private void getBuyList(final int flag) {
        // Each early exit still calls stopLoading so the indicator for this flag is closed; only
        // the network check also marks the load as failed.
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, getResources().getString(R.string.no_net));
            isLoadSuc = false;
            stopLoading(flag);
            return;
        }
        if (!UserManager.isLogin()) {
            Util.showToast(this, getResources().getString(R.string.no_login_no_list));
            stopLoading(flag);
            return;
        }

        // pageSize is fixed at 200, and the account name comes from getBookOwerName, so the list
        // may belong to a stored other user rather than the logged-in one.
        String url = "http://ebookpress.example/portal/mobile-api/mobileMember/getBuyEbook.do?loginName=" + getBookOwerName() + "&pageIndex=" + this.pageIndex + "&pageSize=200" + "&siteId=" + Urls.siteId;
        LogUtil.w("===已购列表===" + url);
        // the token is appended after logging so it never reaches the log
        url = url + "&token=" + UserManager.currentUserInfo.getToken();
        HttpUtils utils = new HttpUtils();
        // Zero cache expiry keeps xUtils from answering this GET from its HTTP cache, so refresh
        // and paging reach the server each time.
        utils.configCurrentHttpCacheExpiry(0);
        this.mHandler = utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // Only the initial load shows a dialog; refresh and load-more already have their
                // own indicators.
                if (flag == 0) {
                    UserBuyActivity.this.showProgress("加载中...");
                }

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    // Set before parsing, so a non-empty body that fails to parse still counts as
                    // a success for paging.
                    UserBuyActivity.this.isLoadSuc = true;
                    List<HaveBuyModel> listValue = JsonParserUtil.parseHaveBuyList(responseInfo.result, UserBuyActivity.this);
                    if (listValue != null) {
                        int size = 0;
                        switch (flag) {
                            case 0:
                                // Initial load and refresh replace the whole list; an empty result
                                // shows the no-data tip instead of rows.
                                UserBuyActivity.this.list.clear();
                                size = listValue.size();
                                if (size == 0) {
                                    UserBuyActivity.this.tipView.setText("暂无数据");
                                    UserBuyActivity.this.tipView.setVisibility(View.VISIBLE);
                                } else {
                                    UserBuyActivity.this.tipView.setVisibility(View.GONE);
                                    UserBuyActivity.this.list.addAll(listValue);
                                }
                                UserBuyActivity.this.closeProgress();
                                UserBuyActivity.this.adapter.notifyDataSetChanged();
                                break;
                            case 1:
                                UserBuyActivity.this.list.clear();
                                size = listValue.size();
                                if (size == 0) {
                                    UserBuyActivity.this.tipView.setText("暂无数据");
                                    UserBuyActivity.this.tipView.setVisibility(View.VISIBLE);
                                } else {
                                    UserBuyActivity.this.tipView.setVisibility(View.GONE);
                                    UserBuyActivity.this.list.addAll(listValue);
                                }
                                UserBuyActivity.this.swipeRefreshLayout.setRefreshing(false);
                                UserBuyActivity.this.adapter.notifyDataSetChanged();
                                break;
                            case 2:
                                // Load-more appends. An empty page leaves the list as is and tells
                                // the footer there is no more data; isLoadSuc stays true, so
                                // another tap asks for the following page.
                                size = listValue.size();
                                if (size != 0) {
                                    UserBuyActivity.this.list.addAll(listValue);
                                    UserBuyActivity.this.adapter.notifyDataSetChanged();
                                } else {
                                    UserBuyActivity.this.footerHolder.refreshFooterText("没有更多数据");
                                }
                                break;
                        }
                    } else {
                        // A null parse result or an empty body ends the indicator; for flag 2 that
                        // shows the load-more error text.
                        UserBuyActivity.this.stopLoading(flag);
                    }

                } else {
                    UserBuyActivity.this.stopLoading(flag);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Marks the load failed so the next footer tap retries the current page, closes
                // this flag's own indicator, and then shows a data-error toast in every case.
                UserBuyActivity.this.isLoadSuc = false;
                switch (flag) {
                    case 0:
                        UserBuyActivity.this.closeProgress();
                        break;
                    case 1:
                        UserBuyActivity.this.swipeRefreshLayout.setRefreshing(false);
                        break;
                    case 2:
                        String loadError = getResources().getString(R.string.loadmore_error);
                        UserBuyActivity.this.footerHolder.refreshFooterText(loadError);
                        break;
                }
                Util.showToast(UserBuyActivity.this, getResources().getString(R.string.data_error));
            }
        });

    }

    /**
     * Closes whichever indicator the given flag opened; flag 2 needs footerHolder, which only a
     * footer click sets.
     */
    private void stopLoading(int flag) {
        if (flag == 0) {
            closeProgress();
        } else if (flag == 1) {
            swipeRefreshLayout.setRefreshing(false);
        } else if (flag == 2) {
            footerHolder.refreshFooterText(getResources().getString(R.string.loadmore_error));
        }
    }

    /**
     * Prefers a non-empty name from OtherUserManager and otherwise uses the current user's
     * account; with no stored other name, the logged-in account is used.
     */
    private String getBookOwerName() {
        String otherLoginName = OtherUserManager.getOtherUserName(this);
        return !TextUtils.isEmpty(otherLoginName) ? otherLoginName : UserManager.currentUserInfo.getUserAccount();
    }

    @Override
    protected void onDestroy() {
        // Cancels the latest request, if it is still running, before the activity goes away.
        if (mHandler!=null&&!mHandler.isCancelled()){
            mHandler.cancel();
        }
        super.onDestroy();
    }
}
