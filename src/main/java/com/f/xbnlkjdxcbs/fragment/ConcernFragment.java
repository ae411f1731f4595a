/*
 * Shows the current user's follow list (the request asks for type=1) in a ListView, loaded from a
 * paged GET endpoint 200 entries at a time, with pull-up loading for more pages. onCreateView
 * binds the views, sets isPrepared, shows or hides the not-logged-in tip in initData and then
 * calls lazyLoad. lazyLoad fetches the first page only when the views exist, the base class
 * reports the fragment visible and no load has been flagged as done. loadData(0) replaces the
 * shared list and installs the inner Adapter, while loadData(2), which the load-more handler
 * calls, appends to the same list. pageIndex is advanced before a load-more request and rolled
 * back if it fails.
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
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same list field backs the FansAdapter set in initData and the inner Adapter that replaces it
 * after a non-empty first page.
 */
public class ConcernFragment extends LazyLoadFragmentBase implements View.OnClickListener {
    private View headerview;
    private TextView tip;
    private ImageView iv_timeAdd, iv_timeSubtract, iv_nameAdd, iv_nameSubtract;
    private TextView guanzhu, name;

    private LoadMoreDefaultFooterView footerView;
    private LoadMoreListViewContainer loadMoreListViewContainer;

    private PtrFrameLayout mPtrFrameLayout;
    private HttpHandler<String> handler;
    private ListView listView;
    private View rootView;
    private TextView noDataTip;

    private RelativeLayout rl_invitefriend;

    /**
     * Set only after initUI has bound every view, so a lazyLoad call that arrives earlier returns
     * instead of touching null views.
     */
    private boolean isPrepared;
    /**
     * While true, lazyLoad returns without fetching; initData clears it whenever no user is logged
     * in.
     */
    private boolean mHasLoadedOnce;

    private FansAdapter bookCAdapter;

