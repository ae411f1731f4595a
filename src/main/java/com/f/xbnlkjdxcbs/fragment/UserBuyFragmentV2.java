/*
 * Shows a paged list of purchased ebooks and opens a book's detail page when a row or its button
 * is tapped. The list belongs to the account returned by OtherUserManager when that name is
 * non-empty, otherwise to the logged-in user. Every load goes through getBuyList with a flag: 0 is
 * the first load with a progress dialog, 1 is pull-to-refresh, and 2 is load-more from the footer.
 * All three share one list instance that backs the adapter, plus pageIndex, isLoadSuc and the
 * saved footer holder. Each async callback, and resetLoadState on early exits, stops whichever
 * indicator matches the flag. onDestroyView cancels the last request still in flight.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.BookDetailActivity;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.adapter.HaveBuyRecyclerAdapter;
import com.f.xbnlkjdxcbs.entities.HaveBuyModel;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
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

public class UserBuyFragmentV2 extends FragmentBase {
    private RecyclerView lv;
    private TextView tip;
    private HttpHandler<String> mHandler;
    private View rootView;
    private ImageButton back;
    private HaveBuyRecyclerAdapter adapter;
    private List<HaveBuyModel> list;
    private SwipeRefreshLayout sfl;
    /**
     * One-based page number sent to the server; refresh resets it to 1, and load-more advances it
     * only after a successful load.
     */
    private int pageIndex = 1;
    /**
     * Footer holder saved on a load-more tap so the async callbacks for flag 2 can change its
     * text; it is null until the footer is tapped.
     */
    private HaveBuyRecyclerAdapter.ViewHolder holderf;
    /**
     * Set true when a response body is non-empty and false on network absence or HTTP failure; it
     * decides whether the next load-more moves to a new page or retries the same one.
     */
    private boolean isLoadSuc;
    private KindsFragmentActivity kf;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a KindsFragmentActivity; kf is
        // needed later by the back button.
        kf= (KindsFragmentActivity) activity;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_buy, container, false);
        // initUI must run first because initData attaches the adapter to the RecyclerView that
        // initUI looks up.
        initUI(rootView);
        initData();
        return rootView;
    }

    private void initUI(View rootView) {
        lv = (RecyclerView) this.rootView.findViewById(R.id.buylist);
        back = (ImageButton) this.rootView.findViewById(R.id.have_buy_back);
        Context context = rootView.getContext();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        lv.setLayoutManager(mLayoutManager);
        tip= (TextView) this.rootView.findViewById(R.id.nodatatip);
        sfl= (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        sfl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always goes back to page 1, and flag 1 makes the callback replace the
                // list rather than append to it.
                pageIndex=1;
                getBuyList(1);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored other-user info before leaving, so the owner name is not
                // carried into the next screen that uses it.
                OtherUserManager.clearinfo(getActivity());
                kf.onBackPressed();
            }
        });
    }
    private void initData(){
        // The same list object is handed to the adapter and later changed in place with
        // clear/addAll; assigning a new list would leave the adapter showing stale data.
        list= new ArrayList<HaveBuyModel>();
        adapter=new HaveBuyRecyclerAdapter(getActivity(),list);
        adapter.setOnClickListener(new HaveBuyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(HaveBuyRecyclerAdapter.ViewHolder holder, int position) {
                // 2: 列表项, 3: 加载更多
                if (holder.viewType==2){
                    // For item rows the adapter position indexes straight into list; rows with an
                    // empty book id are ignored.
                    String rbookId = list.get(position).getBookId();
                    if(TextUtils.isEmpty(rbookId)) return;
                    Intent intent=new Intent(getActivity(), BookDetailActivity.class);
                    intent.putExtra("fgname", "BookdetailFragment");
                    intent.putExtra("bookid", rbookId);
                    startActivity(intent);
                }else if (holder.viewType==3){
                    holder.refreshFooterText("加载中...");
                    // The holder is kept because the response arrives later and must update this
                    // footer.
                    holderf=holder;
                    // A failed earlier load leaves pageIndex unchanged so the same page is
                    // requested again. For example, if page 2 fails, the next tap asks for page 2
                    // again instead of page 3.
                    if (isLoadSuc){
                        pageIndex++;
                    }
                    getBuyList(2);
                }
            }
        });
        adapter.buttonSetOnclick(new HaveBuyRecyclerAdapter.ButtonInterface() {
            @Override
            public void onclick(View view, int position) {
                String rbookId = list.get(position).getBookId();
                if(TextUtils.isEmpty(rbookId)) return;
                Intent intent=new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("fgname", "BookdetailFragment");
                intent.putExtra("bookid", rbookId);
                startActivity(intent);
            }
        });
        lv.setAdapter(adapter);
        // Flag 0 shows the modal progress dialog and replaces the list on success.
        getBuyList(0);
    }
    private void getBuyList(final int flag) {
        // Early exits still call resetLoadState so a spinner or footer is not left waiting; only
        // the network check clears isLoadSuc.
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), getResources().getString(R.string.no_net));
            isLoadSuc=false;
            resetLoadState(flag);
            return;
        }
        if (!UserManager.isLogin()) {
            Util.showToast(getActivity(), getResources().getString(R.string.no_login_no_list));
            resetLoadState(flag);
            return;
        }
        // The token must stay the last parameter, because the log line below cuts the URL at
        // "&token=". A page size of 200 means most accounts fit on the first page.
        String url="http://press.example/portal/mobile-api/mobileMember/getBuyEbook.do?loginName="+ getBookOwerName()
                +"&pageIndex="+pageIndex+"&pageSize=200&siteId="+ Urls.siteId+"&token="+ UserManager.currentUserInfo.getToken();
        // 日志中不输出token
        LogUtil.w("===已购列表===" + url.substring(0, url.indexOf("&token=")));
        HttpUtils utils=new HttpUtils();
        // An expiry of 0 turns off the xUtils response cache, so every refresh or page request
        // goes to the network.
        utils.configCurrentHttpCacheExpiry(0);
        // Only the newest handler is kept, so onDestroyView can cancel only the latest request.
        mHandler = utils.send(HttpRequest.HttpMethod.GET,url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only the first load uses the dialog; refresh has the swipe spinner and
                        // load-more has the footer text.
                        if (flag==0){
                            showProgress("加载中...");
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (!TextUtils.isEmpty(responseInfo.result)){
                            isLoadSuc=true;
                            List<HaveBuyModel> hblist= JsonParserUtil.parseHaveBuyList(responseInfo.result,
                                    UserBuyFragmentV2.this.getActivity());
                            if ( hblist!= null) {
                                // Cases 0 and 1 differ only in which indicator they stop. Both
                                // replace the list and show the "no data" tip when the page is
                                // empty.
                                switch (flag){
                                    case 0:
                                        list.clear();
                                        if (hblist.size()==0){
                                            tip.setText("暂无数据");
                                            tip.setVisibility(View.VISIBLE);
                                        }else {
                                            tip.setVisibility(View.GONE);
                                            list.addAll(hblist);
                                        }
                                        closeProgress();
                                        adapter.notifyDataSetChanged();
                                        break;
                                    case 1:
                                        list.clear();
                                        if (hblist.size()==0){
                                            tip.setText("暂无数据");
                                            tip.setVisibility(View.VISIBLE);
                                        }else {
                                            tip.setVisibility(View.GONE);
                                            list.addAll(hblist);
                                        }
                                        sfl.setRefreshing(false);
                                        adapter.notifyDataSetChanged();
                                        break;
                                    case 2:
                                        // Load-more appends non-empty pages; an empty page changes
                                        // only the footer text and leaves the list as it is.
                                        if (hblist.size()!=0){
                                            list.addAll(hblist);
                                            adapter.notifyDataSetChanged();
                                        }else {
                                            holderf.refreshFooterText("没有更多数据");
                                        }
                                        break;
                                }

                            }else {
                                resetLoadState(flag);
                            }
                        }else {
                            resetLoadState(flag);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Clearing the flag makes the next footer tap retry the same pageIndex.
                        isLoadSuc=false;
                        switch (flag){
                            case 0:
                                closeProgress();
                                break;
                            case 1:
                                sfl.setRefreshing(false);
                                break;
                            case 2:
                                String loadmoreText = getResources().getString(R.string.loadmore_error);
                                holderf.refreshFooterText(loadmoreText);
                                break;
                        }
                        Util.showToast(getActivity(), getResources().getString(R.string.data_error));
                    }
                });
    }
    /**
     * Stops the indicator that belongs to the flag. Flag 2 reads holderf, which is set only by the
     * footer tap, and that tap is the only caller using flag 2.
     */
    private void resetLoadState(int flag) {
        if (flag==0){
            closeProgress();
        }else if (flag==1){
            sfl.setRefreshing(false);
        }else if (flag==2){
            holderf.refreshFooterText(getResources().getString(R.string.loadmore_error));
        }
    }
    private String getBookOwerName() {
        // Looks up the other-user name twice and uses it when it is non-empty; otherwise it falls
        // back to the logged-in account, which assumes currentUserInfo is set.
        return !TextUtils.isEmpty(OtherUserManager.getOtherUserName(getActivity())) ?
                OtherUserManager.getOtherUserName(getActivity()) : UserManager.currentUserInfo.getUserAccount();
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps a late response from touching views that have already been torn down.
        if (mHandler != null && !mHandler.isCancelled()) {
            mHandler.cancel();
        }
        super.onDestroyView();
    }
}
