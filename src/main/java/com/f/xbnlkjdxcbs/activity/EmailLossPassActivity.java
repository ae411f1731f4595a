/*
 * Handles password recovery by email in two steps. requesEmailMsg checks the address, sends a GET
 * asking the server to mail a code, stores the response's data value in emsNum and starts the
 * countdown on timeButton. goResetPassword then checks the typed address and code against emailNum
 * and emsNum and opens PhoneResetPassActivity. Those two fields carry state between the steps, so
 * a successful code request must come before the next step can pass. onDestroy cancels any pending
 * request and stops the countdown.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.f.xbnlkjdxcbs.R;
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

public class EmailLossPassActivity extends ActivityBase implements
        View.OnClickListener {
    private Button btnEmail, btnNext;
    private EditText et_email, et_email_sign;
    private ImageButton back;
    private TimeButton timeButton;
    /**
     * emailNum is set as soon as a request is sent, even if it later fails. emsNum is set only on
     * a reply with result "1" and a data field, and stays null until then.
     */
    String emsNum, emailNum;
    /**
     * Kept so onDestroy can cancel the in-flight request; null until the first request is sent.
     */
    private HttpHandler<String> handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_email_loss_pass);
        initUI(savedInstanceState);
    }


    private void initUI(Bundle savedInstanceState) {
        back = (ImageButton) findViewById(R.id.email_loss_back);
        back.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.email_next);
        et_email_sign = (EditText) findViewById(R.id.et_email_sign);
        et_email = (EditText) findViewById(R.id.et_email);
        timeButton = (TimeButton) findViewById(R.id.btn_get_email);
        timeButton.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        timeButton.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // The three ids map to going back, moving to the next step, and requesting a code; any
        // other id is ignored.
        switch (view.getId()) {
            case R.id.email_loss_back:
                onBackPressed();
                break;
            case R.id.email_next:
                goResetPassword();
                break;
            case R.id.btn_get_email:
                requesEmailMsg();
                break;

            default:
                break;
        }

    }

    //请求邮箱验证码
    private void requesEmailMsg() {
        final String email = et_email.getText().toString();
        // The empty check comes before the format check so each case gets its own message.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(EmailLossPassActivity.this, "请输入邮箱号", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (!Util.mailAddressVerify(email)) {
            Util.showToast(EmailLossPassActivity.this, "邮箱号格式不正确");
            return;
        } else {
            String url = "http://api.example/portal/mobile-api" + "/mobileMember/findPassword.do" + "?email=" + email;
            // Recorded before the reply arrives, so goResetPassword compares against the last
            // address a request was sent for, not the last one that succeeded.
            emailNum = email;
            LogUtil.w("邮箱忘记密码url==" + url);
            HttpUtils http = new HttpUtils();
            // A cache expiry of 0 makes each tap send a fresh request instead of reusing a cached
            // reply for the same URL.
            http.configDefaultHttpCacheExpiry(0);
            handler = http.send(HttpRequest.HttpMethod.GET,
                    url,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            // The progress shown here is closed in both onSuccess (after the
                            // try/catch) and onFailure.
                            showProgress("正在请求邮箱验证码");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject jobj = new JSONObject(responseInfo.result);
                                String result = jobj.getString("result");
                                // Only result "1" with a data field counts as success. Result "1"
                                // without data shows nothing, and other results show
                                // error.errorMsg only when an error object is present.
                                if ("1".equals(result)) {
                                    if (jobj.has("data")) {
                                        emsNum = jobj.getString("data");
                                        Util.showToast(EmailLossPassActivity.this, "发送成功");
                                        // The countdown starts only after a successful reply, so a
                                        // failed request leaves the button usable for a retry.
                                        timeButton.start();
                                    }
                                } else {
                                    if (jobj.has("error")) {
                                        JSONObject errorObj = jobj.getJSONObject("error");
                                        String errorMsg = errorObj.getString("errorMsg");
                                        Util.showToast(EmailLossPassActivity.this, errorMsg);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Util.showToast(EmailLossPassActivity.this, "请求数据错误");
                            }
                            closeProgress();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            closeProgress();
                            Util.showToast(EmailLossPassActivity.this, "请求数据错误");
                        }
                    });
        }
    }

    //跳转下一页;
    private void goResetPassword() {
        final String email = et_email.getText().toString();
        String sign = et_email_sign.getText().toString();
        // Checks run in order: empty address, bad format, empty code, no code fetched yet, wrong
        // code, changed address. The first failure shows its message and stops.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(EmailLossPassActivity.this, "请输入邮箱号", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (!Util.mailAddressVerify(email)) {
            Util.showToast(EmailLossPassActivity.this, "邮箱号格式不正确");
            return;
        }

        if (TextUtils.isEmpty(sign)) {
            Util.showToast(EmailLossPassActivity.this, "邮箱验证码为空");
            return;
        }
        if (TextUtils.isEmpty(emsNum)) {
            Util.showToast(EmailLossPassActivity.this, "您还没获取邮箱验证码,请先获取");
            return;
        }
        // The typed code must equal the stored data exactly; for example, stored "4821" with typed
        // "4812" stops here.
        if (!TextUtils.isEmpty(emsNum) && !sign.equals(emsNum)) {
            Util.showToast(EmailLossPassActivity.this, "邮箱验证码输入错误");
            return;
        }
        // An address edited after requesting the code is rejected with the same message as a wrong
        // code.
        if (!TextUtils.isEmpty(emailNum)&&!emailNum.equals(email)) {
            Util.showToast(EmailLossPassActivity.this, "邮箱验证码输入错误");
            return;
        }
        Intent intent = new Intent(EmailLossPassActivity.this,
                PhoneResetPassActivity.class);
        // The address travels under the key "phone", together with the typed code and index 1.
        intent.putExtra("phone", et_email.getText().toString());
        intent.putExtra("sign", sign);
        intent.putExtra("index", 1);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handler stays null if no code was ever requested, hence the check.
        if (handler != null) {
            handler.cancel();
        }
        if (timeButton != null) {
            timeButton.stop();
        }
    }
}
