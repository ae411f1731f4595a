/*
 * Shows a paged list of collected books, either for the signed-in user or for another user when
 * the host activity's intent sets "is_other", with a swipe menu to remove an entry and taps that
 * open book detail. onAttach reads the intent extras, onCreateView builds views in initUI and then
 * initData calls loadData(0); the load-more handler bumps pageIndex and calls loadData(2), which
 * appends. All paths share the field list, which backs CollectionAdapter. A confirmed removal goes
 * from showDeleteDialog to doCollectionPost, which drops the entry from list and lowers the
 * collect count kept on UserManager.currentUserInfo.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.BookDetailActivity;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.entities.UserInfo;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.model.CollectionModel;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.utils.ViewHolder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tubb.smrv.SwipeHorizontalMenuLayout;
import com.tubb.smrv.SwipeMenuLayout;
import com.tubb.smrv.listener.SwipeSwitchListener;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreDefaultFooterView;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *收藏的书籍列表
 */
public class CollectionFragment extends FragmentBase implements View.OnClickListener {
    /**
     * Backing data for CollectionAdapter: replaced on the first load, appended to on load-more,
     * and shrunk after a removal succeeds.
     */
    private List<CollectionModel> list = new ArrayList<>();
    /**
     * The host activity, cast in onAttach, so any other host type throws ClassCastException there.
     */
    private KindsFragmentActivity kf;
    private View rootView;
    private ImageButton back,search;
    private TextView noDataTip;
    private ListView lv;

    private LoadMoreListViewContainer loadMoreListViewContainer;
    private LoadMoreDefaultFooterView footerView;

    // 默认加载第1页
    private int pageIndex = 1;
    /**
     * Created only when the first load returns at least one item; the load-more and removal
     * callbacks call notifyDataSetChanged on it, so they depend on that load having filled the
     * list.
     */
    private CollectionAdapter adapter;
    private int screenwidth;

    /**
     * Holds only the latest list request (or deleteCollection request); onDestroyView cancels
     * whatever this refers to at that moment.
     */
    private HttpHandler<String> handler;
    private TextView mTitle;
    private String mSex;

    /**
     * True when browsing someone else's collection: loadData then queries by loginName, and both
     * delete controls in a row return without acting.
     */
    private boolean mIsOther = false;
    private String loginName;
    private AlertDialog deleteCollect;
    /**
     * Runs before onCreateView, so the extras read here are already set when initData picks the
     * title and loadData builds the query.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        kf=(KindsFragmentActivity)activity;
        Intent mIntent = getActivity().getIntent();
        mIsOther = mIntent.getBooleanExtra("is_other", false);
        loginName = mIntent.getStringExtra("loginName");
        mSex = mIntent.getStringExtra("sex_other");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.collectionfragment,container,false);
        initUI();
        initData();
        return rootView;
    }
    private void initData() {
        loadData(0);
        // Only another user's list gets a gendered title: mSex "0" gives "她的收藏" (her collection),
        // any other value, including null, gives "他的收藏" (his collection).
        if (mIsOther){
            if (!TextUtils.isEmpty(mSex)&&"0".equals(mSex)){
                mTitle.setText("她的收藏");
            }else {
               mTitle.setText("他的收藏");
            }

        }
    }

    /**
     * @param currentAction 0默认加载 2加载更多
     */
    private void loadData(final int currentAction) {
        // Offline returns with a toast and no request, so neither progress nor the footer state
        // changes.
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }

        // Defaults to the signed-in account; replaced only in the other-user view when loginName
        // is non-empty.
        String name = UserManager.currentUserInfo.getUserAccount();
        if (mIsOther&&!TextUtils.isEmpty(loginName)){
            name=loginName;
        }
        // The page size of 200 is also the threshold onSuccess uses to decide whether another page
        // may exist.
        String url = "http://press.example/portal/mobile-api/mobileMember/getCollectList.do?pageIndex=" + pageIndex + "&loginName=" +name + "&pageSize=200&siteId=" + Urls.siteId + "&token=" + UserManager.currentUserInfo.getToken() + "&contentType=94";
        // 日志中不输出token
        LogUtil.w("==收藏===" + url.substring(0, url.indexOf("&token=")));

