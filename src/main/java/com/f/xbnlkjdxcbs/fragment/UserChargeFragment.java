/*
 * Recharges the user's virtual-coin balance through a WeChat or Alipay payment. Tapping one of six
 * amount tiles stores the amount in price and opens a payment-mode popup. Picking a channel asks
 * the server for an order through getPayAli. For WeChat the order becomes a PayReq sent with
 * IWXAPI, and the result comes back as an EventMessageEntity over EventBus. For Alipay, PayTask
 * runs on a worker thread and posts its result map to mHandler. Both paths end in PayCallBack,
 * which raises the locally held balance, closes the popup and re-enables the tiles; EventBus
 * registration in initData is undone in onDestroyView.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.EventMessageEntity;
import com.f.xbnlkjdxcbs.entities.PayResult;
import com.f.xbnlkjdxcbs.entities.WechatEntity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.view.PaymentModeWindow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.util.ToastUtils;

/**
 * 充值页面
 */

public class UserChargeFragment extends FragmentBase implements View.OnClickListener {
    /**
     * 绑定控件
     */
    private RelativeLayout rv1, rv2, rv3, rv4, rv5, rv6;
    private ImageButton back;
    private TextView balance;
    private View rootView;
    //微信需要的参数
    private IWXAPI api;
    /**
     * The message.what value that marks an Alipay result map for mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private PaymentModeWindow paymentWindow;
    /**
     * The selected amount as a string: set by tile taps, read when a channel is chosen and again
     * when the result arrives. It stays null until a tile is tapped.
     */
    private String price=null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recharge_view, container, false);
        initUI();
        initData();
        return rootView;
    }

    private void initData() {
        /**
         * 微信支付
         */
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Registration lets onEventMainThread receive payment result events; it must be matched by
        // the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * 支付宝支付业务
     */
    protected void payTaskV2(final String payData) {
        // payV2 blocks until the Alipay flow ends, so it runs on its own thread, and the result is
        // sent to mHandler for any UI work.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(payData, true);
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
     * 向服务器请求充值订单并发起支付
     */
    private void getPayAli(final String pauWay, String price) {
        // When offline it returns before the progress dialog is shown, so no closeProgress is
        // needed.
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        // The amount string is put into the URL exactly as stored, so whatever price holds
        // (including null) is what the server receives.
        String url="http://press.example/portal/mobile-api/mobilePay/rechargeVirtualCoin.do?payType="+pauWay
                +"&price="+price+ "&loginName="+ UserManager.currentUserInfo.getUserAccount()+"&siteId="+ Urls.siteId;
        LogUtil.w("====充值====" + url);
        HttpUtils h=new HttpUtils();
        h.configCurrentHttpCacheExpiry(0);
        h.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("加载中...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed before parsing so that every outcome clears it.
                closeProgress();
                //在这里解析返回结果给payv2的参数
                if (pauWay.equals("Weixin")){
                    WechatEntity weChatPayInfo = JsonParser.parserWechatData(responseInfo.result);
                    // When the WeChat data cannot be parsed, the flow just stops and the tiles
                    // stay enabled.
                    if (weChatPayInfo!=null){
                        upPayment(weChatPayInfo);
                    }
                }else if (pauWay.equals("Alipay")){
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        String result = jsonObject.getString("result");
                        // The server marks success with result "1"; data is then the signed order
                        // string, passed unchanged to payV2.
                        if ("1".equals(result)) {
                            String data = jsonObject.getString("data");
                            LogUtil.w("onSuccess: -----"+data);
                            payTaskV2(data);
                        } else {
                            ToastUtils.toastShort(getContext(),"数据请求错误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.toastShort(getContext(),"数据请求错误");
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                closeProgress();
                ToastUtils.toastShort(getContext(),"数据请求错误");
            }
        });

    }

    private void upPayment(WechatEntity weChatPayInfo) {
        // Every field except packageValue comes from the server response; for app payments the
        // WeChat SDK expects the fixed "Sign=WXPay" package value.
        PayReq request = new PayReq();
        request.appId = weChatPayInfo.getAppid();
        request.partnerId = weChatPayInfo.getPartnerid();
        request.prepayId= weChatPayInfo.getPrepayid();
        request.packageValue = "Sign=WXPay";
        request.nonceStr= weChatPayInfo.getNoncestr();
        request.timeStamp= weChatPayInfo.getTimestamp();
        request.sign= weChatPayInfo.getSign();

        LogUtil.w("request.appId=" + request.appId + "," + "request.partnerId=" + request.partnerId + "," +
                "request.prepayId=" + request.prepayId + "," +"request.packageValue=" + request.packageValue +
                "," +"request.nonceStr=" + request.nonceStr + "," +"request.timeStamp=" + request.timeStamp +
                "," +"request.sign=" + request.sign);

        // The tiles stay disabled until PayCallBack gets "Success" or "Fail"; any other tag leaves
        // them disabled.
        setButtonClick(false);
        api.sendReq(request);//发送调起微信的请求
    }

    @Override
    public void onClick(View v) {
        // Back returns before the popup opens. Any other id, including ones no case handles, opens
        // the popup with whatever price was last set.
        switch (v.getId()) {
            case R.id.charge_back:
                getActivity().onBackPressed();
                return;
            case R.id.rv1:
                price = "5";
                break;
            case R.id.rv2:
                price = "10";
                break;
            case R.id.rv3:
                price = "30";
                break;
            case R.id.rv4:
                price = "50";
                break;
            case R.id.rv5:
                price = "100";
                break;
            case R.id.rv6:
                price = "0.01";
                break;
            default:
                break;
        }

        paymentWindow.showAtLocation((View) rootView.findViewById(R.id.layout),
                Gravity.BOTTOM, 0, 0);
    }

    private void closeWindow() {
        if (paymentWindow != null && paymentWindow.isShowing()) {
            paymentWindow.dismiss();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * handleMessage runs there and may show Toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The unchecked cast matches the result map that payTaskV2 puts in msg.obj.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PayCallBack("Success");
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        PayCallBack("Fail");
                        Toast.makeText(getActivity(), "支付失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(getActivity(), "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };
    /**
     * Each channel closes the popup right after starting the request; the order request itself
     * finishes later, asynchronously.
     */
    private View.OnClickListener paymentOnclick = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_weixin:// 微信支付
                    getPayAli("Weixin",price);
                    closeWindow();
                    break;
                case R.id.rl_alipay:// 支付宝支付
                    getPayAli("Alipay", price);
                    closeWindow();
                    break;
                case  R.id.tv_cancle_payment:
                    closeWindow();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the WeChat result tag; with EventBus's default thread mode it runs on whichever
     * thread posts the event.
     */
    @Subscribe
    public void onEventMainThread(EventMessageEntity e) {
        PayCallBack(e.tag);
    }

    private  void PayCallBack(String tag){
        // Only "Success" and "Fail" have effects, and a null tag throws here.
        if (tag.equals("Success")) {
            paymentWindow.dismiss();
            //在Success下面更新数据
            double account = Double.valueOf(UserManager.currentUserInfo.getBalance());
            DecimalFormat df =new DecimalFormat("#.00");
            String balacenews ="";
            if ("10".equals(price)){
                balacenews=df.format(account+ Double.valueOf(price)+1);
            }else if ("30".equals(price)){
                balacenews=df.format(account+ Double.valueOf(price)+5);
            }else if ("50".equals(price)){
                balacenews=df.format(account+ Double.valueOf(price)+10);
            }else if ("100".equals(price)){
                balacenews=df.format(account+ Double.valueOf(price)+30);
            }else if ("200".equals(price)){
                balacenews=df.format(account+ Double.valueOf(price)+100);
            }else {
                // Amounts with no bonus are formatted and then parsed back to a double, so
                // trailing zeros are lost. For example, 12.5+5 = 17.5 becomes "17.50" and then
                // "17.5", and 0+0.01 becomes ".01" and then "0.01".
                balacenews=""+ Double.valueOf(df.format(account+ Double.valueOf(price)));
            }
            UserManager.currentUserInfo.setBalance(balacenews);
            balance.setText(UserManager.currentUserInfo.getBalance() + "虚拟币");

            setButtonClick(true);
            ToastUtils.toastShort(getContext(),"支付成功");
            Log.i("rrr","支付成功");
        }else if (tag.equals("Fail")){
            paymentWindow.dismiss();
            Log.i("rrr","支付失败");
            setButtonClick(true);
            ToastUtils.toastShort(getContext(),"支付失败");
        }
    }

    /**
     * Disabling the tiles blocks a second recharge while a WeChat payment is still in progress.
     */
    private void setButtonClick(boolean isClickable) {
        rv1.setEnabled(isClickable);
        rv2.setEnabled(isClickable);
        rv3.setEnabled(isClickable);
        rv4.setEnabled(isClickable);
        rv5.setEnabled(isClickable);
        rv6.setEnabled(isClickable);
    }

    @Override
    public void onDestroyView() {
        // Unregisters so no more events reach a fragment whose views are gone; closing the popup
        // stops a still-open window from outliving the view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        closeWindow();
    }

    private void initUI() {
        /**
         * 判断微信支付宝可用情况
         */
        LogUtil.w(isAliPay + "----" + isWxPay);
        /**
         * 支付方式选择框
         */
        paymentWindow = new PaymentModeWindow(getActivity(), paymentOnclick,isAliCPay, isWxCPay, false);

        back = (ImageButton) rootView.findViewById(R.id.charge_back);
        balance = (TextView) rootView.findViewById(R.id.tv_balance);
        rv1 = (RelativeLayout) rootView.findViewById(R.id.rv1);
        rv2 = (RelativeLayout) rootView.findViewById(R.id.rv2);
        rv3 = (RelativeLayout) rootView.findViewById(R.id.rv3);
        rv4 = (RelativeLayout) rootView.findViewById(R.id.rv4);
        rv5 = (RelativeLayout) rootView.findViewById(R.id.rv5);
        rv6 = (RelativeLayout) rootView.findViewById(R.id.rv6);

        // Shows the cached balance; PayCallBack later updates both the cache and this text.
        balance.setText((UserManager.currentUserInfo.getBalance()) + "虚拟币");

        back.setOnClickListener(UserChargeFragment.this);
        rv1.setOnClickListener(UserChargeFragment.this);
        rv2.setOnClickListener(UserChargeFragment.this);
        rv3.setOnClickListener(UserChargeFragment.this);
        rv4.setOnClickListener(UserChargeFragment.this);
        rv5.setOnClickListener(UserChargeFragment.this);
        rv6.setOnClickListener(UserChargeFragment.this);
    }
}
