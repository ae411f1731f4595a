/*
 * Shows the signed-in user's shopping cart as a list. The user can tick items, see the total
 * member price of the ticked ones, delete single items and send the ticked items to the order
 * screen. Each onResume fetches up to 200 cart entries over HTTP and hands the parsed list to the
 * inner adapter, which keeps the very same list object as pageList, so rows, checkbox states and
 * the total all read one shared list. Row checkboxes call back into checkGroup through
 * CheckInterface. The select-all box, row ticks and deletes all call statistics, which rebuilds
 * totalPrice, and the pay button forwards that total.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.f.xbnlkjdxcbs.entities.ShoppingEntity;
import com.f.xbnlkjdxcbs.interf.CheckInterface;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCarActivity extends ActivityBase implements View.OnClickListener, CheckInterface {

    /**
     * Request page number. It stays at 1 in this class, so with pageSize=200 only the first 200
     * cart entries are fetched.
     */
    private int pageIndex = 1;

    private boolean showFirst = true;
    private CheckBox allCheck;// 全选框
    private Button buyAll;
    private ImageButton imgShopBack; // 购物车的返回箭头
    private ListView lv;
    private TextView tv_TotalPrice;
    private TextView tv_buyAll;
    private HttpHandler<String> handler;

    private ShoppingCartAdapter shoppingCartAdapter; // 适配器
    /**
     * Cart entries on screen. Each successful load replaces this with a fresh list that is then
     * shared by reference with shoppingCartAdapter, so removals made inside the adapter show up
     * here too.
     */
    private List<ShoppingEntity> pageList = new ArrayList<>();
    /**
     * Sum of member prices of the ticked entries. statistics rebuilds it from zero and each load
     * resets it to zero; the pay action passes it on as the order price.
     */
    private double totalPrice = 0.00;
    private TextView noDataTip; //显示无数据tip
    /**
     * Release ids of the ticked entries, refilled on every pay click before being joined into one
     * comma-separated string.
     */
    private List<String> mIds = new ArrayList<>();
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private LoadMoreDefaultFooterView footerView;

    /**
     * Only builds views here; loading is left to onResume, so the cart is fetched again each time
     * the screen returns to the front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shoppingcartfragment);
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * handler holds whichever request started last, the cart load or a delete, and that one is
     * cancelled before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads the cart with a cache-free GET. On a valid response the rows, the empty-state tip, the
     * select-all box and the total label are all reset to match the new data.
     */
    private void initData() {
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }

        // The token is always the last parameter, so cutting the URL at "&token=" for the log
        // drops the token and nothing else.
        String url = "http://bookstore.example/portal/mobile-api/mobileCart/getCartList.do" + "?loginName=" + UserManager.currentUserInfo.getUserAccount() + "&pageIndex=" + pageIndex + "&pageSize=200" + "&token=" + UserManager.currentUserInfo.getToken();
        // 不在日志中输出token
        LogUtil.w("购买车: " + url.substring(0, url.indexOf("&token=")));
        HttpUtils httpUtils = new HttpUtils();
        // An expiry of 0 keeps xUtils from answering this GET from its cache, so each resume sees
        // the server's current cart.
        httpUtils.configCurrentHttpCacheExpiry(0);

        handler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                JSONObject o = null;
                try {
                    // checkError returns null for an error response, and then nothing on screen
                    // changes.
                    o = (JSONObject) JsonParserUtil.checkError(response.result, ShoppingCarActivity.this);
                    if (o == null) {
                        return;
                    }
                    // Assigning a new list to pageList makes the setter call below necessary;
                    // without it the adapter would keep showing the old list, and deletes would no
                    // longer reach pageList.
                    pageList = JsonParserUtil.parserShopping(o.getJSONArray("bookList"));
                    shoppingCartAdapter.setShoppingCartBeanList(pageList);
                    allCheck.setChecked(false);
                    if (pageList.size() == 0) {
                        allCheck.setChecked(false);
                        noDataTip.setVisibility(View.VISIBLE);
                    } else {
                        noDataTip.setVisibility(View.GONE);
                    }
                    // No sum is computed after a reload; the label shows zero until a tick runs
                    // statistics.
                    totalPrice = 0.00;
                    //显示总价格
                    tv_TotalPrice.setText("￥" + Util.roundByScale(totalPrice, 2));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.showToast(ShoppingCarActivity.this, "请求数据错误");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Util.showToast(ShoppingCarActivity.this, "请求数据错误");
            }
        });
    }

    /**
     * Wires the back, pay and select-all clicks to onClick and attaches the adapter. The adapter
     * also gets this activity as its CheckInterface, so row checkboxes report to checkGroup. These
     * fields must exist before initData's callback runs, which the onCreate-before-onResume order
     * ensures.
     */
    private void initUI() {
        imgShopBack = (ImageButton) findViewById(R.id.shoppingback);
        imgShopBack.setOnClickListener(this);
        buyAll = (Button) findViewById(R.id.buyall);
        buyAll.setOnClickListener(this);

        lv = (ListView) findViewById(R.id.bookslist);
        noDataTip = (TextView) findViewById(R.id.nodatatip);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        footerView = new LoadMoreDefaultFooterView(this);
        footerView.setVisibility(View.GONE);
        shoppingCartAdapter = new ShoppingCartAdapter(this);

        tv_TotalPrice = (TextView) findViewById(R.id.total_price);
        tv_buyAll = (TextView) findViewById(R.id.pay);
        tv_buyAll.setOnClickListener(this);
        allCheck = (CheckBox) findViewById(R.id.check_all);

        lv.setAdapter(shoppingCartAdapter);

        shoppingCartAdapter.setShoppingCartBeanList(pageList);

        shoppingCartAdapter.setCheckInterface(this);

        allCheck.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shoppingback:
                onBackPressed();
                break;
            // When this case runs the box has already toggled, so isChecked gives the new state,
            // which is copied onto every entry. With an empty cart the tick is undone and a toast
            // is shown instead.
            case R.id.check_all://选中所有
                if (pageList.size() == 0) {
                    Util.showToast(ShoppingCarActivity.this, "购物车为空");
                    allCheck.setChecked(false);
                    break;
                }
                if (pageList.size() != 0) {
                    if (allCheck.isChecked()) {
                        for (int im = 0; im < pageList.size(); im++) {
                            pageList.get(im).setChecked(true);
                        }
                        shoppingCartAdapter.notifyDataSetChanged();
                    } else {
                        for (int im = 0; im < pageList.size(); im++) {
                            pageList.get(im).setChecked(false);
                        }
                        shoppingCartAdapter.notifyDataSetChanged();
                    }
                }
                statistics();
                break;
            // Collects the ticked entries and their release ids; three ticked ids "a", "b", "c"
            // give allId "a,b,c". If nothing is ticked, the joined string is empty and the user is
            // asked to choose items. The price sent is the totalPrice from the last statistics
            // call.
            case R.id.pay://购买
                if (pageList.size() > 0) {
                    if (mIds != null) {
                        mIds.clear();
                    }
                    List<ShoppingEntity> list = new ArrayList<>();
                    for (int i = 0; i < pageList.size(); i++) {
                        ShoppingEntity spe = pageList.get(i);
                        if (spe.isChecked()) {
                            mIds.add(spe.getReleaselibID());
                            list.add(spe);
                        }
                    }
                    String allId = listToString(mIds);

                    if (TextUtils.isEmpty(allId)) {
                        Util.showToast(ShoppingCarActivity.this, "请选择商品");
                        break;
                    }
                    Intent intent = new Intent(this, CommitOrderActivity.class);
                    intent.putExtra("list", (Serializable) list);
                    intent.putExtra("price", Util.formatFloat(totalPrice));
                    intent.putExtra("allId", allId);
                    startActivity(intent);

                } else {
                    Util.showToast(ShoppingCarActivity.this, "购物车为空");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选中与不选中
     *
     * @param position 选中项的下标
     * @param isChecked 是否选中
     */
    @Override
    public void checkGroup(int position, boolean isChecked) {
        // Updates the entry first. The select-all box is then ticked only when every entry is
        // ticked, and the rows are redrawn and the total recomputed. For example, ticking the last
        // unticked entry of three makes isAllCheck true and ticks the box.
        pageList.get(position).setChecked(isChecked);
        if (pageList.size() == 0) {
            return;
        }
        if (isAllCheck()) {
            allCheck.setChecked(true);
        } else {
            allCheck.setChecked(false);
        }
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
    }

    /**
     * Joins with commas and no trailing separator: ["a"] gives "a", an empty list gives "" and a
     * null list gives null.
     */
    public String listToString(List<String> list) {
        if (list == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean first = true;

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
     * True when every entry is ticked, and also true for an empty list, because the loop never
     * runs.
     */
    private boolean isAllCheck() {
        for (ShoppingEntity spe : pageList) {
            if (!spe.isChecked())
                return false;
        }
        return true;
    }

    /**
     * 统计操作 1.先清空全局计数器<br>
     * 2.遍历所有子元素，只要是被选中状态的，就进行相关的计算操作<br>
     * 3.给底部的textView进行数据填充
     */
    public void statistics() {
        // Counts only ticked entries with a non-empty member price. Each price is parsed as a
        // double and passed through Util.formatFloat before being added, and the label shows the
        // sum through roundByScale with scale 2.
        totalPrice = 0.00;
        for (int i = 0; i < pageList.size(); i++) {
            ShoppingEntity spe = pageList.get(i);
            if (spe.isChecked() && !TextUtils.isEmpty(spe.getMemberprice())) {
                totalPrice += Util.formatFloat(Double.parseDouble((spe.getMemberprice())));
            }
        }
        tv_TotalPrice.setText("￥" + Util.roundByScale(totalPrice, 2));
        if (pageList.size() == 0) {
            allCheck.setChecked(false);
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * Row adapter for the cart. It stores the list it is given rather than a copy, and reports
     * checkbox clicks through the CheckInterface that the activity sets.
     */
    public class ShoppingCartAdapter extends BaseAdapter {
        private List<ShoppingEntity> shoppingCartBeanList;
        private Context context;
        private CheckInterface checkInterface;

        public ShoppingCartAdapter(Context context) {
            super();
            this.context = context;
        }

        public void setShoppingCartBeanList(List<ShoppingEntity> list) {
            this.shoppingCartBeanList = list;
            notifyDataSetChanged();
        }

        public void setCheckInterface(CheckInterface checkInterface) {
            this.checkInterface = checkInterface;
        }

        @Override
        public int getCount() {
            // A null list, before any setter call, shows as zero rows.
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
            // A row is inflated only when no recycled view is passed in. All texts and listeners
            // are then set again, since a recycled row may still hold another entry's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.shoppingitem, parent, false);
            }

            final ShoppingEntity spe = shoppingCartBeanList.get(position);
            ImageView book_cover = ViewHolder.get(convertView, R.id.bookcover);
            Glide.with(context)
                    .load(com.f.xbnlkjdxcbs.utils.Util.getImgUrl(spe.getBookCoverPath()))
                    .error(R.mipmap.book_no_img)
                    .crossFade()
                    .into(book_cover);
            TextView tv = ViewHolder.get(convertView, R.id.textview_bookname);
            tv.setText(spe.getBookName());
            tv = ViewHolder.get(convertView, R.id.textview_author);
            tv.setText("作者：" + spe.getBookAuthor());
            ImageView deleteSp = ViewHolder.get(convertView, R.id.deletesp);
            tv = ViewHolder.get(convertView, R.id.tv_describe);
            // The length test uses the raw text, which may contain HTML. The stripped text is cut
            // only if it still exceeds 29 characters; 40 visible characters become the first 29
            // plus "...".
            if (spe.getDescribe().length() > 29) {
                // 去掉html标签后的文字可能不足29个字符
                String text = Util.htmlToText(spe.getDescribe()).toString();
                String s = text.length() > 29 ? text.substring(0, 29) + "..." : text;
                tv.setText(s);
            } else {
                tv.setText(Util.htmlToText(spe.getDescribe()));
            }
            ImageButton delete_book = ViewHolder.get(convertView, R.id.delete_book);
            final CheckBox checkBox = ViewHolder.get(convertView, R.id.check_box);
            final SwipeHorizontalMenuLayout sml = ViewHolder.get(convertView, R.id.sml);
            tv = ViewHolder.get(convertView, R.id.saleprice);
            // An empty member price shows as a bare "0" with no currency sign; otherwise the
            // parsed price is shown through roundByScale with scale 2.
            tv.setText(TextUtils.isEmpty(spe.getMemberprice()) ? "0" : "￥" + Util.roundByScale(Double.parseDouble(spe.getMemberprice()), 2));
            tv = ViewHolder.get(convertView, R.id.price);
            // setFlags replaces all paint flags with strike-through, so the list price appears
            // crossed out next to the member price.
            tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
            tv.setText(spe.getBookPrice() + "虚拟币");
            checkBox.setChecked(spe.isChecked());
            // When this listener runs the box has already toggled, so isChecked is the new state,
            // passed to checkGroup with this row's position.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    checkInterface.checkGroup(position, checkBox.isChecked());// 暴露组选接口
                }
            });
            // The row turns gray once its swipe menu is fully open and white again once it is
            // fully closed.
            sml.setSwipeListener(new SwipeSwitchListener() {
                @Override
                public void beginMenuClosed(SwipeMenuLayout view) {

                }

                @Override
                public void beginMenuOpened(SwipeMenuLayout view) {

                }

                @Override
                public void endMenuClosed(SwipeMenuLayout view) {
                    sml.setBackgroundResource(R.color.white);
                }

                @Override
                public void endMenuOpened(SwipeMenuLayout view) {
                    sml.setBackgroundResource(R.color.gray);
                }
            });
            // Closes the swipe menu before sending the delete request, so the row is not left open
            // while the request runs.
            delete_book.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sml.smoothCloseMenu();
                    delete(spe);
                }
            });

            return convertView;
        }

        /**
         * Asks the server to remove one unit of this entry and changes the local list only on a
         * valid response. Because the adapter's list is pageList itself, statistics then sees the
         * shorter list and updates the total and the empty tip.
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

            String url = "http://bookstore.example/portal/mobile-api/mobileCart/addOrDeleteCart.do" + "?pubId=" + spe.getReleaselibID() + "&number=1" + "&loginName=" +
                    UserManager.currentUserInfo.getUserAccount() + "&activityId=1" + "&siteId=" + Urls.siteId +
                    "&token=" + UserManager.currentUserInfo.getToken();

            LogUtil.w("===删除图书===" + url.substring(0, url.indexOf("&token=")));
            HttpUtils utils = new HttpUtils();
            utils.configCurrentHttpCacheExpiry(0);
            handler = utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {


                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // A null from checkError or any exception leaves the row in place, with no
                        // local change.
                        if (JsonParserUtil.checkError(responseInfo.result, ShoppingCarActivity.this) == null) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    shoppingCartBeanList.remove(spe);
                    shoppingCartAdapter.notifyDataSetChanged();
                    statistics();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Util.showToast(context, "请求数据错误");
                }
            });
        }
    }

}
