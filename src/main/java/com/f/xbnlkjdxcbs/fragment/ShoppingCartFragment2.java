/*
 * Shows the signed-in user's shopping cart as a list whose rows swipe open to reveal a delete
 * button, keeps a running total of the checked items, and hands those items to an order screen.
 * Each onResume fetches the cart over HTTP and replaces pageList, the one list that the inner
 * adapter, the select-all box, checkGroup and statistics() all read and change. A row checkbox
 * calls checkGroup, which syncs the select-all box and then calls statistics() to rebuild
 * totalPrice and the empty-cart tip. A deletion is sent to the server first, and the row leaves
 * the shared list only after a success reply. Tapping pay gathers the checked entities and their
 * IDs into mIds and starts KindsFragmentActivity with them.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.entities.ShoppingEntity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.interf.CheckInterface;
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

import in.srain.cube.views.loadmore.LoadMoreDefaultFooterView;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 该列表类型可以左滑删除
 */

public class ShoppingCartFragment2 extends FragmentBase implements OnClickListener, CheckInterface {

    /**
     * Host activity, cast in onAttach and used for back navigation; attaching to any other
     * activity type throws ClassCastException there.
     */
    private KindsFragmentActivity kf;
    /**
     * Intent extra key that tells KindsFragmentActivity which fragment to show; pay sends
     * "CommitOrderFragment" under it.
     */
    public static final String FRAGMENTTAG = "fgname";
    private View rootView;
    private TextView noDataTip;
    private Button buyAll;
    private ListView lv;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private LoadMoreDefaultFooterView footerView;
    /**
     * Page number sent with the cart request; it stays 1 here, and with pageSize=200 one request
     * returns up to 200 entries.
     */
    private int pageIndex = 1;//数据页
    private ShoppingCartAdapter shoppingCartAdapter;//适配器
    /**
     * Shared cart data: the adapter holds this same reference after every setShoppingCartBeanList
     * call, so checks and removals made through either side are seen by both.
     */
    private List<ShoppingEntity> pageList = new ArrayList<ShoppingEntity>();

    /**
     * Lets buyAllBooks show its progress dialog only for the first purchase request in this
     * fragment's life.
     */
    private boolean showFirst = true;

