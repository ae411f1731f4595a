/*
 * Builds the order confirmation screen for a list of books passed in through the host activity's
 * intent, and submits the purchase. The starting price comes from the intent. When isHaveCoupon is
 * true, a GET request fetches usable coupons into couponList, which is shared with the coupon
 * popup. Picking a coupon runs setTotalPrice, which recomputes mTotalPrice, mLosePrice and
 * couponId from the original price. The commit button opens a confirmation dialog whose OK button
 * calls buyAllBooks, which sends the coupon id and the rounded total, adjusts the cached balance
 * and posts a BookBuyMessage.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.adapter.CommitOrderAdapter;
import com.f.xbnlkjdxcbs.entities.ShoppingEntity;
import com.f.xbnlkjdxcbs.entities.event.BookBuyMessage;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.model.CouponModel;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.view.UserfulCouponWidow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单提交界面
 */
public class CommitOrderFragment extends FragmentBase implements View.OnClickListener{
    private View rootView;
    private ListView listView;
    private TextView commit;
    private TextView totalPrice,losePrice;
    private List<ShoppingEntity> orderList=new ArrayList<>();
    private ImageButton mBack;
    private CommitOrderAdapter adapter;
    private View footView;
    private RelativeLayout yhLayout;
    private UserfulCouponWidow couponWidow;
    /**
     * Price from the "price" intent extra. Every coupon calculation starts again from this value,
     * so coupons never stack.
     */
    private double mOrigalPrice;
    /**
     * mTotalPrice is the price sent to the server and shown in the dialog. mLosePrice is the
     * discount shown in the lose_price label.
     */
    private double mTotalPrice,mLosePrice;
    private List<CouponModel> couponList=new ArrayList<>();
    /**
     * Ids from the "allId" intent extra, sent as pubIds in both the coupon and the purchase
     * request.
     */
    private String allIds;
    /**
     * Holds only the most recent request, so onDestroyView can cancel just that one.
     */
    private HttpHandler<String> handler;
    private AlertDialog commitDialog;
    /**
     * Id of the applied coupon, or an empty string when no coupon applies. It is sent as
     * couponsId.
     */
    private String couponId;
    private KindsFragmentActivity kf;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        kf=(KindsFragmentActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the empty list set at the field with the list from the intent. The adapter and
        // setTotalPrice both read this reference.
        orderList =(List<ShoppingEntity>) getActivity().getIntent().getSerializableExtra("list");
        mOrigalPrice = getActivity().getIntent().getDoubleExtra("price", 0.00);
        allIds=getActivity().getIntent().getStringExtra("allId");
        // With no coupon chosen, the payable total equals the original price.
        mTotalPrice=mOrigalPrice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_commit_order,container,false);
        // The footer is inflated without a parent because ListView.addFooterView attaches it
        // later. initUI must run before initData, which uses the views it looks up.
        footView = inflater.inflate(R.layout.view_commit_footer,null);
        initUI();
        initData();
        return rootView;
    }

    private void initUI() {
        mBack = (ImageButton) rootView.findViewById(R.id.order_back);
        mBack.setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.order_list);
        commit = (TextView) rootView.findViewById(R.id.order_commit);
        commit.setOnClickListener(this);
        totalPrice = (TextView) rootView.findViewById(R.id.order_total_price);
        losePrice= (TextView) rootView.findViewById(R.id.lose_price);
        yhLayout = (RelativeLayout) footView.findViewById(R.id.youhui_layout);
        // The coupon row in the footer appears only when isHaveCoupon is true, the same flag that
        // controls the coupon request in initData.
        if(isHaveCoupon){
            yhLayout.setVisibility(View.VISIBLE);
        }else{
            yhLayout.setVisibility(View.GONE);
        }
    }

    private void initData() {
        adapter = new CommitOrderAdapter(getActivity(), orderList);
        listView.setAdapter(adapter);
        listView.addFooterView(footView);
        yhLayout.setOnClickListener(this);
        totalPrice.setText("￥"+Util.roundByScale(mTotalPrice,2));
        if(isHaveCoupon){
            // The request runs asynchronously, so the popup below may be built before any coupons
            // arrive.
            getOrderByPubId();
        }
        // The popup receives the same couponList instance that the request's success callback
        // appends to.
        couponWidow = new UserfulCouponWidow(getActivity(),couponList);
        couponWidow.setOnClickUseListener(new UserfulCouponWidow.OnItemClickListener() {
            @Override
            public Void onItemClick(CouponModel model) {
                setTotalPrice(model);
                couponWidow.dismiss();
                return null;
            }

            @Override
            public void onNoUseClick(int pos) {
                // "Don't use" resets every derived value to the original price, including clearing
                // couponId so no coupon is sent.
                mTotalPrice=mOrigalPrice;
                couponId="";
                totalPrice.setText("￥"+Util.roundByScale(mTotalPrice,2));
                losePrice.setText("已优惠：￥"+Util.roundByScale(0.0,2));
                couponWidow.dismiss();
            }
        });
    }

    private void getOrderByPubId(){
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        String url="http://shop.example/portal/mobile-api/mobileBook/getCouponByCart.do?" +
                "loginName="+ UserManager.currentUserInfo.getUserAccount()
                +"&token="+UserManager.currentUserInfo.getToken()
                +"&pubIds="+allIds;
        // the URL carries the session token, so only the ids are logged
        LogUtil.w("==获取优惠券列表===pubIds="+allIds);
        HttpUtils http = new HttpUtils();
        // Cache expiry 0 makes xUtils fetch a fresh coupon list on every call instead of reusing a
        // cached GET response.
        http.configCurrentHttpCacheExpiry(0);
        handler = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        List<CouponModel> temp= JsonParserUtil.parserCoupon(responseInfo.result,getActivity());
                        // Parsed coupons are appended, not assigned, so the list object shared
                        // with the popup stays the same.
                        if(temp.size()>0) {
                            couponList.addAll(temp);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        closeProgress();
                    }
                });
    }
    @Override
    public void onDestroyView() {
        // Cancelling stops callbacks from calling getActivity() or touching views after the view
        // is torn down.
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
                        case R.id.order_back:
                             getActivity().finish();
                            break;
                        case R.id.order_commit:
                            showCommitDialog();
                            break;
                        case R.id.youhui_layout:
                            // The popup is anchored to commit_layout and shown along the bottom
                            // edge of the window.
                            couponWidow.showAtLocation((View) rootView.findViewById(R.id.commit_layout), Gravity.BOTTOM, 0, 0);
                            break;
            }
    }

    /**
     * Applies the selected coupon to the order and updates the shown prices.
     */
    private void setTotalPrice(CouponModel couponModel) {
        // classifyId is a comma-separated list of category ids. For example, "3,7" splits into
        // ["3","7"], and an item qualifies when its own classifyId is in that list.
        String couponKindId=couponModel.getClassifyId();
        List<String> mList=new ArrayList<>(Arrays.asList(couponKindId.split(",")));
        int count=orderList.size();
        // Totals and couponId are reset first. If no rule below qualifies, the order stays at the
        // original price with no coupon.
        mTotalPrice=mOrigalPrice;
        mLosePrice=0.00;
        couponId="";
        switch (couponModel.getType()){
            // A flat deduction applies once if at least one item qualifies. For example, original
            // 30.00 and cprice 5 give a total of 25.00 and a discount of 5.00.
            case "deduction":
                for (int i = 0; i < count; i++) {
                    if (mList.contains(orderList.get(i).getClassifyId())) {
                        mLosePrice = couponModel.getCprice();
                        mTotalPrice = mOrigalPrice - mLosePrice;
                        couponId=""+couponModel.getId();
                        totalPrice.setText("￥" + Util.roundByScale(mTotalPrice,2));
                        losePrice.setText("已优惠：￥" + Util.roundByScale(mLosePrice,2));
                        break;
                    }
                }
                totalPrice.setText("￥" + Util.roundByScale(mTotalPrice,2));
                losePrice.setText("已优惠：￥" + Util.roundByScale(mLosePrice,2));
                break;
            case "fullCut":
                // Sums the member prices of qualifying items. After each item, the running sum is
                // compared with fullPrice. For example, with fullPrice "50" and items 30 and 25,
                // the sum is 30 (not above 50) and then 55 (above 50), so the cut applies. A sum
                // of exactly 50 does not qualify, because the test is strictly greater.
                double tempTotalPrice = 0.00;
                for (int i = 0; i < count; i++) {
                    ShoppingEntity orderBean = orderList.get(i);
                    if (mList.contains(orderBean.getClassifyId())) {
                        double temp = formatFloat(Double.parseDouble(orderBean.getMemberprice()));
                        tempTotalPrice += temp;
                    }
                    if (formatFloat(tempTotalPrice) > Double.parseDouble(couponModel.getFullPrice())) {
                        mLosePrice = formatFloat(couponModel.getCprice());
                        mTotalPrice = formatFloat(mOrigalPrice-mLosePrice);
                        couponId=""+couponModel.getId();
                    }
                }
                totalPrice.setText("￥" + Util.roundByScale(mTotalPrice,2));
                losePrice.setText("已优惠：￥" + Util.roundByScale(mLosePrice,2));
                break;
            case "discountRate":
                // For this type, cprice is a multiplier. Qualifying items are multiplied by it and
                // the others are added at full price. For example, items 20.00 (qualifying) and
                // 10.00 with rate 0.8 give 16.00 + 10.00 = 26.00, so the discount on 30.00 is
                // 4.00. couponId is set whether or not any item qualifies.
                double discount=couponModel.getCprice();
                double myPrice = 0.00;
                for (int i = 0; i < count; i++) {
                    ShoppingEntity orderBean = orderList.get(i);
                    if (mList.contains(orderBean.getClassifyId())) {
                        myPrice += formatFloat(Double.parseDouble(orderBean.getMemberprice()) * discount);
                    }else{
                        myPrice += formatFloat(Double.parseDouble(orderBean.getMemberprice()));
                    }
                }
                couponId=""+couponModel.getId();
                mLosePrice=formatFloat(mOrigalPrice)-formatFloat(myPrice);
                totalPrice.setText("￥"+Util.roundByScale(myPrice,2));
                losePrice.setText("已优惠：￥" + Util.roundByScale(mLosePrice,2));
                mTotalPrice=formatFloat(myPrice);
                mList.clear();
                break;
        }

    }

    /**
     * Rounds to two decimals through text using pattern "#.00". For example, 3.456 becomes "3.46"
     * and then 3.46. Locale.US forces a '.' separator so that Double.parseDouble can read the
     * result back.
     */
    private double formatFloat(double number){
        DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(decimalFormat.format(number));
    }

    private void buyAllBooks() {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        // Network and login are both checked before the URL is built, because the URL reads the
        // current user's account and token.
        if(!UserManager.isLogin()){
            Util.showToast(getActivity(),"暂未登录 无法购买");
            return;
        }
        // A missing coupon id, or the literal text "null", is normalized to an empty couponsId
        // parameter.
        if(TextUtils.isEmpty(couponId)||couponId.equals("null")){
            couponId="";
        }
        String url = "http://shop.example/portal/mobile-api/mobileBook/buyBook.do?" +
                "siteId=" + Urls.siteId + "&loginName=" + UserManager.currentUserInfo.getUserAccount()
                + "&pubIds=" + allIds + "&token=" + UserManager.currentUserInfo.getToken()
                +"&couponsId="+couponId+"&price="+formatFloat(mTotalPrice);
        // the URL carries the session token, so it is not logged as a whole
        LogUtil.w("==全部购买1111==pubIds=" + allIds + "&couponsId=" + couponId + "&price=" + formatFloat(mTotalPrice));
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        // Connection and socket timeouts are both 30 seconds.
        http.configTimeout(30000);
        http.configSoTimeout(30000);
        handler = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The progress indicator shown here is closed in both onSuccess and
                        // onFailure.
                        showProgress("加载中...");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        closeProgress();
                        try {
                            JSONObject json = (JSONObject) JsonParser
                                    .checkError(responseInfo.result);
                            LogUtil.w("<><><><>==="+responseInfo.result);
                            // A non-null result from JsonParser.checkError is treated as success.
                            // Otherwise, the toast shows JsonParser.errorMsg.
                            if (json != null) {
                                if (json.has("msg")) {
                                    Util.showToast(getActivity(), json.getString("msg"));
                                }
                                if(!"".equals(mTotalPrice)){
                                    // Lowers the locally cached balance by the paid total as float
                                    // arithmetic, so the account screen can update without a new
                                    // request. For example, balance "100" minus 25.0 is stored as
                                    // "75.0".
                                    Float balance=(Float.parseFloat(UserManager.currentUserInfo.getBalance()));
                                    Float sub=Float.parseFloat(""+mTotalPrice);
                                    balance=balance-sub;
                                    UserManager.currentUserInfo.setBalance(""+balance);
                                }
                                // Notifies EventBus subscribers of the purchase, then leaves this
                                // screen.
                                EventBus.getDefault().post(new BookBuyMessage("shidu"));
                                getActivity().onBackPressed();
                            } else {
                                Util.showToast(getActivity(),JsonParser.errorMsg);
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
    private void showCommitDialog() {
        commitDialog=new AlertDialog.Builder(getActivity()).create();
        // The dialog is shown before setContentView so that its window already exists. The custom
        // layout then replaces the default AlertDialog content.
        commitDialog.show();
        Window window = commitDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_commit);
        TextView now_ok = (TextView) window
                .findViewById(R.id.now_ok);
        TextView now_cancel = (TextView) window
                .findViewById(R.id.now_cancel);
        // The confirmation text uses mTotalPrice as it is when the dialog opens, which already
        // includes any chosen coupon.
        String text="确定花"+Util.roundByScale(mTotalPrice,2)+"虚拟币购买图书吗？";
        TextView title=(TextView) window.findViewById(R.id.dialog_title);
        title.setText(text);
        now_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commitDialog != null && commitDialog.isShowing()) {
                    commitDialog.dismiss();
                }
                // The dialog is dismissed before the request starts, so the request's progress
                // indicator is not covered by it.
                buyAllBooks();
            }
        });
        now_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commitDialog != null && commitDialog.isShowing()) {
                    commitDialog.dismiss();
                }
            }
        });
    }
}
