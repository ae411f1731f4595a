/*
 * Shows a paged list of users, each with a comment count, a follow button and a rank number, with
 * crown images on the first three rows. The list comes from the member-list endpoint with type=2.
 * All data lives in the shared `list`, which the adapter reads by reference. `loadData` fills it
 * in one of three ways chosen by its flag: initial load or pull-to-refresh, sort change, or next
 * page. Pull-to-refresh, load-more and `SortEvent`s from EventBus all feed into `loadData`.
 * `onCreateView` builds the views, attaches the adapter, tries the lazy first load and registers
 * for events. `onDestroyView` cancels pending requests and unregisters.
 */
package com.f.xbnlkjdxcbs.fragment.rank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.FrientDynamicActivity;
import com.f.xbnlkjdxcbs.entities.LivenessBean;
import com.f.xbnlkjdxcbs.entities.SortEvent;
import com.f.xbnlkjdxcbs.fragment.base.LazyLoadFragmentBase;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.CircleImageView;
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
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged user list with refresh, load-more, sort toggling and per-row follow actions.
 */
public class ReleaseCountFrament extends LazyLoadFragmentBase {
    TextView nodatatip, guanzhu;
    ListView lv;
    private View rootView;
    /**
     * isPrepared becomes true only once the views exist, so lazyLoad cannot touch null widgets.
     * mHasLoadedOnce is set only after a successful flag-0 load, so a failed first load can be
     * retried by lazyLoad.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;
    /**
     * pageIndex is 1-based. Refresh and sort change reset it to 1, load-more increments it before
     * the request, and a failed load-more decrements it so a retry asks for the same page.
     * pageSize also decides when the last page has been reached.
     */
    private int pageIndex = 1, pageSize = 20;
    private Adapter adapter;
    public static String mtype = "100";
    /**
     * Each loadData call overwrites handler, so only the most recent list request can be cancelled
     * on destroy.
     */
    private HttpHandler<String> handler;
    private HttpHandler<String> followHandler;
    /**
     * loadData overwrites mSort before sending, so later refreshes and load-more pages reuse the
     * last requested order.
     */
    private String mSort = "desc";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_paihangbang, container, false);
        initUI(rootView);
        isPrepared = true;
        // The adapter is given the same list object this fragment mutates, so every change to list
        // only needs notifyDataSetChanged. Type "2" makes rows show the comment count.
        adapter = new Adapter(getActivity(), list, "2");
        lv.setAdapter(adapter);
        // Called after isPrepared is set; it still returns early unless isVisible is already true.
        lazyLoad();
        // The guard prevents a second registration, which EventBus would reject, if the view is
        // created again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return rootView;
    }

    private LoadMoreListViewContainer loadMoreListViewContainer;
    private PtrFrameLayout mPtrFrameLayout;

    private void initUI(View rootView) {
        nodatatip = (TextView) rootView.findViewById(R.id.nodatatip);
        lv = (ListView) rootView.findViewById(R.id.ucflist);
        lv.setFooterDividersEnabled(false);
        mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.material_style_ptr_frame);
        final MaterialHeader header = new MaterialHeader(getActivity());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        header.setPtrFrameLayout(mPtrFrameLayout);
        mPtrFrameLayout.setHeaderView(header);
        // Registering the header as a UI handler lets its animation follow the pull state.
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // loadData reads UserManager.currentUserInfo, so a logged-out user gets the
                // spinner closed at once instead of a request.
                if (!UserManager.isLogin()) {
                    mPtrFrameLayout.refreshComplete();
                    return;
                }
                pageIndex = 1;
                loadData(mSort, 0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv, header);
            }
        });

        loadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The page number is advanced before the request; onFailure rolls it back for flag
                // 2.
                pageIndex++;
                loadData(mSort, 2);

            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Loads at most once, and only after the views exist and the fragment is visible.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // The first load always uses descending order, which also resets mSort to "desc".
        loadData("desc", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the empty tip when returning to a list that already has rows.
        if (list.size() != 0)
            nodatatip.setVisibility(View.GONE);
    }

    // flag: 0 = first load / pull to refresh, 1 = sort changed, 2 = load next page
    private void loadData(String sort, final int flag) {
        // mSort is stored before the request, so the new order sticks even if this request fails.
        mSort = sort;
        String url = "http://library.example/portal/mobile-api/mobileMember/getSomeUserList.do?loginName=" + UserManager.currentUserInfo.getUserAccount() + "&type=2&pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&sort=" + sort;
        LogUtil.w("==内容发布列表===" + url);
        // The token is appended after logging, so the logged URL does not contain it.
        url += "&token=" + UserManager.currentUserInfo.getToken();
        HttpUtils utils = new HttpUtils();
        // A cache expiry of 0 makes each request go to the server instead of reusing a cached
        // response.
        utils.configCurrentHttpCacheExpiry(0);
        handler = utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                showProgress("加载中...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                closeProgress();
                List<LivenessBean> tempList = JsonParserUtil.parserLiveness(result.result, getActivity());
                switch (flag) {
                    case 0:
                        // A first load or refresh replaces the whole list rather than appending.
                        list.clear();
                        if (tempList.size() == 0) {
                            nodatatip.setText("暂无数据");
                            nodatatip.setVisibility(View.VISIBLE);
                        } else {
                            nodatatip.setVisibility(View.GONE);
                            list.addAll(tempList);
                        }
                        // loadMoreFinish(true, true) resets the footer after a reload, so paging
                        // can start again from the new first page.
                        if (loadMoreListViewContainer.getFooterView() != null) {
                            loadMoreListViewContainer.loadMoreFinish(true, true);
                        }
                        adapter.notifyDataSetChanged();
                        mPtrFrameLayout.refreshComplete();
                        // Set only in this branch, so a sort change alone does not mark the first
                        // load as done.
                        mHasLoadedOnce = true;
                        break;
                    // A sort change replaces the list like a refresh, but leaves mHasLoadedOnce
                    // untouched.
                    case 1:
                        list.clear();
                        if (tempList.size() == 0) {
                            nodatatip.setText("暂无数据");
                            nodatatip.setVisibility(View.VISIBLE);
                        } else {
                            nodatatip.setVisibility(View.GONE);
                            list.addAll(tempList);
                        }
                        if (loadMoreListViewContainer.getFooterView() != null) {
                            loadMoreListViewContainer.loadMoreFinish(true, true);
                        }
                        mPtrFrameLayout.refreshComplete();
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // A new page is appended; an empty page leaves the list unchanged.
                        if (tempList.size() > 0) {
                            list.addAll(tempList);
                            adapter.notifyDataSetChanged();
                        }
                        // A short page ends paging. For example, with 20 requested and 13
                        // returned, hasMore becomes false. A full page of 20 keeps load-more on,
                        // so when the last page has exactly 20 rows, one more request returns 0
                        // rows and then paging stops.
                        if (tempList.size() < pageSize) {
                            loadMoreListViewContainer.loadMoreFinish(false, false);
                        } else {
                            loadMoreListViewContainer.loadMoreFinish(false, true);
                        }
                        break;
                }
                // With no rows at all, the load-more footer is hidden so only the empty tip shows.
                if (list.size() == 0) {
                    if (loadMoreListViewContainer.getFooterView() != null)
                        loadMoreListViewContainer.getFooterView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                closeProgress();
                // Refresh and sort failures only stop the spinner; the current rows stay as they
                // were.
                switch (flag) {
                    case 0:
                        mPtrFrameLayout.refreshComplete();
                        break;
                    case 1:
                        mPtrFrameLayout.refreshComplete();
                        break;
                    case 2:
                        // Undoes the increment from onLoadMore, so tapping the footer retries the
                        // same page.
                        pageIndex--;
                        loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                        break;
                }
                Util.showToast(getActivity(), "数据加载错误");

            }
        });
    }

    private List<LivenessBean> list = new ArrayList<>();

    /**
     * Binds each LivenessBean to a ranking row; type picks which count is shown.
     */
    private class Adapter extends BaseAdapter {
        private List<LivenessBean> mValues;
        private LayoutInflater mInflater;
        private String type;

        public Adapter(Context context, List<LivenessBean> val, String type) {
            this.mValues = val;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.type = type;
        }

        @Override
        public int getCount() {
            // A null backing list counts as empty.
            return mValues != null ? mValues.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            // Returns null when position is at or past the end of the list instead of throwing.
            return getCount() > position && mValues != null ? mValues != null ? mValues.get(position) : null : null;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Uses the ViewHolder pattern: a view is inflated only when none is recycled, and its
            // child lookups are cached in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.ranking_list_item, null);
                holder.iv_avatar = (CircleImageView) convertView.findViewById(R.id.bookcover);
                holder.textview_bookname = (TextView) convertView.findViewById(R.id.textview_bookname);
                holder.textview_author = (TextView) convertView.findViewById(R.id.textview_author);
                holder.textview_desc = (TextView) convertView.findViewById(R.id.textview_desc);
                holder.btn_borrow = (TextView) convertView.findViewById(R.id.btn_borrow);
                holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                holder.iv_crown = (ImageView) convertView.findViewById(R.id.iv_crown);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reads mValues directly, which is the fragment's shared list.
            final LivenessBean item = mValues.get(position);
            // The holder is copied into an effectively final local so the click listener can
            // capture it.
            ViewHolder finalHolder = holder;
            Glide.with(getActivity()).load(Util.getImgUrl(item.getPicture())).error(R.mipmap.avatar).crossFade().into(holder.iv_avatar);
            // Without a nickname, the user's own row shows the raw login name and other rows pass
            // it through Util.changeNick; a nickname is always passed through changeNick.
            if (TextUtils.isEmpty(item.getNickName())) {
                if (UserManager.currentUserInfo.getUserAccount().equals(item.getLoginName()))
                    holder.textview_bookname.setText(item.getLoginName());
                else
                    holder.textview_bookname.setText(Util.changeNick(item.getLoginName()));
            } else {
                holder.textview_bookname.setText(Util.changeNick(item.getNickName()));
            }
            // "1" shows rank points, "2" comment count and "3" book count; any other type leaves
            // the text as the recycled view had it.
            if ("1".equals(type)) {
                holder.textview_author.setText(item.getRankPoints() + "");
            } else if ("2".equals(type)) {
                holder.textview_author.setText(item.getCommentNum() + "");
            } else if ("3".equals(type)) {
                holder.textview_author.setText(item.getBookNum() + "");
            }
            // An isAttend of 1 shows the followed label; any other value shows the follow label.
            if (1 == item.getIsAttend()) {
                holder.btn_borrow.setText("已关注");
            } else {
                holder.btn_borrow.setText("关注");
            }
            // The rank number is 1-based, so position 0 shows "1.".
            holder.tv_num.setText(position + 1 + ".");
            // The first three rows get distinct crowns. Other rows use INVISIBLE rather than GONE,
            // so their layout keeps the same space, and every branch sets the visibility again
            // because views are recycled.
            if (position == 0) {
                holder.iv_crown.setVisibility(View.VISIBLE);
                holder.iv_crown.setImageResource(R.mipmap.jingguan);
            } else if (position == 1) {
                holder.iv_crown.setVisibility(View.VISIBLE);
                holder.iv_crown.setImageResource(R.mipmap.yinguan);
            } else if (position == 2) {
                holder.iv_crown.setVisibility(View.VISIBLE);
                holder.iv_crown.setImageResource(R.mipmap.tongguan);
            } else {
                holder.iv_crown.setVisibility(View.INVISIBLE);
            }
            holder.btn_borrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row position and backing list so the response can update this
                    // row's model as well as its button.
                    toggleFoucus(item.getLoginName(), finalHolder.btn_borrow, position, mValues);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String account = item.getLoginName();
                    // Tapping your own row does nothing; any other row opens that user's activity
                    // page.
                    if (!TextUtils.isEmpty(account) && account.equals(UserManager.getAccount(getActivity())))
                        return;
                    Intent intent = new Intent(getActivity(), FrientDynamicActivity.class);
                    intent.putExtra("loginName", account);
                    getActivity().startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Sends one follow request for loginName and lets the server's message decide whether the row
     * is now followed. It stops early with a toast when offline, logged out, or trying to follow
     * yourself.
     */
    private void toggleFoucus(final String loginName, final TextView btn_borrow, final int position, final List<LivenessBean> mValues) {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        if (!UserManager.isLogin()) {
            Util.showToast(getActivity(), "暂未登录 无法关注");
            return;
        }
        if (!TextUtils.isEmpty(loginName) && loginName.equals(UserManager.currentUserInfo.getUserAccount())) {
            Util.showToast(getActivity(), "您不能关注自己");
            return;
        }
        String url = "http://library.example/portal/mobile-api/bookFriendInfo/attendFriend.do?clickUser=" + UserManager.currentUserInfo.getUserAccount() + "&mainUser=" + loginName + "&siteId=" + Urls.siteId;
        LogUtil.w("==其他用户关注和取消关注==" + url);
        // As with the list request, the token is added after the URL is logged.
        url += "&token=" + UserManager.currentUserInfo.getToken();
        HttpUtils utils = new HttpUtils();
        utils.configCurrentHttpCacheExpiry(0);
        followHandler = utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    // A reply without a "msg" field leaves msg null, so neither branch below
                    // changes any state.
                    JSONObject jsonObject = (JSONObject) JsonParserUtil.checkError(response.result, getActivity());
                    String msg = null;
                    if (jsonObject != null && jsonObject.has("msg")) {
                        msg = jsonObject.getString("msg");
                        Util.showToast(getActivity(), msg, Toast.LENGTH_SHORT);
                    }
                    // The current user's attention count is parsed before deciding, so it can be
                    // adjusted by one in either direction.
                    int tem = Integer.parseInt(UserManager.currentUserInfo.getAttention());
                    // Only the exact success literal marks the row as followed and adds 1 to the
                    // count. Any other non-null message marks it as unfollowed and subtracts 1.
                    if ("关注成功".equals(msg)) {
                        btn_borrow.setText("已关注");
                        mValues.get(position).setIsAttend(1);
                        UserManager.currentUserInfo.setAttention(String.valueOf(tem + 1));
                    } else if (msg != null) {
                        btn_borrow.setText("关注");
                        mValues.get(position).setIsAttend(0);
                        UserManager.currentUserInfo.setAttention(String.valueOf(tem - 1));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Util.showToast(getActivity(), "请求数据错误");
            }
        });
    }

    /**
     * Caches one row's child views so getView skips findViewById on recycled rows.
     */
    final class ViewHolder {
        TextView textview_bookname, textview_desc, textview_author, btn_borrow, tv_num;
        CircleImageView iv_avatar;
        ImageView iv_crown;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the list request; the follow request is cancelled in onDestroyView.
        if (handler != null && !handler.isCancelled())
            handler.cancel();
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        // Both pending requests are cancelled so their callbacks do not touch views that are being
        // torn down.
        if (handler != null && !handler.isCancelled())
            handler.cancel();
        if (followHandler != null && !followHandler.isCancelled())
            followHandler.cancel();

        // Pairs with the registration in onCreateView, so events stop once the view is gone.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroyView();
        rootView = null;
    }

    /**
     * Reacts only to events of type 2. It flips the order given in the event: "desc" reloads page
     * 1 as "asc" and "asc" reloads it as "desc". At most one branch matches, and any other sort
     * value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setProgress(SortEvent event) {
        if (event.getType() == 2) {
            pageIndex = 1;
            if ("desc".equals(event.getSort()))
                loadData("asc", 1);
            if ("asc".equals(event.getSort()))
                loadData("desc", 1);
        }

    }

}
