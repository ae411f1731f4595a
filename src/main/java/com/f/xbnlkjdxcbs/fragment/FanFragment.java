/*
 * Shows the signed-in user's list of fans and pages through it from the server. onCreateView binds
 * the views, marks the fragment as prepared, sets up the initial adapter and calls lazyLoad.
 * lazyLoad fetches page 1 only when the fragment is prepared, visible and mHasLoadedOnce is false;
 * the load-more footer then requests further pages. loadData sends one GET per page and uses its
 * flag to choose between two paths: replacing the shared list, or appending to it and reporting
 * the outcome to the load-more container. The fragment, the inner Adapter and the request
 * callbacks share the list, pageIndex and adapter fields, and all of them change these fields.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.FrientDynamicActivity;
import com.f.xbnlkjdxcbs.adapter.FansAdapter;
import com.f.xbnlkjdxcbs.fragment.base.LazyLoadFragmentBase;
import com.f.xbnlkjdxcbs.model.FocusAndFansModel;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.utils.ViewHolder;
import com.f.xbnlkjdxcbs.wig.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreDefaultFooterView;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FanFragment extends LazyLoadFragmentBase implements View.OnClickListener {
    private ImageView iv_timeAdd, iv_timeSubtract,
            iv_nameAdd, iv_nameSubtract;
    private TextView guanzhu, name;

    private TextView noDataTip;
    private ListView lv;
    /**
     * Shared row data for both adapters: a first-page load clears and refills it, and each later
     * page appends to it.
     */
    private List<FocusAndFansModel> list = new ArrayList<FocusAndFansModel>();
    /**
     * Holds the latest list request so onDestroyView can cancel it if it is still pending.
     */
    private HttpHandler<String> handler;
    private Adapter adapter;
    /**
     * One-based page number sent to the server. It is raised before a load-more request and
     * lowered again if that request fails, so a failed page 2 leaves it at 1 and the next pull
     * retries page 2.
     */
    private int pageIndex = 1;
    private LoadMoreDefaultFooterView footerView;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private FansAdapter bookCAdapter;
    private RelativeLayout rl_invitefriend;
    private TextView tip;

    private View rootView;

    /**
     * Becomes true only after initUI has bound every view, so lazyLoad never runs against null
     * views.
     */
    private boolean isPrepared;

    private boolean mHasLoadedOnce;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.userfansfragment2, container, false);

        initUI();

        isPrepared = true;
 
        initData();

        lazyLoad();
        return rootView;
    }

    public void initUI() {
        rl_invitefriend = (RelativeLayout) rootView.findViewById(R.id.rl_invitefriend);
        rl_invitefriend.setOnClickListener(this);

        iv_timeAdd = (ImageView) rootView.findViewById(R.id.iv_timeAdd);
        iv_timeSubtract = (ImageView) rootView.findViewById(R.id.iv_timeSubtract);
        iv_nameAdd = (ImageView) rootView.findViewById(R.id.iv_nameAdd);
        iv_nameSubtract = (ImageView) rootView.findViewById(R.id.iv_nameSubtract);
        iv_timeAdd.setOnClickListener(this);
        iv_timeSubtract.setOnClickListener(this);
        iv_nameAdd.setOnClickListener(this);
        iv_nameSubtract.setOnClickListener(this);

        guanzhu = (TextView) rootView.findViewById(R.id.guanzhu);
        name = (TextView) rootView.findViewById(R.id.name);
        guanzhu.setOnClickListener(this);

        name.setOnClickListener(this);

        lv = (ListView) rootView.findViewById(R.id.fanslist);
        // Both fields point to the same TextView, so text or visibility set through either one
        // shows in the same place.
        noDataTip = tip = (TextView) rootView.findViewById(R.id.nodatatip);

        // 上拉加载更多
        loadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
        footerView = new LoadMoreDefaultFooterView(getActivity());
        // The footer starts hidden and is attached to the container only after a first page comes
        // back full.
        footerView.setVisibility(View.GONE);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // 上拉加载下一页
                pageIndex++;
                loadData(2);
            }
        });
    }

    private void initData() {

        // When no one is logged in, shows the login tip, hides the list and resets paging so a
        // later login starts again from page 1.
        if (!UserManager.isLogin()) {
            tip.setText("暂未登录");
            tip.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
            mHasLoadedOnce = false;
            pageIndex = 1;
        } else {
            lv.setVisibility(View.VISIBLE);
            // The empty tip is hidden only when rows already exist; otherwise it keeps whatever
            // state it already has.
            if (list.size() != 0) {
                tip.setVisibility(View.GONE);
            }
        }
        // The first adapter bound to the list; a non-empty first-page load later replaces it with
        // the inner Adapter.
        bookCAdapter = new FansAdapter(getActivity(), list);
        lv.setAdapter(bookCAdapter);

    }


    @Override
    protected void lazyLoad() {
        // Skips loading until the views exist and the fragment is visible (a flag kept by the base
        // class), and while mHasLoadedOnce is true.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {

            return;
        }
        // Each lazy load restarts at page 1 with flag 0, which clears the existing rows when
        // results arrive.
        pageIndex = 1;
        loadData(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tries the lazy load again each time the fragment resumes, so a guard that failed during
        // creation can pass later.
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        // Cancels an unfinished request so a late response does not update views after they are
        // released.
        if (handler != null && !handler.isCancelled())
            handler.cancel();
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Flag 0 is the first-page load, which shows a progress dialog and replaces the list; flag 2
     * is a load-more, which appends rows and reports back to the footer container.
     */
    private void loadData(final int flag) {
        if (!Util.isNetworkAvailable(getActivity())) {
            // Only a load-more rolls pageIndex back and tells the container about the error; a
            // first load just shows the toast.
            if (flag == 2) {
                pageIndex--;
                loadMoreListViewContainer.loadMoreError(0, "网络错误");
            }
            Util.showToast(getActivity(), "网络不可用");
            return;
        }

        // Requests 200 rows per page, which matches the 200-row checks in onSuccess that decide
        // whether more pages exist.
        String url = "http://press.example/portal/mobile-api/mobileMember/getRelationNameList.do?"
                + "&pageIndex=" + pageIndex
                + "&loginName="
                + UserManager.currentUserInfo.getUserAccount() + "&type=2"
                + "&pageSize=200" + "&siteId=" + Urls.siteId;

        // 日志中不输出 token
        LogUtil.w("==获取粉丝关注列表===" + url);
        // The token is appended only after the URL has been logged, so it stays out of the log.
        url += "&token=" + UserManager.currentUserInfo.getToken();
        HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of zero makes each GET reach the server instead of returning a cached
        // response.
        httpUtils.configCurrentHttpCacheExpiry(0);
        handler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (flag == 0) {
                    showProgress("加载中...");
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                List<FocusAndFansModel> newsList = JsonParserUtil.parserFocusAndFans(responseInfo.result, getActivity());
                if (flag == 0) {
                    closeProgress();

                    if (newsList.size() > 0) {
                        noDataTip.setVisibility(View.GONE);
                        list.clear();
                        list.addAll(newsList);

                        // Builds a new inner Adapter over the refilled list; load-more calls later
                        // notify this instance.
                        adapter = new Adapter();
                        lv.setAdapter(adapter);

                        // A full page suggests there may be more rows, so the footer is attached;
                        // for example, 200 rows enables load-more and 150 does not.
                        if (newsList.size() >= 200) {
                            loadMoreListViewContainer.setLoadMoreView(footerView);
                            loadMoreListViewContainer
                                    .setLoadMoreUIHandler(footerView);
                        }
                    } else {
                        // An empty first page clears old rows, refreshes the inner Adapter if one
                        // exists and shows the no-fans tip.
                        list.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        noDataTip.setVisibility(View.VISIBLE);
                        noDataTip.setText("暂无粉丝");
                    }
                } else {
                    if (newsList.size() > 0) {
                        // Notifies the adapter that an earlier flag-0 load set; appending depends
                        // on that first-page success having happened.
                        list.addAll(newsList);
                        adapter.notifyDataSetChanged();
                    }
                    // Calls loadMoreFinish with emptyResult false and hasMore true only when this
                    // page was full; for example, 37 rows ends paging and 200 rows keeps it open.
                    if (newsList.size() < 200) {
                        loadMoreListViewContainer.loadMoreFinish(false, false);

                    } else {
                        loadMoreListViewContainer.loadMoreFinish(false, true);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (flag == 0) {
                    closeProgress();
                } else {
                    // Rolls back the page that was just attempted, so the next pull-up asks for
                    // the same page again.
                    pageIndex--;
                    loadMoreListViewContainer.loadMoreError(0, "网络错误");
                }
                Util.showToast(getActivity(), "网络错误");
            }
        });
    }

    /**
     * Draws rows straight from the fragment's shared list, so any change to that list must be
     * followed by notifyDataSetChanged.
     */
    private class Adapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when none is being recycled; child views are looked up through
            // ViewHolder.get on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fansitem2, parent, false);
            }
            final FocusAndFansModel model = list.get(position);

            CircleImageView headIcon = ViewHolder.get(convertView,
                    R.id.fansheadicon);
            TextView userName = ViewHolder.get(convertView,
                    R.id.textview_name);
            ImageView gender = ViewHolder.get(convertView, R.id.gender);
            TextView desc = ViewHolder.get(convertView, R.id.textview_desc);
            ImageView f = ViewHolder.get(convertView, R.id.foucus);


            // Loads the avatar from the URL built by Util.getImgUrl and falls back to the default
            // avatar if loading fails.
            Glide.with(getActivity())
                    .load(Util.getImgUrl(model.getPicture()))
                    .error(R.mipmap.avatar).crossFade().into(headIcon);

            // A nickname counts as missing when it is empty, a single space or the literal text
            // "null"; the row then shows the login name instead.
            if (!TextUtils.isEmpty(model.getUserNick()) && !model.getUserNick().equals(" ")
                    && !model.getUserNick().equals("null")) {
                // The current user's own name is shown unchanged, while other users' names go
                // through Util.changeNick.
                if (UserManager.currentUserInfo.getUserNick().equals(model.getUserNick())) {
                    desc.setText(model.getUserNick());
                } else {
                    desc.setText(Util.changeNick(model.getUserNick()));
                }

            } else {
                if (UserManager.currentUserInfo.getUserAccount().equals(model.getLoginName())) {
                    desc.setText(model.getLoginName());
                } else {
                    desc.setText(Util.changeNick(model.getLoginName()));
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String loginName = model.getLoginName();
                    // Opens that user's activity page with the row's login name, except when the
                    // row is the logged-in account; an empty login name still opens the page.
                    if (TextUtils.isEmpty(loginName) || !loginName.equals(UserManager.getAccount(getActivity()))) {
                        Intent intent = new Intent(getActivity(),
                                FrientDynamicActivity.class);
                        intent.putExtra("loginName", model.getLoginName());
                        getActivity().startActivity(intent);
                    } else {
                        return;
                    }
                }
            });
            return convertView;
        }

        /**
         * Sends a follow request for the row's user and adjusts the cached follow count from the
         * reply message. For example, with a count of "5", the success message gives "6" and any
         * other message resets the button and gives "4"; a count of "0" never goes below zero.
         */
        private void toggleF(final FocusAndFansModel model, final Button button) {
            if (!Util.isNetworkAvailable(getActivity())) {
                Util.showToast(getActivity(), "网络不可用");
                return;
            }
            String guanzhuUrl = "http://press.example/portal/mobile-api/bookFriendInfo/attendFriend.do?" +
                    "clickUser=" + UserManager.currentUserInfo.getUserAccount() +
                    "&mainUser=" + model.getLoginName() + "&siteId=" + Urls.siteId +
                    "&token=" + UserManager.currentUserInfo.getToken();
            HttpUtils h = new HttpUtils();
            h.configCurrentHttpCacheExpiry(0);
            h.send(HttpRequest.HttpMethod.GET, guanzhuUrl, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // The checked result is cast to a JSONObject; a JSONException from reading
                        // it is caught and printed, so the count stays unchanged.
                        JSONObject jsonObject = (JSONObject) JsonParser.checkError(responseInfo.result);
                        String msg = null;
                        if (jsonObject.has("msg")) {
                            msg = jsonObject.getString("msg");
                        }
                        int myF = Integer.parseInt(UserManager.currentUserInfo.getAttention());
                        if ("关注成功".equals(msg)) {
                            UserManager.currentUserInfo.setAttention(String.valueOf(myF + 1));
                        } else {
                            // Any reply other than the success message puts the button back into
                            // its follow style.
                            setButtonStyle(button, false);
                            if (myF > 0) {
                                UserManager.currentUserInfo.setAttention(String.valueOf(myF - 1));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Util.showToast(getActivity(), "请求数据错误");
                }
            });

        }

        /**
         * True shows the followed state with the muted background; false shows the red "+  关注"
         * follow button.
         */
        private void setButtonStyle(Button b, boolean isAttent) {
            if (isAttent) {
                b.setText("已关注");
                b.setBackgroundResource(R.drawable.btn_fans_bg);
                b.setTextColor(getResources()
                        .getColor(R.color.s_lit_content_color));
            } else {
                b.setText("+  关注");
                b.setBackgroundResource(R.drawable.btn_fans_bg_red);
                b.setTextColor(getResources()
                        .getColor(R.color.white));
            }
        }
    }
}
