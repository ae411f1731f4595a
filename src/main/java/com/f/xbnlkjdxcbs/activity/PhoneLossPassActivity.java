/*
 * First step of recovering a password by phone: the user enters a number, requests an SMS code,
 * types it in and is sent on to PhoneResetPassActivity. requestIdentifyMsg checks the number and
 * calls the SMS endpoint. On a "1" result it keeps the returned code in emsNum, the number it was
 * sent to in phoneNum, and starts the countdown on timeButton. goResetPassword checks the typed
 * code against emsNum and the current number against phoneNum before passing phone and code on. A
 * picture from BPUtil is shown and redrawn on tap, and onDestroy stops the countdown and cancels
 * any pending request.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.utils.BPUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.view.TimeButton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码----通过手机找回密码界面
 */
public class PhoneLossPassActivity extends ActivityBase implements View.OnClickListener {

    private Button btnNext;
    private ImageButton back;
    private Button btnEmail;
    private ImageView imageSign;//图形验证码的图片
    private EditText et_phone, et_phone_sign, et_sign;
    private TimeButton timeButton;//获取手机验证码的按钮
    /**
     * Kept so onDestroy can cancel an SMS request still in flight; it stays null until the first
     * request.
     */
    private HttpHandler<String> handler;
    /**
     * 验证码
     */
    String emsNum;
    /**
     * 请求短信接口时的手机号
     */
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_phone_loss_pass_w);
        initUI(savedInstanceState);
    }

    private void initUI(Bundle savedInstanceState) {
        back = (ImageButton) findViewById(R.id.losepassback);
        back.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.losepassnext);
        imageSign = (ImageView) findViewById(R.id.picsign);
        // A new bitmap is drawn at start-up and again on each tap of the image.
        imageSign.setImageBitmap(BPUtil.getInstance().createBitmap());
        imageSign.setOnClickListener(this);
        et_phone_sign = (EditText) findViewById(R.id.et_phone_sign);
        et_phone = (EditText) findViewById(R.id.et_account);
        et_sign = (EditText) findViewById(R.id.et_password);

        timeButton = (TimeButton) findViewById(R.id.btn_get);
        timeButton.setOnClickListener(this);

        btnNext.setOnClickListener(this);
        timeButton.onCreate(savedInstanceState);

        btnEmail = (Button) findViewById(R.id.email_back);
        btnEmail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get://手机接收验证码
                /**
                 * 获取手机验证码
                 */
                requestIdentifyMsg();
                break;
            case R.id.email_back://邮箱找回

                Intent intent = new Intent(this, EmailLossPassActivity.class);
                startActivity(intent);
                break;
            case R.id.losepassback://返回
                onBackPressed();
                break;
            case R.id.losepassnext://下一步

                goResetPassword();
                break;
            case R.id.picsign:

                imageSign.setImageBitmap(BPUtil.getInstance().createBitmap());//重新设置一个图片
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void requestIdentifyMsg() {
        String phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
        } else if (!Util.isMobileNO(phone)) {
            Util.showToast(this, "手机号格式不正确");
        } else {
            String requestUrl = "http://bookapp.example/portal/mobile-api/mobileMember/sendMessageYanBian.do?"
                    + "mobileNum=" + phone
                    ;
            // Recorded when the request is sent, before any reply, so goResetPassword can spot a
            // number edited after the code was requested.
            phoneNum = phone;
            LogUtil.w("忘记密码url==" + requestUrl);
            HttpUtils httpUtils = new HttpUtils();
            // 设置缓存时间为0
            httpUtils.configDefaultHttpCacheExpiry(0);
            handler = httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgress("正在请求短信验证码");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String body = responseInfo.result;
                    try {
                        JSONObject object = new JSONObject(body);
                        String resst = object.getString("result");
                        // The code is kept and the countdown starts only for result "1" with a
                        // data field. "1" without data does nothing visible, and any other result
                        // shows error.errorMsg if present.
                        if ("1".equals(resst)) {
                            if (object.has("data")) {
                                emsNum = object.getString("data");
                                Util.showToast(PhoneLossPassActivity.this, "发送成功");
                                timeButton.start();
                            }
                        } else if (object.has("error")) {
                            String errorMsg = object.getJSONObject("error")
                                    .getString("errorMsg");

                            Util.showToast(PhoneLossPassActivity.this, errorMsg);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON, or a missing "result" key, reports a generic error;
                        // closeProgress below still runs.
                        e.printStackTrace();
                        Util.showToast(PhoneLossPassActivity.this, "请求数据错误");
                    }
                    closeProgress();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    closeProgress();
                    Util.showToast(PhoneLossPassActivity.this, "请求数据错误");
                }
            });

        }
    }

    /**
     * 校验输入后跳转到重置密码界面
     */
    private void goResetPassword() {
        String phone = et_phone.getText().toString();
        String sign = et_phone_sign.getText().toString();
        // Checks run in order and only the first failing one is reported, so an empty number hides
        // every code-related message.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
        } else if (!Util.isMobileNO(phone)) {
            Util.showToast(this, "手机号格式不正确");
        } else if (TextUtils.isEmpty(sign)) {//手机验证码为空
            Util.showToast(this, "手机验证码为空");
        } else if (TextUtils.isEmpty(emsNum)) {//服务器回调返回的验证码为空
            Util.showToast(this, "您还没获取手机验证码,请先获取");
        } else if (!TextUtils.isEmpty(emsNum) && !sign.equals(emsNum)) {//判断验证码是否一致
            Util.showToast(this, "手机验证码输入错误");
        } else if (!TextUtils.isEmpty(phoneNum) && !phoneNum.equals(phone)) {//点击发送短信按钮后,是否改变了内容
            Util.showToast(this, "手机验证码输入错误");
        } else {
            Intent intent = new Intent(this, PhoneResetPassActivity.class);
            // The number is passed on together with the code as typed, plus an index of 0.
            intent.putExtra("phone", et_phone.getText().toString());
            intent.putExtra("sign", sign);
            intent.putExtra("index", 0);
            startActivity(intent);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the countdown and cancelling the request keeps their callbacks from touching
        // this activity after it is destroyed.
        if (timeButton != null) {
            timeButton.stop();
        }
        if (handler != null) {
            handler.cancel();
        }
    }

}
