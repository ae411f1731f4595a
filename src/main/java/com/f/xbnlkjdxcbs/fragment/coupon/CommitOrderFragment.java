/*
 * Order confirmation screen: lists cart items passed in the host activity's intent, loads coupons
 * valid for those items, lets the user apply one, and submits the purchase. onCreate reads the
 * item list, original price and joined ids from the intent; onCreateView builds the list with its
 * footer and starts the coupon request, whose results are appended to couponList, which the popup
 * also holds. Picking a coupon runs setTotalPrice, which recomputes mTotalPrice, mLosePrice and
 * couponId from the original price; choosing no coupon resets them. Confirming in the dialog runs
 * buyAllBooks, which sends couponId and mTotalPrice, then posts a BookBuyMessage on EventBus and
 * goes back if the server accepts.
 */
package com.f.xbnlkjdxcbs.fragment.coupon;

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

public class CommitOrderFragment extends FragmentBase implements View.OnClickListener{
    /**
     * Cast in onAttach, so the host must be a KindsFragmentActivity or attaching throws
     * ClassCastException.
     */
    private KindsFragmentActivity kf;
    private ImageButton mBack;

    private CommitOrderAdapter adapter;
    private ListView listView;
    private TextView commit;
    private TextView totalPrice;
    private TextView losePrice;
     private View footView;
     private RelativeLayout yhLayout;
    private UserfulCouponWidow couponWidow;

    /**
     * Replaced in onCreate by the list from the intent; that object is what the adapter shows.
     */
    private List<ShoppingEntity> orderList=new ArrayList<>();
    private String allIds;

