/*
 * Shows the getMyFriendInfo result (listType=2) for the logged-in account in a pull-to-refresh
 * ListView with load-more paging. onCreateView wires the views, and initData shows either a
 * not-logged-in tip or the list. lazyLoad, onResume and a CollectNumEvent from EventBus trigger
 * loads. All loads go through loadData, which sends nothing while logged out; its flag decides
 * whether the response replaces the list, replaces it and ends the refresh, or is appended.
 * pageIndex is shared by every path and rolled back when a load-more fails.
 */
package com.f.xbnlkjdxcbs.fragment.bgroup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.adapter.BookCommentAdapter;
import com.f.xbnlkjdxcbs.entities.CollectNumEvent;
import com.f.xbnlkjdxcbs.fragment.base.LazyLoadFragmentBase;
import com.f.xbnlkjdxcbs.model.BookCommentModel;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyFriendFragment extends LazyLoadFragmentBase {
    private boolean isPrepared;
    /**
     * Set only after a successful first load (flag 0); from then on lazyLoad starts no loads,
     * while onResume and the event handler still do.
     */
    private boolean mHasLoadedOnce;
    private View rootView;
    private BookCommentAdapter bookCAdapter;
    private PtrFrameLayout mPtrFrameLayout;
    private ListView lv;
    private TextView tip;
    /**
     * One-based page number sent to the server; each page asks for 200 items.
     */
    private int pageIndex = 1;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private HttpHandler<String> handler;
    /**
     * Handed to the adapter, so every change to it must be followed by notifyDataSetChanged.
     */
    private List<BookCommentModel> list = new ArrayList<BookCommentModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.myfriend_fragment, container, false);
        EventBus.getDefault().register(this);
        initUI();
        // Must be set before lazyLoad below, or the first load would be skipped.
        isPrepared = true;
        initData();
        lazyLoad();
        return rootView;
    }

    private void initData() {
        // When logged out, the list is hidden behind a tip and paging is reset. The adapter is
        // still attached below, so a later successful load can fill the list.
        if (!UserManager.isLogin()) {
            tip.setText("暂未登录");
            tip.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
            pageIndex = 1;
        } else {
            lv.setVisibility(View.VISIBLE);
            // The list is non-empty here only if an earlier load filled it in the same fragment
            // instance.
            if (list.size() != 0) {
                tip.setVisibility(View.GONE);
            }
        }
        bookCAdapter = new BookCommentAdapter(getActivity(), list, false);
        lv.setAdapter(bookCAdapter);
    }

    public void initUI() {
        lv = (ListView) rootView.findViewById(R.id.ucflist);
        lv.setFooterDividersEnabled(false);
        mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.material_style_ptr_frame);
        final MaterialHeader header = new MaterialHeader(getActivity());
        header.setColorSchemeColors(getResources().getIntArray(R.array.google_colors));
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        header.setPtrFrameLayout(mPtrFrameLayout);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // When logged out, the pull is ended at once, because loadData would send no
                // request and nothing else would stop the spinner.
                if (!UserManager.isLogin()) {
                    mPtrFrameLayout.refreshComplete();
                } else {
                    pageIndex = 1;
                    loadData(1);
                }

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the ListView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv, header);
            }
        });
        tip = (TextView) rootView.findViewById(R.id.nodatatip);
        loadMoreListViewContainer = (LoadMoreListViewContainer) rootView
                .findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Advanced before the request; a failed fetch decrements it again.
                pageIndex++;
                loadData(2);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from the base class. The load waits for built views and a visible
        // fragment, and it is skipped once a first load has succeeded.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        loadData(0);
    }

    @Subscribe
    public void CollectNumEvent(CollectNumEvent event) {
        // Reloads only for a logged-in user; otherwise the event is ignored.
        if (UserManager.isLogin()) {
            pageIndex = 1;
            loadData(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, even after mHasLoadedOnce is set, and replaces the list with
        // page 1.
        pageIndex = 1;
        loadData(0);
        // The request above completes asynchronously, so this check sees the list left by earlier
        // loads, not the new result.
        if (list.size() != 0) {
            tip.setVisibility(View.GONE);
        }
    }

    // flag: 0 = first load, 1 = pull to refresh, 2 = load more
    private void loadData(final int flag) {
        // Without a network no request is made. A refresh has its spinner stopped, and a load-more
        // has its page advance undone so a retry asks for the same page.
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

        // While logged out nothing is requested and no callback runs, so callers must end their
        // own indicators.
        if (UserManager.isLogin()) {
            String str = "https://books.example/portal/mobile-api/bookFriendInfo/getMyFriendInfo.do?" + "loginName=" + UserManager.currentUserInfo.getUserAccount()
                    + "&listType=2"
                    + "&pageIndex=" + pageIndex
                    + "&pageSize=" + 200
                    + "&token=" + UserManager.currentUserInfo.getToken()
                    + "&siteId=" + Urls.siteId;
            // Logs the URL with the token value replaced by ***.
            LogUtil.w("===我的好友列表====" + str.replace("&token=" + UserManager.currentUserInfo.getToken(), "&token=***"));
            HttpUtils httpUtils = new HttpUtils();
            // An expiry of 0 keeps xUtils from answering this GET from its response cache, so
            // every reload reaches the server.
            httpUtils.configCurrentHttpCacheExpiry(0);
            // Only the latest request is kept in handler, for cancelling in onDestroyView.
            handler = httpUtils.send(HttpRequest.HttpMethod.GET, str, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Only the first-load path shows the dialog; refresh and load-more have their
                    // own indicators.
                    if (flag == 0) {
                        showProgress("加载中...");
                    }

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Called for every flag; it does nothing when no dialog was opened.
                    closeProgress();
                    // Undoes the GONE that initData sets when the fragment started logged out,
                    // since this request was only sent while logged in.
                    lv.setVisibility(View.VISIBLE);
                    List<BookCommentModel> list2 = JsonParserUtil.parserCommentCircleList(responseInfo.result, getActivity());
                    LogUtil.w("onSuccess: ===" + flag);
                    switch (flag) {
                        case 0:
                            list.clear();
                            if (list2.size() == 0) {
                                tip.setText("暂无数据");
                                tip.setVisibility(View.VISIBLE);
                            } else {
                                tip.setVisibility(View.GONE);
                                list.addAll(list2);
                            }
                            bookCAdapter.notifyDataSetChanged();
                            // From here on, lazyLoad no longer starts loads.
                            mHasLoadedOnce = true;
                            break;

                        case 1:
                            list.clear();
                            if (list2.size() == 0) {
                                tip.setText("暂无数据");
                                tip.setVisibility(View.VISIBLE);
                            } else {
                                tip.setVisibility(View.GONE);
                                list.addAll(list2);
                            }
                            // After a refresh the footer is reset to expect more pages, since only
                            // page 1 was reloaded.
                            if (loadMoreListViewContainer.getFooterView() != null) {
                                loadMoreListViewContainer.loadMoreFinish(true, true);
                            }
                            mPtrFrameLayout.refreshComplete();
                            bookCAdapter.notifyDataSetChanged();
                            break;

                        case 2:
                            if (list2.size() > 0) {
                                list.addAll(list2);
                                bookCAdapter.notifyDataSetChanged();
                            }
                            // A short page marks the end. For example, 120 items disables
                            // load-more, while exactly 200 keeps it enabled, even if the next page
                            // comes back empty.
                            if (list2.size() < 200) {
                                loadMoreListViewContainer.loadMoreFinish(false, false);
                            } else {
                                loadMoreListViewContainer.loadMoreFinish(false, true);
                            }

                            break;
                    }
                    // With nothing to show, the load-more footer is hidden, leaving only the tip.
                    if (list.size() == 0 && loadMoreListViewContainer.getFooterView() != null) {
                        loadMoreListViewContainer.getFooterView().setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    switch (flag) {
                        case 0:
                            closeProgress();
                            break;
                        case 1:
                            mPtrFrameLayout.refreshComplete();
                            break;
                        case 2:
                            // Undoes the increment from onLoadMore: if page 2 fails, pageIndex
                            // returns to 1, and the next load-more asks for 2 again.
                            pageIndex--;
                            loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                            break;
                    }
                    Util.showToast(getActivity(), "数据加载错误");
                }
            });
        }
    }


    @Override
    public void onDestroyView() {
        // Cancels the most recent request before the views go away.
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        rootView = null;
        super.onDestroyView();
        // Pairs with the register in onCreateView, so a later onCreateView can register again.
        EventBus.getDefault().unregister(this);
    }
}