    /**
     * One-based page number sent with each request; load-more raises it before sending and
     * onFailure lowers it again, so a retry asks for the same page.
     */
    private int pageIndex = 1;
    /**
     * Stays null until a first-page load returns at least one entry, which is why the empty-result
     * branch checks it before notifying.
     */
    private Adapter adapter;
    private List<FocusAndFansModel> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.userfansfragment2,container,false);
        // initUI must run before initData, which writes to tip and listView, and isPrepared must
        // be set before lazyLoad or its guard would skip the first fetch.
        initUI();
        isPrepared = true;
        initData();
        lazyLoad();
        return rootView;
    }

    /**
     * Logged out: shows the tip, hides the list and resets paging so the next lazyLoad starts
     * again from page 1. Logged in: shows the list and hides the tip only if entries are already
     * held. In both cases it installs a FansAdapter over list.
     */
    private void initData(){
        if(!UserManager.isLogin()){
            tip.setText("暂未登录");
            tip.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            mHasLoadedOnce = false;
            pageIndex = 1;
        }else{
            listView.setVisibility(View.VISIBLE);
            if(list.size() != 0){
                tip.setVisibility(View.GONE);
            }
        }
        bookCAdapter = new FansAdapter(getActivity(), list);
        listView.setAdapter(bookCAdapter);
    }

    public void initUI(){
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

        listView = (ListView) rootView.findViewById(R.id.fanslist);
        //无数据的提示
        noDataTip = tip = (TextView) rootView.findViewById(R.id.nodatatip);
        //上拉加载更多
        loadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
        // The footer starts hidden and is attached to the container only when the first page comes
        // back full.
        footerView = new LoadMoreDefaultFooterView(getActivity());
        footerView.setVisibility(View.GONE);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The page number is raised before the request, so from page 1 this asks for page
                // 2; onFailure undoes the increment.
                pageIndex++;
                loadData(2);
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from the base class; this guard lets onCreateView, onResume and the
        // base's visibility callback all call lazyLoad without racing ahead of view setup.
        if(!isPrepared || !isVisible || mHasLoadedOnce){
            return;
        }
        // A first-page load (flag 0) restarts paging and shows the progress dialog.
        pageIndex = 1;
        loadData(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tries again on resume in case the fragment was not yet visible when the view was
        // created.
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        // Only the most recent request is held; cancelling it keeps its callbacks from reaching
        // views that are being torn down.
        if(handler != null && !handler.isCancelled()){
            handler.cancel();
        }
        rootView = null;
        super.onDestroyView();
    }

    //获取数据
    private void loadData(final int flag){
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        // The account name and token both come from the current user info, and the token is added
        // as the last query parameter.
        String loginname = UserManager.currentUserInfo.getUserAccount();
        String url = "http://portal.example/portal/mobile-api/mobileMember/getRelationNameList.do?&pageIndex=" + pageIndex+"&loginName="+ loginname+"&type=1&pageSize=200&siteId="+Urls.siteId+"&token="+UserManager.currentUserInfo.getToken();
        // 日志中不输出 token
        LogUtil.w("==获取粉丝关注列表==="+url.substring(0, url.indexOf("&token=")));
        HttpUtils http = new HttpUtils();
        // A cache expiry of zero makes each GET reach the server instead of returning an earlier
        // cached response for the same URL.
        http.configCurrentHttpCacheExpiry(0);
        handler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Only the first-page load shows a dialog; load-more relies on the footer view for
                // feedback.
                if(flag == 0){
                    showProgress("加载中...");
                }
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                List<FocusAndFansModel> morelist = null;
                morelist = JsonParserUtil.parserFocusAndFans(responseInfo.result,getActivity());
                if(flag==0){
                    closeProgress();
                    // A non-empty first page replaces the list and installs a new Adapter,
                    // discarding the FansAdapter from initData.
                    if(morelist.size()>0){
                        noDataTip.setVisibility(View.GONE);
                        list.clear();
                        list.addAll(morelist);
                        adapter=new Adapter();
                        listView.setAdapter(adapter);
                        // 200 matches the pageSize in the URL. A full page means more may follow,
                        // so load-more is wired; a shorter first page leaves the footer
                        // unattached.
                        if(morelist.size()>=200){
                            loadMoreListViewContainer.setLoadMoreView(footerView);
                            loadMoreListViewContainer.setLoadMoreUIHandler(footerView);
                        }
                    }else{
                        // An empty first page clears the entries, refreshes the inner Adapter if
                        // one exists and shows the empty-list tip.
                        list.clear();
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                        noDataTip.setVisibility(View.VISIBLE);
                        noDataTip.setText("暂无关注");
                    }
                }else{
                    //加载更多
                    if(morelist.size()>0){
                        list.addAll(morelist);
                        adapter.notifyDataSetChanged();
                    }
                    // The second argument tells the container whether more pages remain: a page of
                    // 200 leaves loading enabled, while 150 ends it.
                    if(morelist.size() < 200){
                        loadMoreListViewContainer.loadMoreFinish(false, false);
                    }else{
                        loadMoreListViewContainer.loadMoreFinish(false, true);
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                if(flag == 0){
                    closeProgress();
                }else{
                    // Restores the page number raised in onLoadMore, so the next attempt asks for
                    // the same page.
                    pageIndex--;
                    loadMoreListViewContainer.loadMoreError(0,"网络错误");
                }
                Util.showToast(getActivity(), "网络错误");
            }
        });
    }
    /**
     * Renders list entries with an avatar and a display name, and opens the friend activity for
     * the tapped account.
     */
    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // A row's id is its position, so ids shift when the list is replaced.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated only when there is no recycled view; recycled rows get every
            // field overwritten below.
            if (view == null) {
                view = LayoutInflater.from(ConcernFragment.this.getActivity()).inflate(R.layout.fansitem2, viewGroup, false);
            }
            final FocusAndFansModel model = list.get(i);

            CircleImageView fansheadicon = ViewHolder.get(view,R.id.fansheadicon);
            ImageView gender = ViewHolder.get(view,R.id.gender);
            final TextView textview_desc = ViewHolder.get(view,R.id.textview_desc);//用户昵称

            final ImageView foucus = ViewHolder.get(view,R.id.foucus);

            Glide.with(getActivity())
                    .load(Util.getImgUrl(model.getPicture()))
                    .error(R.mipmap.avatar)
                    .crossFade()
                    .into(fansheadicon);
            //区分当前登录用户和别的用户
            if(!TextUtils.isEmpty(model.getUserNick()) && !model.getUserNick().equals(" ") && !model.getUserNick().equals("null")){
                if(UserManager.currentUserInfo.getUserNick().equals(model.getUserNick())){
                    textview_desc.setText(model.getUserNick());
                }else {
                    textview_desc.setText(Util.changeNick(model.getUserNick()));
                }
            }else{
                if(UserManager.currentUserInfo.getUserAccount().equals(model.getLoginName())){
                    textview_desc.setText(model.getLoginName());
                }else{
                    textview_desc.setText(Util.changeNick(model.getLoginName()));
                }
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the logged-in user's own entry does nothing; any other entry opens
                    // FrientDynamicActivity with that login name.
                    String nick = model.getLoginName();
                    if (!TextUtils.isEmpty(nick) && nick.equals(UserManager.getAccount(getActivity()))){
                        return;
                    }
                    Intent intent = new Intent(ConcernFragment.this.getActivity(),FrientDynamicActivity.class);
                    intent.putExtra("loginName",model.getLoginName() );
                    ConcernFragment.this.getActivity().startActivity(intent);
                }
            });
            return view;
        }
        /**
         * Sends a follow request from the current account to user. If the server's msg is the
         * follow-success text, the cached attention count goes up by one. Otherwise the button is
         * reset to its unfollowed style and the count goes down by one, never below zero.
         */
        private void toggleF(final FocusAndFansModel user, final Button button) {
            if (!Util.isNetworkAvailable(getActivity())) {
                Util.showToast(getActivity(), "网络不可用");
                return;
            }
            String url = "http://portal.example/portal/mobile-api/bookFriendInfo/attendFriend.do?clickUser="
                    + UserManager.currentUserInfo.getUserAccount() + "&mainUser=" + user.getLoginName()+"&siteId="+Urls.siteId+"&token="+UserManager.currentUserInfo.getToken();
            HttpUtils http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(0);
            http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    try {
                        JSONObject json = (JSONObject) JsonParser.checkError(info.result);
                        String msg = json.has("msg") ? json.getString("msg")
                                : null;

                        // For example, a cached count of "5" becomes "6" on success and "4"
                        // otherwise, and "0" stays "0" when the request does not succeed.
                        int mFansCount = Integer.parseInt(UserManager.currentUserInfo
                                .getAttention());
                        if ("关注成功".equals(msg)) {
                            mFansCount++;
                            UserManager.currentUserInfo.setAttention(String
                                    .valueOf(mFansCount));
                        } else {
                            setButtonStyle(button, false);
                            if (mFansCount > 0) {
                                mFansCount--;
                                UserManager.currentUserInfo
                                        .setAttention(String.valueOf(mFansCount));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException arg0, String msg) {
                    Util.showToast(getActivity(), "请求数据错误");
                }
            });
        }

        /**
         * true gives the followed look (followed label, plain background, muted text); false gives
         * the red "+ follow" look with white text.
         */
        private void setButtonStyle(Button btnLastGuyRight, boolean fouces) {
            if (fouces) {
                btnLastGuyRight.setText("已关注");
                btnLastGuyRight.setBackgroundResource(R.drawable.btn_fans_bg);
                btnLastGuyRight.setTextColor(getResources().getColor(
                        R.color.s_lit_content_color));

            } else {
                btnLastGuyRight.setText("+  关注");
                btnLastGuyRight
                        .setBackgroundResource(R.drawable.btn_fans_bg_red);
                btnLastGuyRight.setTextColor(getResources().getColor(R.color.white));

            }
        }
    }
}