    /**
     * mTotalPrice starts equal to mOrigalPrice and every coupon calculation restarts from
     * mOrigalPrice, so coupons never stack.
     */
    private double mOrigalPrice;//订单原始价
    private double mLosePrice;//该张优惠券减免的价格
    private double mTotalPrice;//订单总价
    private View rootView;
    /**
     * Given to the popup in initData and later filled in place by getOrderByPubId, not replaced.
     */
    private List<CouponModel> couponList=new ArrayList<>();
    private HttpHandler<String> handler;
    private AlertDialog commitDialog;
    /**
     * Empty means no coupon; buyAllBooks turns null or the text "null" into empty before sending.
     */
    private String couponId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        kf = (KindsFragmentActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderList= (List<ShoppingEntity>) getActivity().getIntent().getSerializableExtra("list");
        mOrigalPrice = getActivity().getIntent().getDoubleExtra("price",0);
        allIds=getActivity().getIntent().getStringExtra("allId");
        mTotalPrice=mOrigalPrice;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_commit_order,container,false);
        // Footer inflated without a parent; it holds the coupon row, whose click opens the popup.
        footView = inflater.inflate(R.layout.view_commit_footer,null);
        initUI();
        initData();
        return rootView;
    }

    private void initUI() {
        mBack = (ImageButton) rootView.findViewById(R.id.order_back);
        mBack.setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.order_list);
        commit= (TextView) rootView.findViewById(R.id.order_commit);
        commit.setOnClickListener(this);
        totalPrice= (TextView) rootView.findViewById(R.id.order_total_price);
        losePrice= (TextView) rootView.findViewById(R.id.lose_price);
        yhLayout = (RelativeLayout) footView.findViewById(R.id.youhui_layout);
    }

    private void initData() {
        adapter=new CommitOrderAdapter(getActivity(),orderList);
        listView.setAdapter(adapter);
        listView.addFooterView(footView);
        yhLayout.setOnClickListener(this);
        totalPrice.setText("￥"+ Util.roundByScale(mTotalPrice,2));

        // The response arrives after the popup below is constructed, and its items are added to
        // the list that popup already holds.
        getOrderByPubId();
        //优惠券列表弹窗
        couponWidow=new UserfulCouponWidow(getActivity(),couponList);
        couponWidow.setOnClickUseListener(new UserfulCouponWidow.OnItemClickListener() {
            @Override
            public Void onItemClick(CouponModel coupon) {
                //使用点击的优惠券,计算总额
                setTotalPrice(coupon);
                couponWidow.dismiss();
                return null;
            }

            @Override
            public void onNoUseClick(int i) {
                // No coupon: totals go back to the original price with zero discount and an empty
                // couponId.
                mTotalPrice=mOrigalPrice;
                couponId="";
                totalPrice.setText("￥"+Util.roundByScale(mTotalPrice,2));
                losePrice.setText("已优惠：￥"+Util.roundByScale(0,2));
                couponWidow.dismiss();
            }
        });
    }

    private void getOrderByPubId() {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        // pubIds is the joined id string from the intent, the same one buyAllBooks later sends.
        String url = "http://publisher.example/portal/mobile-api/" + "mobileBook/getCouponByCart.do?" + "loginName="
                + UserManager.currentUserInfo.getUserAccount() + "&token=" + UserManager.currentUserInfo.getToken() + "&pubIds=" + allIds ;
        LogUtil.w("==获取优惠券列表===" + url.replaceAll("token=[^&]*", "token=***"));
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        handler = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                      List<CouponModel> coupon=JsonParserUtil.parserCoupon(responseInfo.result,getActivity());
                        // Results are appended, never cleared first, so a second call would add
                        // the coupons again.
                        if (coupon.size()>0){couponList.addAll(coupon);}
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        closeProgress();
                    }
                });
    }


    @Override
    public void onDestroyView() {
        //取消未完成的请求
        if (handler!=null&&!handler.isCancelled()){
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
                couponWidow.showAtLocation((View) rootView.findViewById(R.id.commit_layout), Gravity.BOTTOM, 0, 0);
                break;
            default:break;
        }
    }

       /**设置优惠券*/
    private void setTotalPrice(CouponModel c) {
        // classifyId holds comma-separated category ids; "3,7" becomes ["3","7"], and items match
        // when their own classifyId equals one of them.
        String cId = c.getClassifyId();
        List<String> classifyIds = new ArrayList<String>(Arrays.asList(cId.split(",")));
        double sum = 0;
        // Totals and couponId are reset first, so a coupon that matches nothing leaves the
        // original price and no coupon id.
        mTotalPrice = mOrigalPrice;
        mLosePrice = 0;
        couponId = "";
        switch (c.getType()) {
            // Fixed deduction: the first item in a matching category applies cprice once, however
            // many items match. Example: original 50, cprice 10 gives total 40 and discount 10.
            case "deduction":
                //优惠券

                for (int i=0;i<orderList.size();i++){
                    ShoppingEntity orderEntity=orderList.get(i);
                    String aId=orderEntity.getClassifyId();
                    if ( classifyIds.contains(aId)){
                        mLosePrice = c.getCprice();
                        mTotalPrice = mOrigalPrice-mLosePrice;
                        couponId=c.getId()+"";
                        totalPrice.setText("￥" + Util.roundByScale(mTotalPrice, 2));
                        losePrice.setText("已优惠：" + Util.roundByScale(mLosePrice, 2));
                        return;
                    }
                }
                totalPrice.setText("￥" + Util.roundByScale(mTotalPrice, 2));
                losePrice.setText("已优惠：" + Util.roundByScale(mLosePrice, 2));
                break;
            case "fullCut":
                //满减
                for (int i = 0; i < orderList.size(); i++) {
                    ShoppingEntity entity = orderList.get(i);
                    if (classifyIds.contains(entity.getClassifyId())){
                        sum += formatFloat(Double.parseDouble(entity.getMemberprice()));
                    }
                    if (formatFloat(sum) > Double.parseDouble(c.getFullPrice())) {
                        mLosePrice = formatFloat(c.getCprice());
                        mTotalPrice = formatFloat(mOrigalPrice - mLosePrice);
                        couponId=c.getId()+"";
                    }
                }

                totalPrice.setText("￥" + Util.roundByScale(mTotalPrice, 2));
                losePrice.setText("已优惠：" + Util.roundByScale(mLosePrice, 2));
                break;
            case "discountRate":
                //会员折扣
                double  cRate = c.getCprice();
                for (int i = 0; i < orderList.size(); i++) {
                    ShoppingEntity entity = orderList.get(i);
                    if (classifyIds.contains(entity.getClassifyId())) {
                        sum += formatFloat(Double.parseDouble(entity.getMemberprice()) * cRate);

                    } else {
                        sum += formatFloat(Double.parseDouble(entity.getMemberprice()));
                    }
                }
                // Unlike the other two types, couponId is set even when no item matches.
                couponId=c.getId()+"";
                mLosePrice = formatFloat(mOrigalPrice) - formatFloat(sum);
                totalPrice.setText("￥" + Util.roundByScale(sum, 2));
                losePrice.setText("已优惠：" + Util.roundByScale(mLosePrice, 2));
                mTotalPrice=formatFloat(sum);
                classifyIds.clear();
                break;
            default:
                break;
        }
    }
    //获得指定位数的浮点类型数值
    private double formatFloat(double d) {
        // Rounds to two decimals through DecimalFormat text, using its default half-even rounding;
        // Locale.US keeps '.' as the separator so parseDouble can read it back. Example: 3.14159
        // formats as "3.14" and returns 3.14; 0.5 formats as ".50" and returns 0.5.
        DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(decimalFormat.format(d));
    }

    private void buyAllBooks() {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return ;
        }
        if (!UserManager.isLogin()) {
            Util.showToast(getActivity(), "暂未登录 无法购买");
            return ;
        }
       if(TextUtils.isEmpty(couponId)||couponId.equals("null")){couponId="";}
        String url = "http://publisher.example/portal/mobile-api/" + "mobileBook/buyBook.do?" + "siteId="
                + Urls.siteId + "&loginName="
                + UserManager.currentUserInfo.getUserAccount() + "&pubIds=" + allIds
                + "&token=" + UserManager.currentUserInfo.getToken()+"&couponsId="
                + couponId+"&price="+formatFloat(mTotalPrice);
        LogUtil.w("==全部购买1111==" + url.replaceAll("token=[^&]*", "token=***"));

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        // Connect and socket timeouts are both 30 seconds for the purchase request.
        http.configTimeout(30 * 1000);
        http.configSoTimeout(30 * 1000);
        handler = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgress("加载中...");

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        closeProgress();
                        try {
                            // A null from checkError is treated as a server error whose text is
                            // read from JsonParser.errorMsg; a non-null object counts as success.
                            JSONObject object = (JSONObject) JsonParser.checkError(responseInfo.result);
                            LogUtil.w("<><><><>===" + responseInfo.result);

                            if (object != null) {
                                if (object.has("msg")) {
                                    Util.showToast(getActivity(),
                                            object.getString("msg"));
                                }

                                // Success posts the message before leaving the screen, then
                                // onBackPressed closes it.
                                EventBus.getDefault().post(
                                        new BookBuyMessage("shidu"));

                                getActivity().onBackPressed();

                            } else {
                                Util.showToast(getActivity(),
                                        JsonParser.errorMsg);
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
  /**确认购买弹窗*/
     private void showCommitDialog() {
         // The custom layout is set on the window after show(), so it replaces the content the
         // dialog creates when shown.
         commitDialog= new AlertDialog.Builder(getActivity()).create();
         commitDialog.show();
         Window window=commitDialog.getWindow();
         window.setContentView(R.layout.alert_dialog_commit);
         TextView ok= (TextView) window.findViewById(R.id.now_ok);
         TextView cancel= (TextView) window.findViewById(R.id.now_cancel);
         TextView title= (TextView) window.findViewById(R.id.dialog_title);
         // The prompt shows mTotalPrice at two decimals, the same amount buyAllBooks sends.
         title.setText("确定花"+Util.roundByScale(mTotalPrice,2)+"虚拟币购买图书吗？");
         ok.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (commitDialog != null && commitDialog.isShowing()) {
                     commitDialog.dismiss();
                 }
                 // Dismissing first keeps the dialog from staying open behind the purchase
                 // progress dialog.
                 buyAllBooks();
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

}
