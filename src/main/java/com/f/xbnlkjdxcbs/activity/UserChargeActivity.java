/*
 * Lets the user pick a recharge amount and pay for virtual coin by WeChat Pay or Alipay, then
 * updates the shown balance locally. A tile tap stores price and opens the payment window, and the
 * chosen method calls getPayAli, which asks the server for an order. WeChat orders go through
 * upPayment to the WeChat SDK, with the outcome arriving later as an EventBus event. Alipay orders
 * run payTaskV2 on a worker thread, whose result returns to the main thread through mHandler. Both
 * paths end in PayCallBack, which reads the shared price field to compute the new balance.
 */
package com.f.xbnlkjdxcbs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.EventMessageEntity;
import com.f.xbnlkjdxcbs.entities.PayResult;
import com.f.xbnlkjdxcbs.entities.WechatEntity;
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
 * Description：充值界面
 */
public class UserChargeActivity extends ActivityBase implements View.OnClickListener {
    /**
     * Message code the Alipay worker thread uses to post its result map to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private IWXAPI api;
    private ImageButton back;
    private RelativeLayout rv1,rv2,rv3,rv4,rv5,rv6;
    private PaymentModeWindow paymentWindow;
    private TextView balance;
    /**
     * Stays null until a tile is tapped; the payment window opens only from onClick after a tile
     * has set it, and PayCallBack reads it again once payment ends.
     */
    private String price = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_view);
        initUI();
        initData();
    }

    /**
     * Registers the app id with WeChat before any PayReq is sent and subscribes to EventBus for
     * the WeChat result, which onDestroy undoes. Runs after initUI, so paymentWindow and balance
     * exist by the time an event arrives.
     */
    private void initData() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        EventBus.getDefault().register(this);
    }

    /**
     * Created on the main thread, so messages posted from the payment thread are handled there and
     * can show toasts and update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The map is the raw result that PayTask.payV2 returned in payTaskV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Any status other than 9000, including cancellation, is treated as
                        // failure.
                        PayCallBack("Success");
                        Toast.makeText(UserChargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        PayCallBack("Fail");
                        Toast.makeText(UserChargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(UserChargeActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * 在子线程中调用支付宝支付，结果通过 mHandler 返回。
     */
    protected void payTaskV2(final String payData) {
        // payV2 blocks until the Alipay flow ends, so it must not run on the main thread; the
        // second argument asks the SDK to show its loading UI.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                //执行订单接口
                PayTask alipay = new PayTask(UserChargeActivity.this);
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
     * Requests an order for the given method and price. For "Weixin" the response is parsed into a
     * WechatEntity; for "Alipay" it is a JSON object whose data field is the order string. With no
     * network it shows a toast and sends nothing.
     */
    private void getPayAli(final String pauWay, String payPrice) {
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }
        String url = "http://ebookpress.example/portal/mobile-api/mobilePay/rechargeVirtualCoin.do?payType=" + pauWay + "&price=" + payPrice + "&loginName=" + UserManager.currentUserInfo.getUserAccount() + "&siteId=" + Urls.siteId;
        LogUtil.w("====充值===="+url);
        HttpUtils utils = new HttpUtils();
        utils.configCurrentHttpCacheExpiry(0);
        utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("加载中...");
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is closed before branching, so later parse errors only show a toast.
                closeProgress();
                if (pauWay.equals("Weixin")) {
                    WechatEntity entity = JsonParser.parserWechatData(responseInfo.result);
                    // A null entity ends silently, leaving the tiles enabled.
                    if (entity != null)
                        upPayment(entity);
                } else if (pauWay.equals("Alipay")) {
                    try {
                        JSONObject dataJson = new JSONObject(responseInfo.result);
                        // Only result "1" carries a usable order; any other result, or a missing
                        // field that throws JSONException, shows the same error toast.
                        if ("1".equals(dataJson.getString("result"))) {
                            String sign = dataJson.getString("data");
                            LogUtil.w("onSuccess: -----"+sign);
                            payTaskV2(sign);
                        } else {
                            ToastUtils.toastShort(UserChargeActivity.this, "数据请求错误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.toastShort(UserChargeActivity.this, "数据请求错误");
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                closeProgress();
                ToastUtils.toastShort(UserChargeActivity.this, "数据请求错误");
            }
        });
    }

    private void upPayment(WechatEntity entity) {
        PayReq request = new PayReq();
        request.appId = entity.getAppid();
        request.partnerId = entity.getPartnerid();
        request.prepayId = entity.getPrepayid();
        // Fixed package value the WeChat SDK expects for app payments; the other fields come
        // unchanged from the server response.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = entity.getNoncestr();
        request.timeStamp = entity.getTimestamp();
        request.sign = entity.getSign();
        LogUtil.w("request.appId=" + request.appId + ",request.partnerId=" + request.partnerId + ",request.prepayId=" + request.prepayId +","
                + "request.packageValue=" +request.packageValue + ",request.nonceStr=" + request.nonceStr + ",request.timeStamp=" + request.timeStamp +","
                + "request.sign=" + request.sign);
        // The tiles stay disabled until PayCallBack re-enables them on a Success or Fail event, so
        // no new amount can be picked while WeChat handles this order.
        setButtonClick(false);
        api.sendReq(request);
    }

    /**
     * Handles the payment window's buttons; each choice closes the window, and both payment
     * methods use the price set by the last tile tap.
     */
    private View.OnClickListener paymentOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_weixin:
                    getPayAli("Weixin", price);
                    closeWindow();
                    break;
                case R.id.rl_alipay:
                    getPayAli("Alipay", price);
                    closeWindow();
                    break;
                case R.id.tv_cancle_payment:
                    closeWindow();
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Returns early so the back button does not open the payment window; every tile case
            // breaks to the line that shows it.
            case R.id.charge_back:
                onBackPressed();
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
        }
        paymentWindow.showAtLocation((View) findViewById(R.id.layout), Gravity.BOTTOM, 0, 0);

    }

    private void closeWindow() {
        if (null != paymentWindow && paymentWindow.isShowing()) {
            paymentWindow.dismiss();
        }
    }

    /**
     * WeChat results arrive here as an event whose tag is passed to PayCallBack; tags other than
     * "Success" and "Fail" are ignored there.
     */
    @Subscribe
    public void onEventMainThread(EventMessageEntity entity) {
        PayCallBack(entity.tag);
    }
    /**
     * On success, adds price plus a bonus to the cached balance: 10 gets 1 extra, 30 gets 5, 50
     * gets 10, 100 gets 30, 200 gets 100, and other amounts get none. For example, balance "20"
     * with price "30" gives 20 + 30 + 5 = 55, formatted as "55.00".
     */
    private void PayCallBack(String result) {
        if (result.equals("Success")) {
            paymentWindow.dismiss();
            // Parses the cached balance string, so it must be numeric; a non-number throws
            // NumberFormatException.
            double v = Double.valueOf(UserManager.currentUserInfo.getBalance());
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            String s;
            if ("10".equals(price)){
                s = decimalFormat.format(v + Double.valueOf(price) + 1);
            }else if ("30".equals(price)){
                s = decimalFormat.format(v + Double.valueOf(price) + 5);
            }else if ("50".equals(price)){
                s = decimalFormat.format(v + Double.valueOf(price) + 10);
            }else if ("100".equals(price)){
                s = decimalFormat.format(v + Double.valueOf(price) + 30);
            }else if ("200".equals(price)){
                s = decimalFormat.format(v + Double.valueOf(price) + 100);
            }else {
                // Without a bonus the formatted text is parsed back to a double, so balance "20"
                // with price "5" becomes "25.00", then 25.0, and is stored as "25.0".
                s = Double.parseDouble(decimalFormat.format(v + Double.valueOf(price)))+"";
            }
            // Updates the local copy only; nothing here sends the new balance to the server.
            UserManager.currentUserInfo.setBalance(s);
            balance.setText(UserManager.currentUserInfo.getBalance()+"虚拟币");
            setButtonClick(true);
            ToastUtils.toastShort(this,"支付成功");
            Log.i("rrr", "支付成功");
        } else if (result.equals("Fail")) {
            paymentWindow.dismiss();
            Log.i("rrr", "支付失败");
            setButtonClick(true);
            ToastUtils.toastShort(this,"支付失败");
        }
    }
    /**
     * Enables or disables all six amount tiles together.
     */
    private void setButtonClick(boolean state) {
            rv1.setEnabled(state);
            rv2.setEnabled(state);
            rv3.setEnabled(state);
            rv4.setEnabled(state);
            rv5.setEnabled(state);
            rv6.setEnabled(state);
    }
    @Override
    protected void onDestroy() {
        // Unregisters first so no payment event reaches this activity while it is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        closeWindow();
    }

    /**
     * Must run before initData and before any payment event, since PayCallBack and setButtonClick
     * use the window, balance view and tiles set here.
     */
    private void initUI() {
        paymentWindow=new PaymentModeWindow(this, paymentOnclick, isAliCPay, isWxCPay, false);
        back = (ImageButton) findViewById(R.id.charge_back);
        balance = (TextView) findViewById(R.id.tv_balance);
        rv1 = (RelativeLayout) findViewById(R.id.rv1);
        rv2 = (RelativeLayout) findViewById(R.id.rv2);
        rv3 = (RelativeLayout) findViewById(R.id.rv3);
        rv4 = (RelativeLayout) findViewById(R.id.rv4);
        rv5 = (RelativeLayout) findViewById(R.id.rv5);
        rv6 = (RelativeLayout) findViewById(R.id.rv6);
        balance.setText(UserManager.currentUserInfo.getBalance()+"虚拟币");
        back.setOnClickListener(this);
        rv1.setOnClickListener(this);
        rv2.setOnClickListener(this);
        rv3.setOnClickListener(this);
        rv4.setOnClickListener(this);
        rv5.setOnClickListener(this);
        rv6.setOnClickListener(this);
    }
}