    private TextView tv_buyAll;
    private TextView tv_TotalPrice;
    private CheckBox allCheck;
    /**
     * Handle of the latest request; each send overwrites it.
     */
    private HttpHandler<String> handler;
    /**
     * Sum of the checked items' member prices; statistics() rebuilds it, and each cart load resets
     * it to zero.
     */
    private double totalPrice = 0.00;
    /**
     * Release-library IDs of the checked items; pay refills it, and buyAllBooks reads and clears
     * it.
     */
    private List<String> mIds = new ArrayList<String>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        kf = (KindsFragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.shoppingcartfragment, container, false);
        initUI();
        return rootView;
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        //返回
        rootView.findViewById(R.id.shoppingback).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                kf.onBackPressed();
            }
        });
        //底部购买布局
        buyAll = (Button) rootView.findViewById(R.id.buyall);
        buyAll.setOnClickListener(this);
        lv = (ListView) rootView.findViewById(R.id.bookslist);
        noDataTip = (TextView) rootView.findViewById(R.id.nodatatip);
        loadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
        //底部加载布局
        footerView = new LoadMoreDefaultFooterView(getActivity());
        footerView.setVisibility(View.GONE);
        //列表底部复选框，合计，去结算
        tv_TotalPrice = (TextView) rootView.findViewById(R.id.total_price);
        tv_buyAll = (TextView) rootView.findViewById(R.id.pay);
        tv_buyAll.setOnClickListener(this);
        allCheck = (CheckBox) rootView.findViewById(R.id.check_all);
        shoppingCartAdapter = new ShoppingCartAdapter(getActivity());
        lv.setAdapter(shoppingCartAdapter);
        // Gives the adapter the empty pageList reference, so the list shows no rows until the
        // first load finishes.
        shoppingCartAdapter.setShoppingCartBeanList(pageList);
        shoppingCartAdapter.setCheckInterface(this);
        allCheck.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the cart every time the fragment comes back to the foreground,
        // for example after returning from the order screen.
        initData();
    }

    /**
     * 加载网络数据
     */
    private void initData() {
        // Without a network the request is skipped and the current list stays on screen.
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        String ur = "http://press.example/portal/mobile-api/mobileCart/getCartList.do?loginName=" + UserManager.currentUserInfo.getUserAccount() + "&pageIndex=" + pageIndex + "&pageSize=200";
        LogUtil.w("购买车: " + ur);
        // The token is appended after the log call, so the logged URL does not contain it.
        ur += "&token=" + UserManager.currentUserInfo.getToken();
        HttpUtils http = new HttpUtils();
        // A cache expiry of 0 makes each identical GET go to the server rather than reuse a cached
        // reply.
        http.configCurrentHttpCacheExpiry(0);
        handler = http.send(HttpRequest.HttpMethod.GET, ur,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            // checkError handles the server's error status with the activity
                            // context; the result is cast to a JSONObject whose "bookList" array
                            // holds the cart entries.
                            JSONObject obj = (JSONObject) JsonParserUtil.checkError(responseInfo.result, getActivity());
                            // Reassigning pageList and then passing it to the adapter keeps both
                            // pointing at the same new list; checks made on the old list are
                            // dropped.
                            pageList = JsonParserUtil.parserShopping(obj.getJSONArray("bookList"));
                            shoppingCartAdapter.setShoppingCartBeanList(pageList);
                            // The select-all box and the total are reset here to match the freshly
                            // loaded list.
                            allCheck.setChecked(false);
                            if (pageList.size() == 0) {
                                allCheck.setChecked(false);
                                noDataTip.setVisibility(View.VISIBLE);
                            } else {
                                noDataTip.setVisibility(View.GONE);
                            }
                            totalPrice = 0.00;
                            tv_TotalPrice.setText("￥" + Util.roundByScale(totalPrice, 2));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.showToast(getActivity(), "请求数据错误");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Util.showToast(getActivity(), "请求数据错误");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The box has already toggled when onClick fires, so isChecked() gives the new state,
            // which is copied to every entity.
            case R.id.check_all:
                // On an empty cart the toggle is undone so the box never stays checked.
                if (pageList.size() == 0) {
                    Util.showToast(getActivity(), "购物车为空");
                    allCheck.setChecked(false);
                    return;
                }
                if (pageList.size() == 0) return;
                if (allCheck.isChecked()) {
                    for (int i = 0; i < pageList.size(); i++) {
                        pageList.get(i).setChecked(true);
                    }
                    shoppingCartAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < pageList.size(); i++) {
                        pageList.get(i).setChecked(false);
                    }
                    shoppingCartAdapter.notifyDataSetChanged();
                }
                statistics();
                break;
            case R.id.pay:
                if (pageList.size() > 0) {
                    // mIds is rebuilt from the current checks on every tap, in list order,
                    // together with the matching entities.
                    if (mIds != null) mIds.clear();
                    List<ShoppingEntity> singleList = new ArrayList<ShoppingEntity>();
                    for (int i = 0; i < pageList.size(); i++) {
                        ShoppingEntity shoppingEntity = pageList.get(i);
                        if (shoppingEntity.isChecked()) {
                            mIds.add(shoppingEntity.getReleaselibID());
                            singleList.add(shoppingEntity);
                        }
                    }
                    // For example, IDs "12" and "15" become "12,15"; with nothing checked the
                    // string is empty and the toast below stops the purchase.
                    final String allId = listToString(mIds);
                    if (TextUtils.isEmpty(allId)) {
                        Util.showToast(getActivity(), "请选择商品");
                        return;
                    }
                    Intent intent = new Intent(getActivity(), KindsFragmentActivity.class);
                    intent.putExtra(FRAGMENTTAG, "CommitOrderFragment");
                    // The checked entities go as a Serializable list, together with the formatted
                    // total and the joined ID string.
                    intent.putExtra("list", (Serializable) singleList);
                    intent.putExtra("price", Util.formatFloat(totalPrice));
                    intent.putExtra("allId", allId);
                    startActivity(intent);
                } else {
                    Util.showToast(getActivity(), "购物车为空");
                }
                break;
        }
    }

    /**
     * 单选框选择按钮回调
     */
    @Override
    public void checkGroup(int position, boolean isChecked) {
        // The entity is updated first, so isAllCheck and statistics below see the new state.
        ShoppingEntity shoppingEntity = pageList.get(position);
        shoppingEntity.setChecked(isChecked);
        if (pageList.size() == 0) return;
        // The select-all box mirrors whether every row is checked.
        if (isAllCheck()) {
            allCheck.setChecked(true);//全选
        } else {
            allCheck.setChecked(false);//反选
        }
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
    }

    /**
     * Binds cart entities to swipe-menu rows and sends checkbox clicks and delete taps back to the
     * fragment.
     */
    public class ShoppingCartAdapter extends BaseAdapter {
        private Context context;
        private List<ShoppingEntity> shoppingCartBeanList;
        private CheckInterface checkInterface;

        public ShoppingCartAdapter(Context context) {
            this.context = context;
        }

        /**
         * Stores the list reference as given, with no copy, and redraws.
         */
        public void setShoppingCartBeanList(List<ShoppingEntity> shoppingCartBeanList) {
            this.shoppingCartBeanList = shoppingCartBeanList;
            notifyDataSetChanged();
        }

        public void setCheckInterface(CheckInterface checkInterface) {
            this.checkInterface = checkInterface;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return shoppingCartBeanList == null ? 0 : shoppingCartBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return shoppingCartBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled rows are rebound below, so each view's content, check state and listeners
            // are set again for the new position.
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.shoppingitem, parent, false);

            final ShoppingEntity spe = shoppingCartBeanList.get(position);

            ImageView sc_iv = ViewHolder.get(convertView, R.id.bookcover);
            Glide.with(context)
                    .load(Util.getImgUrl(spe.getBookCoverPath()))
                    .error(R.mipmap.book_no_img)
                    .crossFade()
                    .into(sc_iv);
            TextView sc_tv_bn = ViewHolder.get(convertView, R.id.textview_bookname);
            sc_tv_bn.setText(spe.getBookName());
            TextView sc_tv_author = ViewHolder.get(convertView, R.id.textview_author);
            sc_tv_author.setText("作者：" + spe.getBookAuthor());
            ImageView sc_ib_sc = ViewHolder.get(convertView, R.id.deletesp);
            TextView tv_describe = ViewHolder.get(convertView, R.id.tv_describe);
            // The description is converted from HTML to plain text and cut to 29 characters plus
            // "..."; a 40-character text shows its first 29 characters.
            if (Util.htmlToText(spe.getDescribe()).toString().length() > 29) {
                tv_describe.setText(Util.htmlToText(spe.getDescribe()).toString().substring(0, 29) + "...");
            } else {
                tv_describe.setText(Util.htmlToText(spe.getDescribe()));
            }
            ImageButton deletebook = ViewHolder.get(convertView, R.id.delete_book);
            CheckBox cb = ViewHolder.get(convertView, R.id.check_box);
            final SwipeHorizontalMenuLayout sml = ViewHolder.get(convertView, R.id.sml);
            TextView spc = ViewHolder.get(convertView, R.id.saleprice);
            // An empty member price shows "0" with no currency sign; otherwise the parsed value is
            // rounded to two places.
            String sp = TextUtils.isEmpty(spe.getMemberprice()) ? "0" : "￥" + Util.roundByScale(Double.parseDouble(spe.getMemberprice()), 2);
            spc.setText(sp);
            TextView xnc = ViewHolder.get(convertView, R.id.price);
            // Draws a strike-through line over the list price.
            xnc.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//删除线
            xnc.setText(spe.getBookPrice() + "虚拟币");
            // Set from the entity so that a recycled checkbox shows this row's state.
            cb.setChecked(spe.isChecked());
            // A click listener is used rather than a change listener, so the programmatic
            // setChecked above does not fire checkGroup.
            cb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkInterface.checkGroup(position, ((CheckBox) v).isChecked());//向外暴露接口
                }
            });
            // The row turns gray once its menu has fully opened and white again once it has fully
            // closed.
            sml.setSwipeListener(new SwipeSwitchListener() {
                @Override
                public void beginMenuOpened(SwipeMenuLayout view) {

                }

                @Override
                public void beginMenuClosed(SwipeMenuLayout view) {
                }

                @Override
                public void endMenuOpened(SwipeMenuLayout view) {
                    sml.setBackgroundResource(R.color.gray);
                }

                @Override
                public void endMenuClosed(SwipeMenuLayout view) {
                    sml.setBackgroundResource(R.color.white);
                }
            });
            deletebook.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is closed before the request so the row is not left open.
                    sml.smoothCloseMenu();
                    delete(spe);
                }
            });

            return convertView;
        }

        /**
         * Checks network and login, then asks the server to remove one unit of the item; the local
         * list changes only on success.
         */
        protected void delete(final ShoppingEntity spe) {
            if (!Util.isNetworkAvailable(context)) {
                Util.showToast(context, "网络不可用");
                return;
            }
            if (!UserManager.isLogin()) {
                Util.showToast(context, "暂未登录 无法删除");
                return;
            }
            // Sends the item's release-library ID with number=1, activityId=1 and the site ID.
            String url = "http://press.example/portal/mobile-api/mobileCart/addOrDeleteCart.do?" + "pubId=" + spe.getReleaselibID() + "&number=1&loginName=" + UserManager.currentUserInfo.getUserAccount() + "&activityId=1&siteId=" + Urls.siteId;
            LogUtil.w("===删除图书===" + url);
            url += "&token=" + UserManager.currentUserInfo.getToken();
            HttpUtils http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(0);
            handler = http.send(HttpRequest.HttpMethod.GET, url,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                if (JsonParser.checkError(responseInfo.result) == null) {
                                    Util.showToast(context, JsonParser.errorMsg);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Util.showToast(context, "请求数据错误");
                                return;
                            }
                            // Removes the same entity object from the shared list, so statistics()
                            // sees the removal and recomputes the total and the empty tip.
                            shoppingCartBeanList.remove(spe);
                            shoppingCartAdapter.notifyDataSetChanged();
                            statistics();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Util.showToast(context, "请求数据错误");
                        }
                    });
        }
    }

    /**
     * @Description 用于把一个list按逗号分隔转成字符串
     */
    public String listToString(List<String> list) {
        if (list == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean first = true;
        //第一个前面不拼接","
        for (String string : list) {
            if (first) {
                first = false;
            } else {
                result.append(",");
            }
            result.append(string);
        }
        return result.toString();
    }

    /**
     * @Description 全部购买时调用；
     */
    private void buyAllBooks(final ShoppingEntity bookList, final String price) {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        if (!UserManager.isLogin()) {
            Util.showToast(getActivity(), "暂未登录 无法购买");
            return;
        }
        final String allId = listToString(mIds);
        String ur = "http://press.example/portal/mobile-api/mobileBook/buyBook.do?" + "type=" + 1 + "&siteId=" + Urls.siteId + "&loginName=" + UserManager.currentUserInfo.getUserAccount() + "&pubIds=" + allId;
        LogUtil.w("==全部购买==" + ur);
        ur += "&token=" + UserManager.currentUserInfo.getToken();
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        // Uses 30-second connect and read timeouts.
        http.configTimeout(30 * 1000);//设置连接超时
        http.configSoTimeout(30 * 1000);
        handler = http.send(HttpRequest.HttpMethod.GET, ur,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (showFirst) {
                            showProgress("加载中...");
                            showFirst = false;
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        closeProgress();
                        try {
                            JSONObject obj = (JSONObject) JsonParser.checkError(responseInfo.result);
                            // The purchase counts as successful only when checkError returns an
                            // object with a "msg" field, which is shown to the user.
                            if (obj != null && obj.has("msg")) {
                                Util.showToast(getActivity(), obj.getString("msg"));
                                //购买成功时数据
                                int orie = Integer.parseInt(UserManager.currentUserInfo.getBookNum());
                                if (orie > 0) {
                                    int new_orie = orie + mIds.size();
                                    UserManager.currentUserInfo.setBookNum(String.valueOf(new_orie));
                                }
                                // Subtracts the price from the stored balance unless the price is
                                // empty; for example, "50" minus "12.5" stores "37.5".
                                if (!"".equals(price)) {
                                    Float balance = Float.parseFloat(UserManager.currentUserInfo.getBalance());
                                    Float toPrice = Float.parseFloat(price);
                                    Float rest = balance - toPrice;
                                    UserManager.currentUserInfo.setBalance(rest + "");
                                }
                                // For each bought ID, the matching rows are removed, and their
                                // member price is taken off totalPrice while the total is nonzero.
                                for (int i = 0; i < mIds.size(); i++) {
                                    for (int j = 0; j < pageList.size(); j++) {
                                        if (mIds.get(i).equals(pageList.get(j).getReleaselibID())) {
                                            if (totalPrice != 0.00) {
                                                totalPrice = Util.formatFloat(totalPrice) - Util.formatFloat(Float.parseFloat(pageList.get(j).getMemberprice()));
                                            }
                                            pageList.remove(j);
                                            pageList.remove(mIds.get(i));
                                        }
                                    }
                                }
                                shoppingCartAdapter.notifyDataSetChanged();
                                // When nothing is left, the footer is removed, the empty tip is
                                // shown and the total reads zero.
                                if (pageList.size() == 0) {
                                    lv.removeFooterView(footerView);
                                    noDataTip.setVisibility(View.VISIBLE);
                                    allCheck.setChecked(false);
                                    tv_TotalPrice.setText("￥:0.00");
                                } else {
                                    // The "#.00" pattern gives, for example, 5.5 as "5.50" and 0.5
                                    // as ".50".
                                    DecimalFormat df = new DecimalFormat("#.00");
                                    tv_TotalPrice.setText("￥:" + df.format(totalPrice));
                                }

                                mIds.clear();
                            } else {
                                Util.showToast(getActivity(), JsonParser.errorMsg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        closeProgress();
                        Util.showToast(getActivity(), "请求数据错误");
                    }
                });
    }


    //判断是否全选
    private boolean isAllCheck() {

        // Returns true on an empty list, since no entry is unchecked.
        for (ShoppingEntity book : pageList) {
            if (!book.isChecked())
                return false;
        }

        return true;
    }

    /**
     * 统计操作
     */
    public void statistics() {
        // Starts from zero and adds each checked entry's member price, with an empty price
        // counting as 0; checked prices "10" and "5.5" give 15.5.
        totalPrice = 0.00;

        for (int i = 0; i < pageList.size(); i++) {
            ShoppingEntity shoppingEntity = pageList.get(i);
            if (shoppingEntity.isChecked()) {
                double priSale = TextUtils.isEmpty(shoppingEntity.getMemberprice()) ? 0 : Double.parseDouble(shoppingEntity.getMemberprice());
                totalPrice += Util.formatFloat(priSale);
            }
        }
        tv_TotalPrice.setText("￥" + Util.roundByScale(totalPrice, 2));
        // Also sets the empty-cart tip and select-all box, so callers that remove rows need no
        // separate update.
        if (pageList.size() == 0) {
            allCheck.setChecked(false);
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

}
