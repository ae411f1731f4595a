/*
 * Shows a paged list of nearby users, fetched over HTTP with the coordinates from
 * UserLocationManager, with pull-to-refresh and load-more. onCreateView inflates the layout,
 * initUI wires the list and both gesture widgets, initData binds the adapter to the shared list
 * field, and lazyLoad may start the first request. Every request goes through initNet, whose flag
 * (0 for first load or resume, 1 for pull refresh, 2 for load more) decides how the response
 * merges into the list and which widget state is reset. pageIndex is shared between these paths:
 * refreshes set it to 1, load-more raises it before requesting, and failures lower it again.
 */
package com.f.xbnlkjdxcbs.fragment.bgroup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.adapter.PeopleNearAdapter;
import com.f.xbnlkjdxcbs.fragment.base.LazyLoadFragmentBase;
import com.f.xbnlkjdxcbs.model.NearByModel;
import com.f.xbnlkjdxcbs.utils.BaiduMapUtil;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserLocationManager;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserNearbyFragment extends LazyLoadFragmentBase {

    private BaiduMapUtil baiduMap;
    private ListView lv;
    private PeopleNearAdapter adapter;

    /**
     * Backing list handed to the adapter in initData; initNet clears and appends to it in place,
     * then calls notifyDataSetChanged, so replacing the object would detach it from the adapter.
     */
    private List<NearByModel> list = new ArrayList<>();
    /**
     * Holds only the most recent request, so onDestroyView can cancel that one.
     */
    private HttpHandler<String> handler;
    /**
     * One-based page number sent with every request; only page 1 is requested by resume and
     * refresh.
     */
    private int pageIndex = 1;

    private LoadMoreListViewContainer loadMoreListViewContainer;
    private PtrFrameLayout mPtrFrameLayout;

    private TextView tip;

    /**
     * isPrepared becomes true once views exist; mHasLoadedOnce becomes true after a successful
     * flag-0 load, and lazyLoad checks both.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nearby_fragment, container, false);
        // initUI must run before initData, which reads tip and lv, and before lazyLoad, whose
        // callbacks touch the adapter and widgets.
        initUI();
        isPrepared = true;
        initData();
        lazyLoad();
        return rootView;
    }

    private void initData() {
        baiduMap = new BaiduMapUtil(getActivity());
        // Started here and stopped in onDestroyView, so each view lifetime gets one start and one
        // stop.
        baiduMap.start();
        // When logged out, the load flags are reset so that a later lazyLoad requests page 1 again
        // instead of being skipped.
        if (!UserManager.isLogin()) {
            tip.setText("暂未登录");
            tip.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
            mHasLoadedOnce = false;
            pageIndex = 1;
        } else {
            lv.setVisibility(View.VISIBLE);
            if (list.size() != 0) {
                tip.setVisibility(View.GONE);
            }
        }
        // A new adapter is built per view over the same list field, so items fetched earlier
        // remain shown after the view is recreated.
        adapter = new PeopleNearAdapter(getActivity(), list,false);
        lv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1 with flag 0 and its progress dialog; initNet returns without
        // a request if the user is logged out.
        pageIndex = 1;
        initNet(0);
    }

    public void initUI() {
        lv = (ListView) rootView.findViewById(R.id.ucflist);
        lv.setFooterDividersEnabled(false);
        mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.material_style_ptr_frame);
        final MaterialHeader header = new MaterialHeader(getActivity());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to the header.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        header.setPtrFrameLayout(mPtrFrameLayout);

        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Logged out, the refresh is completed at once so the header does not stay in its
                // loading state.
                if (!UserManager.isLogin()) {
                    mPtrFrameLayout.refreshComplete();
                    return;
                } else {
                    pageIndex = 1;
                    initNet(1);
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down starts only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv, header);
            }
        });

        tip = (TextView) rootView.findViewById(R.id.nodatatip);
        loadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
        // 上拉加载更多
        loadMoreListViewContainer.useDefaultFooter();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Raised before the request; initNet lowers it again on the no-network and failure
                // paths so a retry asks for the same page.
                pageIndex++;
                initNet(2);
            }
        });

    }


    /**
     * Sends one GET for the current pageIndex; flag picks progress display, merge rule and which
     * widget to reset.
     */
    private void initNet(final int flag) {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(),
                    getResources().getString(R.string.no_net));
            // Flag 0 has no widget state to undo, so only flags 1 and 2 are handled here.
            if (flag == 1) {
                mPtrFrameLayout.refreshComplete();
            } else if (flag == 2) {
                pageIndex--;
                loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
            }
            return;
        }

        if (!UserManager.isLogin()) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        Map location = UserLocationManager.getLocation(getActivity());
        String lat = location.get("Latitude").toString();
        String lon = location.get("Lontitude").toString();

        // pageSize is fixed at 200 and the load-more branch compares against the same number, so
        // both must change together.
        String url = "http://publisher.example/portal/mobile-api/"
                + "bookFriendInfo/getNearByInfo.do?"
                + "loginName="
                + UserManager.getAccount(getActivity())
                + "&lon=" + lon + "&siteId=" + Urls.siteId + "&lat=" + lat
                + "&pageIndex=" + pageIndex + "&pageSize=" + 200 + "&token=" + UserManager.currentUserInfo.getToken();
        // The token value is masked before logging.
        LogUtil.w("===附近的人===="+url.replaceAll("token=[^&]*", "token=***"));
        HttpUtils http = new HttpUtils();
        // Cache expiry 0 keeps xUtils from answering this GET from its HTTP cache.
        http.configCurrentHttpCacheExpiry(0);
        handler = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        if (flag==0){
                            showProgress("加载中...");
                        }
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        closeProgress();
                        lv.setVisibility(View.VISIBLE);
                        List<NearByModel> tempList = JsonParserUtil.parserNearByList(responseInfo.result, getActivity());
                        switch (flag) {
                            case 0:
                                // Flags 0 and 1 replace the whole list; an empty page leaves it
                                // empty and shows the no-data tip.
                                list.clear();
                                if (tempList.size() == 0) {
                                    tip.setText("暂无数据");
                                    tip.setVisibility(View.VISIBLE);
                                } else {
                                    tip.setVisibility(View.GONE);
                                    list.addAll(tempList);
                                }
                                adapter.notifyDataSetChanged();
                                mHasLoadedOnce = true;
                                break;
                            case 1:
                                list.clear();
                                if (tempList.size() == 0) {
                                    tip.setText("暂无数据");
                                    tip.setVisibility(View.VISIBLE);
                                } else {
                                    tip.setVisibility(View.GONE);
                                    list.addAll(tempList);
                                }
                                // Resets the footer after a refresh so loading more is allowed
                                // again.
                                if (loadMoreListViewContainer.getFooterView() != null) {
                                    loadMoreListViewContainer.loadMoreFinish(true, true);
                                }
                                mPtrFrameLayout.refreshComplete();
                                adapter.notifyDataSetChanged();
                                break;
                            case 2:
                                // Example: a page of 150 items is appended and ends paging;
                                // exactly 200 leaves paging open, even if the next page is empty.
                                if (tempList.size() > 0) {
                                    list.addAll(tempList);
                                    adapter.notifyDataSetChanged();
                                }
                                if (tempList.size() < 200) {
                                    loadMoreListViewContainer.loadMoreFinish(false, false);
                                } else {
                                    loadMoreListViewContainer.loadMoreFinish(false, true);
                                }
                                break;
                            default:
                                break;

                        }
                        // With no items, the load-more footer is hidden.
                        if (list.size() == 0 && loadMoreListViewContainer.getFooterView() != null) {
                            loadMoreListViewContainer.getFooterView()
                                    .setVisibility(View.GONE);
                        }

                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        switch (flag) {
                            case 0:
                                closeProgress();
                                break;
                            case 1:
                                mPtrFrameLayout.refreshComplete();
                                break;
                            case 2:
                                // Undoes the increment made in onLoadMore so the failed page can
                                // be retried.
                                pageIndex--;
                                loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                                break;

                            default:
                                break;

                        }
                        Util.showToast(getActivity(), "数据加载错误");
                    }
                });
    }


    @Override
    protected void lazyLoad() {
        // Loads only after views exist, while the fragment is visible, and until a flag-0 load has
        // succeeded once.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initNet(0);
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending request so its callback does not run against this destroyed view.
        if (handler!=null&&!handler.isCancelled()){
            handler.cancel();
        }
        baiduMap.stop();
        rootView = null;
        super.onDestroyView();
    }

}
