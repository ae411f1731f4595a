/*
 * Lets the user confirm and pay for a list of books passed in by the launching Intent, with an
 * optional coupon. onCreate reads the items, price and publication ids, then initUI and initData
 * build the views, fetch usable coupons and register with WeChat and EventBus. Choosing a coupon
 * runs setTotalPrice, which rewrites mTotalPrice, mLosePrice and couponId. Committing either opens
 * the payment-mode window or goes straight to the balance confirm dialog. buyAllBooks1 then sends
 * the order, and its response decides between a local balance deduction, an Alipay task or a
 * WeChat request.
 */
package com.f.xbnlkjdxcbs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.adapter.CommitOrderAdapter;
import com.f.xbnlkjdxcbs.entities.EventMessageEntity;
import com.f.xbnlkjdxcbs.entities.PayResult;
import com.f.xbnlkjdxcbs.entities.ShoppingEntity;
import com.f.xbnlkjdxcbs.entities.WechatEntity;
import com.f.xbnlkjdxcbs.entities.event.BookBuyMessage;
import com.f.xbnlkjdxcbs.model.CouponModel;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.view.PaymentModeWindow;
import com.f.xbnlkjdxcbs.view.UserfulCouponWidow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单界面
 */
public class CommitOrderActivity extends ActivityBase implements View.OnClickListener {

    private ListView listView;
    private CommitOrderAdapter adapter;
    /**
     * Replaced in onCreate by the "list" extra; setTotalPrice reads each item's classify id and
     * member price.
     */
    private List<ShoppingEntity> orderList = new ArrayList<>();
    private List<CouponModel> couponList = new ArrayList<>();
    /**
     * Holds only the most recently started request, because each send overwrites it; onDestroy
     * cancels that one.
     */
    private HttpHandler<String> handler;
    private TextView commit, totalPrice, losePrice;
    private UserfulCouponWidow couponWidow;
    private ImageButton mBack;
    private AlertDialog commitDialog;
    /**
     * mTotalPrice is the price after the chosen coupon and is what buyAllBooks1 sends; mLosePrice
     * is the discount shown to the user.
     */
    private double mTotalPrice, mLosePrice;
    /**
     * Price from the Intent before any coupon; each coupon calculation restarts from it.
     */
    private double mOriginalPrice;
    /**
     * allIds goes into both requests as pubIds; couponId stays empty when no coupon applies.
     */
    private String allIds, couponId;