        HttpUtils http = new HttpUtils();
        // A cache expiry of 0 makes each call go to the network, so a reload after a removal
        // reflects the server.
        http.configCurrentHttpCacheExpiry(0);
        handler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog is only for the first load; load-more shows its state in the
                // footer instead.
                if (currentAction == 0) {
                    showProgress("加载中...");
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                List<CollectionModel> newList = JsonParserUtil.parseCollectList(responseInfo.result, getActivity());
                // Action 0 replaces the list and builds a fresh adapter; any other action appends
                // to the existing one.
                if (currentAction == 0) {
                    if (newList != null && newList.size() > 0) {
                        noDataTip.setVisibility(View.GONE);
                        list.clear();
                        list.addAll(newList);
                        adapter = new CollectionAdapter();
                        // The footer is attached only when a full page came back, e.g. 200 items
                        // enable load-more while 150 leave the list without it.
                        if (newList.size() >= 200) {
                            loadMoreListViewContainer.setLoadMoreView(footerView);
                            loadMoreListViewContainer.setLoadMoreUIHandler(footerView);
                        }

                        lv.setAdapter(adapter);
                    } else {
                        noDataTip.setVisibility(View.VISIBLE);
                    }
                    // Closes the progress dialog whether or not items were found.
                    closeProgress();
                } else {
                    if (newList != null && newList.size() > 0) {
                        list.addAll(newList);
                        adapter.notifyDataSetChanged();
                    }
                    // The second argument says whether more pages may remain: a page of 200 keeps
                    // load-more active, while 37 items or a null parse ends it.
                    loadMoreListViewContainer.loadMoreFinish(false, newList != null && newList.size() >= 200);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (currentAction == 0) {
                    closeProgress();
                } else {
                    // Reverses the increment made in onLoadMore, so the next load-more asks for
                    // the same page again.
                    pageIndex--;
                    loadMoreListViewContainer.loadMoreError(0, "网络错误");
                }
                Util.showToast(getActivity(), "网络错误");
            }
        });
    }

    /**
     * Looks up views and prepares a hidden footer; the footer is attached to the container only by
     * loadData once a full page arrives.
     */
    private void initUI() {
        back=(ImageButton)rootView.findViewById(R.id.collectionback);
        search=(ImageButton)rootView.findViewById(R.id.csearch_btn);
        mTitle = (TextView) rootView.findViewById(R.id.collecttitle);
        back.setOnClickListener(this);
        search.setOnClickListener(this);

        loadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
        // 创建footview
        footerView = new LoadMoreDefaultFooterView(getActivity());
        footerView.setVisibility(View.GONE);

        loadMoreListViewContainer.useDefaultFooter();
        noDataTip=(TextView)rootView.findViewById(R.id.nodatatip);
        lv=(ListView)rootView.findViewById(R.id.collectionlist);

        loadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
        footerView = new LoadMoreDefaultFooterView(getActivity());
        footerView.setVisibility(View.GONE);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenwidth = dm.widthPixels;

        // Advances the page before requesting it; a failed request steps pageIndex back in
        // onFailure.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                pageIndex++;
                loadData(2);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.collectionback:
                kf.onBackPressed();
                break;
        }
    }

    /**
     * Adapter over list; each row's root is a swipe layout with a hidden delete menu.
     */
    private class CollectionAdapter extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled row; listeners below are reset on every call
            // because recycled rows keep the previous position's handlers.
            if (convertView == null) {
                convertView = LayoutInflater.from(kf).inflate(R.layout.adapter_collection_item, parent, false);

            }

            SwipeHorizontalMenuLayout itemLayout = (SwipeHorizontalMenuLayout) convertView;
            // The same object that stays in list; doCollectionPost later removes it from list by
            // passing this reference.
            final CollectionModel clt = list.get(position);
            ImageView coverView = ViewHolder.get(convertView, R.id.bookcover);
            TextView nameView = ViewHolder.get(convertView, R.id.textview_bookname);
            TextView authorView = ViewHolder.get(convertView, R.id.textview_author);
            TextView priceView = ViewHolder.get(convertView, R.id.textview_pricesale);
            ImageView deleteView = ViewHolder.get(convertView, R.id.collection_delete);
            final SwipeHorizontalMenuLayout sml = ViewHolder.get(convertView, R.id.sml);

            TextView text_desc = ViewHolder.get(convertView, R.id.textview_desc);
            ImageView rvDeleteView = ViewHolder.get(convertView, R.id.rv_shanchu);
            TextView buyView =ViewHolder.get(convertView, R.id.textview_buy);

            text_desc.setText(Util.htmlToText(clt.getBookAbstract()));
            // Loads the cover asynchronously, falling back to a placeholder image if loading
            // fails.
            Glide.with(getActivity()).load(Util.getImgUrl(clt.getBigPic())).crossFade().error(R.mipmap.book_no_img).into(coverView);
            nameView.setText(clt.getProductName());
            String authorText = clt.getAuthor();
            // A null or empty author is shown as "暂无" (none).
            if (TextUtils.isEmpty(clt.getAuthor())) {
                authorText = "暂无";
            }
            authorView.setText("作者：" + authorText);

            // Forces two decimals without rounding, e.g. 12.5 shows as ￥12.50; a value needing a
            // third decimal makes setScale throw ArithmeticException.
            priceView.setText("￥" + new BigDecimal(clt.getMemberPrice()).setScale(2,BigDecimal.ROUND_UNNECESSARY));
            // Only the label depends on purchase state; both labels open the same detail screen.
            if(clt.getIsBuy()){
                buyView.setText("阅读");
            }else{
                buyView.setText("购买");
            }



            rvDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing entries is only possible from one's own list.
                    if (mIsOther) {
                        return;
                    }
                    showDeleteDialog(clt,clt.getProductName());
                }
            });
            buyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), BookDetailActivity.class);
                    intent.putExtra("fgname","BookdetailFragment");
                    // Looks up the entry at click time using the position captured when the row
                    // was bound.
                    intent.putExtra("bookid",list.get(position).getPubId());
                    getActivity().startActivity(intent);
                }
            });

            // Greys the row while its swipe menu is open and restores white when it closes.
            sml.setSwipeListener(new SwipeSwitchListener() {
                @Override
                public void beginMenuClosed(SwipeMenuLayout viewMenuLayout) {

                }

                @Override
                public void beginMenuOpened(SwipeMenuLayout viewMenuLayout) {

                }

                @Override
                public void endMenuOpened(SwipeMenuLayout viewMenuLayout) {
                    sml.setBackgroundResource(R.color.gray);
                }

                @Override
                public void endMenuClosed(SwipeMenuLayout viewMenuLayout) {
                    sml.setBackgroundResource(R.color.white);
                }
            });

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsOther) {
                        return;
                    }
                    // Closes the swipe menu first so the row is not left open behind the dialog.
                    sml.smoothCloseMenu();
                    showDeleteDialog(clt,clt.getProductName());

                }
            });


            // A tap anywhere on the row opens the same detail screen as the buy button.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), BookDetailActivity.class);
                    intent.putExtra("fgname","BookdetailFragment");
                    intent.putExtra("bookid",list.get(position).getPubId());
                    getActivity().startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Builds a new dialog on each call and stores it in deleteCollect; the custom layout is
     * installed into the window after show(), and the message names the book in 《》 quotes.
     */
    private void showDeleteDialog(final CollectionModel c, String s) {
        deleteCollect = new android.app.AlertDialog.Builder(getActivity()).create();
        deleteCollect.show();
        Window window = deleteCollect.getWindow();
        window.setContentView(R.layout.alert_dialog_exit);
        TextView okview = (TextView) window.findViewById(R.id.now_ok);
        TextView cancelview = (TextView) window.findViewById(R.id.now_cancel);
        TextView msg_tv = (TextView) window.findViewById(R.id.tv_hint_ldmessage);
        msg_tv.setText("您确定不再收藏《" +s+"》？");
        okview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the request and closes the dialog right away; the list changes only later,
                // in the request callback.
                doCollectionPost(c);

                if (deleteCollect != null && deleteCollect.isShowing())
                    deleteCollect.dismiss();


            }
        });
        cancelview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteCollect != null && deleteCollect.isShowing())
                    deleteCollect.dismiss();
            }
        });
    }

    private void doCollectionPost(final CollectionModel clt) {
        // Requires both a network connection and a signed-in user; each failed check ends with a
        // toast and no request.
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }

        if (!UserManager.isLogin()) {
            Util.showToast(getActivity(), "暂未登录 无法收藏");
            return;
        }
        String loginName = UserManager.currentUserInfo.getUserAccount();

        String url = "http://press.example/portal/mobile-api/mobileMember/addCollect.do?pubId=" + clt.getPubId() + "&loginName=" + loginName + "&productId=" + clt.getProductId() + "&siteId=" + Urls.siteId + "&token=" + UserManager.currentUserInfo.getToken();
        // 日志中不输出token
        LogUtil.w("===添加收藏==" + url.substring(0, url.indexOf("&token=")));
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // A null result from checkError ends the callback before anything is
                            // removed from the list.
                            JSONObject json = (JSONObject) JsonParser.checkError(responseInfo.result);
                            if (json != null && json.has("msg")) {
                                // The collect count is held as a string and decremented only while
                                // positive, e.g. "3" becomes "2" while "0" stays "0".
                                int count = Integer.parseInt(UserManager.currentUserInfo.getCollect());
                                if (count > 0) {
                                    UserInfo currentUserInfo = UserManager.currentUserInfo;
                                    currentUserInfo.setCollect((--count) + "");
                                }

                               Util.showToast(getActivity(),json.getString("msg"));
                            }
                            if (json == null) {
                                return;
                            }
                            list.remove(clt);
                            adapter.notifyDataSetChanged();
                            // Once the last entry is gone, the footer is removed and the
                            // empty-state tip is shown.
                            if (list.size() == 0) {
                                lv.removeFooterView(footerView);
                                noDataTip.setVisibility(View.VISIBLE);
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
     * Same success handling as doCollectionPost, but keyed by a ShelfBook's bookId, and its handle
     * replaces the one stored in handler.
     */
    private void deleteCollection(final ShelfBook dbook) {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }

        String url = "http://amobilereader/collectbook.do?bookId=" + dbook.getBookId() + "&loginName=" + UserManager.currentUserInfo.getUserAccount();
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        handler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = (JSONObject) JsonParser.checkError(responseInfo.result);
                    if (json != null && json.has("msg")) {
                        int count = Integer.parseInt(UserManager.currentUserInfo.getCollect());
                        if (count > 0) {
                            UserInfo currentUserInfo = UserManager.currentUserInfo;
                            currentUserInfo.setCollect((--count) + "");
                        }

                        Util.showToast(getActivity(), json.getString("msg"));

                    }

                    list.remove(dbook);
                    adapter.notifyDataSetChanged();

                    if (list.size() == 0) {
                        lv.removeFooterView(footerView);
                        noDataTip.setVisibility(View.VISIBLE);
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

    @Override
    public void onDestroyView() {
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        mIsOther = false;
        loginName = null;
        rootView = null;
        mSex = null;
        super.onDestroyView();
    }
}