    private RelativeLayout yhLayout;

    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries the Alipay result map from the payment
     * thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    private PaymentModeWindow paymentWindow;
    /**
     * Sent to the server as payMethod and used as the switch keys in buyAllBooks1's response
     * handling.
     */
    private static final String PAY_WEICHAT = "Weixin";
    private static final String PAY_ALI = "Alipay";
    private static final String PAY_BALANCE = "Balance";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_layout);

        // Extras are "list", "price" and "allId"; a missing price becomes 0.0.
        orderList = (List<ShoppingEntity>) this.getIntent().getSerializableExtra("list");
        mOriginalPrice = this.getIntent().getDoubleExtra("price", 0.0);
        allIds = this.getIntent().getStringExtra("allId");
        // With no coupon chosen yet, the payable price equals the original price.
        mTotalPrice = mOriginalPrice;
        // initUI must run first because initData uses listView and totalPrice; paymentOnclick is a
        // field initializer, so it already exists when initUI passes it.
        initUI();
        initData();
    }

    private void initUI() {
        paymentWindow = new PaymentModeWindow(this, paymentOnclick, isAliPay, isWxPay, isXnbPay);
        mBack = (ImageButton) this.findViewById(R.id.order_back);
        mBack.setOnClickListener(this);
        listView = (ListView) this.findViewById(R.id.order_list);
        commit = (TextView) this.findViewById(R.id.order_commit);
        commit.setOnClickListener(this);
        totalPrice = (TextView) this.findViewById(R.id.order_total_price);
        losePrice = (TextView) this.findViewById(R.id.lose_price);
    }

    private void initData() {
        // The adapter is given the same orderList that setTotalPrice later walks.
        adapter = new CommitOrderAdapter(this, orderList);
        listView.setAdapter(adapter);


        View footerView = getLayoutInflater().inflate(R.layout.view_commit_footer, null);
        yhLayout = (RelativeLayout) footerView.findViewById(R.id.youhui_layout);

        // The coupon row is shown, and coupons are fetched, only when isHaveCoupon is set;
        // otherwise it is hidden and never clicked.
        if (isHaveCoupon) {
            getOrderByPubId();
            yhLayout.setVisibility(View.VISIBLE);
        } else {
            yhLayout.setVisibility(View.GONE);
        }

        yhLayout.setOnClickListener(this);

        listView.addFooterView(footerView);
        totalPrice.setText("￥" + Util.roundByScale(mTotalPrice, 2));

        couponWidow = new UserfulCouponWidow(this, couponList);
        couponWidow.setOnClickUseListener(new UserfulCouponWidow.OnItemClickListener() {
            @Override
            public Void onItemClick(CouponModel checkedEntity) {
                setTotalPrice(checkedEntity);
                couponWidow.dismiss();
                return null;
            }

            @Override
            public void onNoUseClick(int type) {
                // Choosing no coupon restores the original price, clears the coupon id and shows a
                // zero discount.
                mTotalPrice = mOriginalPrice;
                couponId = "";
                totalPrice.setText("￥" + Util.roundByScale(mTotalPrice, 2));
                losePrice.setText("已优惠：￥" + Util.roundByScale(0.0, 2));
                couponWidow.dismiss();
            }
        });

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // The same api instance is used by upPayment to send PayReq, so registration must happen
        // before any WeChat payment.
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Pairs with the unregister in onDestroy; onEventMainThread receives events only while
        // registered.
        EventBus.getDefault().register(this);
    }

    /**
     * 获取优惠券列表
     */
    private void getOrderByPubId() {
        // Without a network only a toast is shown and couponList stays empty.
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }
        String url = "http://bookshop.example/portal/mobile-api/mobileBook/getCouponByCart.do?loginName=" + UserManager.currentUserInfo.getUserAccount() + "&token=" + UserManager.currentUserInfo.getToken()
                + "&pubIds=" + allIds;

        // 日志中隐藏 token
        LogUtil.w("==获取优惠券列表===" + url.replace("&token=" + UserManager.currentUserInfo.getToken(), "&token=***"));

        HttpUtils utils = new HttpUtils();
        // Cache expiry 0 forces a fresh request each time.
        utils.configCurrentHttpCacheExpiry(0);
        handler = utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Parsed coupons are appended to couponList, the list object handed to
                // UserfulCouponWidow in initData.
                List<CouponModel> list = JsonParserUtil.parserCoupon(responseInfo.result, CommitOrderActivity.this);
                if (list.size() > 0) {
                    couponList.addAll(list);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                closeProgress();
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_back:
                finish();
                break;
            case R.id.order_commit:
                // If either Alipay or WeChat is enabled the user picks a mode first; otherwise
                // only balance payment is offered through the confirm dialog.
                if (isAliPay || isWxPay) {
                    view = findViewById(R.id.commit_layout);
                    paymentWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                } else {
                    showCommitDialog();
                }
                break;
            case R.id.youhui_layout:
                couponWidow.showAtLocation((View) findViewById(R.id.commit_layout), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * 设置优惠后的价格
     */
    private void setTotalPrice(CouponModel couponModel) {
        // Classify ids come as one comma-separated string; an item qualifies when its classify id
        // appears in the split list.
        String codeIds = couponModel.getClassifyId();
        List<String> codeList = new ArrayList<>(Arrays.asList(codeIds.split(",")));
        double temp = 0, tempOne = 0;
        // 类型：fullCut 满减券 or deduction 抵扣券 or discountRate 折扣券
        mTotalPrice = mOriginalPrice;
        mLosePrice = 0;
        couponId = "";
        switch (couponModel.getType()) {
            // 折扣券
            case "discountRate":
                // Qualifying items are multiplied by the rate and others count in full, each
                // rounded to two decimals; e.g. items 20.00 (qualifying) and 10.00 with rate 0.8
                // give 16.00 + 10.00 = 26.00, so on an original 30.00 the discount is 4.00.
                double percent = couponModel.getCprice();
                for (int i = 0; i < orderList.size(); i++) {
                    ShoppingEntity entity = orderList.get(i);
                    if (codeList.contains(entity.getClassifyId())) {
                        temp += formatFloat(Double.parseDouble(entity.getMemberprice()) * percent);
                    } else {
                        temp += formatFloat(Double.parseDouble(entity.getMemberprice()));
                    }
                }
                couponId = "" + couponModel.getId();
                mLosePrice = formatFloat(mOriginalPrice) - formatFloat(temp);
                totalPrice.setText("￥" + Util.roundByScale(temp, 2));
                losePrice.setText("已优惠：￥" + Util.roundByScale(mLosePrice, 2));
                mTotalPrice = formatFloat(temp);
                codeList.clear();
                break;
            // 满减券
            case "fullCut":
                // Sums only qualifying items; once that running sum is strictly greater than
                // fullPrice, the whole cprice comes off the original price. E.g. fullPrice 50,
                // cprice 10, qualifying 30 and 25: after the second item 55 > 50, so 10 is taken
                // off.
                for (int i = 0; i < orderList.size(); i++) {
                    ShoppingEntity entity = orderList.get(i);
                    if (codeList.contains(entity.getClassifyId())) {
                        tempOne += formatFloat(Double.parseDouble(entity.getMemberprice()));
                    }
                    if (formatFloat(tempOne) > Double.parseDouble(couponModel.getFullPrice())) {
                        mLosePrice = formatFloat(couponModel.getCprice());
                        mTotalPrice = formatFloat(mOriginalPrice - mLosePrice);
                        couponId = "" + couponModel.getId();
                    }
                }
                totalPrice.setText("￥" + Util.roundByScale(mTotalPrice, 2));
                losePrice.setText("已优惠：￥" + Util.roundByScale(mLosePrice, 2));
                break;

            // 抵扣券
            case "deduction":
                // The fixed cprice is taken off the original price once, as soon as any item
                // qualifies, and the method returns right there; with no qualifying item the
                // original price is redisplayed.
                for (int i = 0; i < orderList.size(); i++) {
                    ShoppingEntity entity = orderList.get(i);
                    if (codeList.contains(entity.getClassifyId())) {
                        mLosePrice = couponModel.getCprice();
                        mTotalPrice = mOriginalPrice - mLosePrice;
                        couponId = "" + couponModel.getId();
                        totalPrice.setText("￥" + Util.roundByScale(mTotalPrice, 2));
                        losePrice.setText("已优惠：￥" + Util.roundByScale(mLosePrice, 2));
                        return;
                    }
                }
                totalPrice.setText("￥" + Util.roundByScale(mTotalPrice, 2));
                losePrice.setText("已优惠：￥" + Util.roundByScale(mLosePrice, 2));
                break;
        }
    }

    private View.OnClickListener paymentOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_alipay:
                    // Alipay and WeChat send the order at once, while balance payment first asks
                    // for confirmation through showCommitDialog.
                    buyAllBooks1(PAY_ALI);
                    if (paymentWindow != null && paymentWindow.isShowing()) {
                        paymentWindow.dismiss();
                    }
                    break;
                case R.id.rl_weixin:
                    buyAllBooks1(PAY_WEICHAT);
                    if (paymentWindow != null && paymentWindow.isShowing()) {
                        paymentWindow.dismiss();
                    }
                    break;
                case R.id.rl_xnb:
                    showCommitDialog();
                    if (paymentWindow != null && paymentWindow.isShowing()) {
                        paymentWindow.dismiss();
                    }
                    break;
                case R.id.tv_cancle_payment:
                    if (paymentWindow != null && paymentWindow.isShowing()) {
                        paymentWindow.dismiss();
                    }
                    break;
            }
        }
    };
    @Subscribe
    public void onEventMainThread(EventMessageEntity eventMessageEntity) {
        // A "Success" tag shows the payment-success toast and closes the screen; other tags are
        // ignored.
        if (eventMessageEntity.tag.equals("Success")) {
            Util.showToast(this, "支付成功");
            finish();
        }
    }

    /**
     * 全部购买
     */
    private void buyAllBooks1(String payType) {
        // Sends the purchase with the current coupon and price and handles the server reply by
        // payType.
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }
        if (!UserManager.isLogin()) {
            Util.showToast(this, "暂未登录 无法购买");
            return;
        }
        // A null or empty couponId, or the literal text "null", is sent as an empty couponsId
        // instead of the string "null".
        if (TextUtils.isEmpty(couponId) || couponId.equals("null")) {
            couponId = "";
        }
        String url = "http://bookshop.example/portal/mobile-api/mobileBook/buyBook.do?siteId=" + Urls.siteId+ "&loginName=" + UserManager.currentUserInfo.getUserAccount()
                + "&pubIds=" + allIds+ "&token=" + UserManager.currentUserInfo.getToken()
                +"&couponsId=" + couponId + "&price=" + formatFloat(mTotalPrice)+ "&payMethod=" +payType ;
        // 日志中隐藏 token
        LogUtil.w("==全部购买1111==" + url.replace("&token=" + UserManager.currentUserInfo.getToken(), "&token=***"));
        HttpUtils utils = new HttpUtils();
        utils.configCurrentHttpCacheExpiry(0);
        // Connect and socket timeouts of 30 seconds each; a timeout ends in onFailure with a
        // toast.
        utils.configTimeout(30000);
        utils.configSoTimeout(30000);
        handler = utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("加载中...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                closeProgress();
                switch (payType){
                    case PAY_BALANCE:
                        try {
                            // A non-null result from checkError is handled as a completed
                            // purchase: show its msg, deduct the price locally, post
                            // BookBuyMessage and leave the screen.
                            JSONObject error = (JSONObject) JsonParser.checkError(responseInfo.result);
                            LogUtil.w("<><><><>===" + responseInfo.result);
                            if (error != null) {
                                if (error.has("msg"))
                                    Util.showToast(CommitOrderActivity.this, error.getString("msg"));

                                if (!"".equals(mTotalPrice)) {
                                    // The stored balance is updated as a float string, e.g.
                                    // balance "50.0" minus 26.0 gives "24.0".
                                    Float balance = Float.parseFloat(UserManager.currentUserInfo.getBalance());
                                    Float p = Float.parseFloat(mTotalPrice + "");
                                    balance = balance - p;
                                    UserManager.currentUserInfo.setBalance(balance + "");
                                }
                                EventBus.getDefault().post(new BookBuyMessage("shidu"));
                                onBackPressed();
                            } else {
                                Util.showToast(CommitOrderActivity.this, JsonParser.errorMsg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case PAY_ALI:
                        try {
                            // The response's "data" string is handed to the Alipay SDK; a missing
                            // field lands in the catch with a toast.
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String data = jsonObject.getString("data");
                            payTaskV2(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.showToast(CommitOrderActivity.this, "请求数据错误");
                        }
                        break;
                    case PAY_WEICHAT:
                        // If the WeChat data cannot be parsed into an entity, nothing further
                        // happens and no message is shown.
                        WechatEntity entity = JsonParser.parserWechatData(responseInfo.result);
                        if(entity!=null){
                            upPayment(entity);
                        }
                        break;

                }

            }
            @Override
            public void onFailure(HttpException e, String s) {
                closeProgress();
                Util.showToast(CommitOrderActivity.this, "请求数据错误");
            }
        });
    }
    /**
     * Copies the server-signed prepay fields into a PayReq and hands it to WeChat through api;
     * packageValue is the fixed value WeChat app payment expects.
     */
    private void upPayment(WechatEntity entity) {
        PayReq request = new PayReq();
        request.appId =entity.getAppid();
        request.partnerId = entity.getPartnerid();
        request.prepayId = entity.getPrepayid();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = entity.getNoncestr();
        request.timeStamp = entity.getTimestamp();
        request.sign = entity.getSign();
        LogUtil.w("request.appId=" + request.appId + ",request.partnerId=" + request.partnerId + ",request.prepayId="
                + request.prepayId + ",request.packageValue=" + request.packageValue + ",request.nonceStr=" + request.nonceStr
                + ",request.timeStamp=" + request.timeStamp + ",request.sign=" + request.sign);
        api.sendReq(request);
    }
    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and passes its
     * result map back through mHandler.
     */
    protected void payTaskV2(final String payData) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(CommitOrderActivity.this);
                boolean showLoading = true;
                Map<String, String> result = alipay.payV2(payData, showLoading);
                LogUtil.w(result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the activity, so its messages are handled on the main thread, where the Toasts
     * can be shown.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(CommitOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CommitOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {


                    Toast.makeText(CommitOrderActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 全部购买
     */
    private void buyAllBooks() {
        // Same request as buyAllBooks1 without a payMethod parameter; the reply is always handled
        // like a balance payment.
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }
        if (!UserManager.isLogin()) {
            Util.showToast(this, "暂未登录 无法购买");
            return;
        }
        if (TextUtils.isEmpty(couponId) || couponId.equals("null")) {
            couponId = "";
        }
        String url = "http://bookshop.example/portal/mobile-api/mobileBook/buyBook.do?siteId=" + Urls.siteId+ "&loginName=" + UserManager.currentUserInfo.getUserAccount()
                + "&pubIds=" + allIds+ "&token=" + UserManager.currentUserInfo.getToken()
                +"&couponsId=" + couponId + "&price=" + formatFloat(mTotalPrice)  ;
        // 日志中隐藏 token
        LogUtil.w("==全部购买1111==" + url.replace("&token=" + UserManager.currentUserInfo.getToken(), "&token=***"));
        HttpUtils utils = new HttpUtils();
        utils.configCurrentHttpCacheExpiry(0);
        utils.configTimeout(30000);
        utils.configSoTimeout(30000);
        handler = utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("加载中...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                closeProgress();
                try {
                    JSONObject error = (JSONObject) JsonParser.checkError(responseInfo.result);
                    LogUtil.w("<><><><>===" + responseInfo.result);
                    if (error != null) {
                        if (error.has("msg"))
                            Util.showToast(CommitOrderActivity.this, error.getString("msg"));

                        if (!"".equals(mTotalPrice)) {
                            Float balance = Float.parseFloat(UserManager.currentUserInfo.getBalance());
                            Float p = Float.parseFloat(mTotalPrice + "");
                            balance = balance - p;
                            UserManager.currentUserInfo.setBalance(balance + "");
                        }
                        EventBus.getDefault().post(new BookBuyMessage("shidu"));
                        onBackPressed();
                    } else {
                        Util.showToast(CommitOrderActivity.this, JsonParser.errorMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                closeProgress();
                Util.showToast(CommitOrderActivity.this, "请求数据错误");
            }
        });
    }


    /**
     * Asks the user to confirm spending mTotalPrice in virtual coins; OK closes the dialog and
     * sends the order as a balance payment.
     */
    private void showCommitDialog() {
        commitDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced, since AlertDialog builds its
        // own content on first show and would otherwise overwrite it.
        commitDialog.show();
        Window window = commitDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_commit);
        TextView ok = (TextView) window.findViewById(R.id.now_ok);
        TextView cancel = (TextView) window.findViewById(R.id.now_cancel);
        TextView title = (TextView) window.findViewById(R.id.dialog_title);
        title.setText("确定花" + Util.roundByScale(mTotalPrice, 2) + "虚拟币购买图书吗？");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commitDialog != null && commitDialog.isShowing()) {
                    commitDialog.dismiss();
                }
                buyAllBooks1(PAY_BALANCE);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commitDialog != null && commitDialog.isShowing()) {
                    commitDialog.dismiss();
                }
            }
        });
    }

    // 保留两位小数
    private double formatFloat(double d) {
        // Locale.US keeps '.' as the separator so Double.parseDouble can read the result; e.g.
        // 3.456 gives "3.46" and 0.5 gives ".50", which parses to 0.5.
        DecimalFormat f = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        String s = f.format(d);
        return Double.parseDouble(s);
    }

    @Override
    protected void onDestroy() {
        // Stops the last request so its callback does not reach this finished activity.
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
