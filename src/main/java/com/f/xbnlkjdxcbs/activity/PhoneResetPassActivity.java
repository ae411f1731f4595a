/*
 * Lets the user set a new password at the end of a reset flow. The launching Intent supplies an
 * account identifier ("phone"), a code ("sign") and a mode flag ("index"). On submit, both
 * password fields are validated and sent to the server. Mode 1 POSTs the identifier as an email
 * with the password in the body. Any other mode sends a GET with number, password and code in the
 * query string. Both requests show a progress dialog, parse the reply with JsonParser.check, toast
 * the server's msg and open LoginActivity when msg is present.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机重置密码
 *
 */
public class PhoneResetPassActivity extends ActivityBase implements
        View.OnClickListener {
    private ImageButton back;
    private String mobile;
    private String random;
    private EditText et_pass;
    private EditText et_passagain;
    private Button btnSubmit;
    /**
     * Mode from the "index" extra: 1 sends submit to changeEmailPassWord, and any other value
     * sends it to commit. That includes the default 0 used when the extra is absent.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_phone_reset_pass_w);
        Intent intent = getIntent();
        if (intent != null) {
            // mobile doubles as the email address in the email path, so the caller puts either a
            // phone number or an email under the same "phone" key.
            mobile = intent.getStringExtra("phone");
            // random is only sent by the phone path, as its code parameter; the email path ignores
            // it.
            random = intent.getStringExtra("sign");// 随机数
            index = intent.getIntExtra("index", 0);
        }
        // Must follow setContentView, because findViewById searches the layout inflated there.
        initUI();

    }

    private void initUI() {
        back = (ImageButton) findViewById(R.id.losepassback);
        back.setOnClickListener(this);
        et_pass = (EditText) findViewById(R.id.et_p);
        et_passagain = (EditText) findViewById(R.id.et_p_a);
        btnSubmit = (Button) findViewById(R.id.yes_commit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.losepassback:
                onBackPressed();
                break;
            case R.id.yes_commit:
                // Both paths validate the same two fields; only the request they send differs.
                if (index == 1) {
                    changeEmailPassWord();
                } else {
                    commit();
                }
                break;

            default:
                break;
        }

    }
    //邮箱更改密码
    private void changeEmailPassWord() {
        String pass1 = et_pass.getText().toString();
        String pass2 = et_passagain.getText().toString();
        // The checks run in order and return at the first failure, so the user sees one toast at a
        // time. Only pass1 is format-checked, because the equality test that follows forces pass2
        // to match it.
        if (TextUtils.isEmpty(pass1) || TextUtils.isEmpty(pass2)) {
            Util.showToast(this, "密码不能为空");
            return;
        }
        if (!Util.passWordVerify(pass1)) {
            Util.showToast(this, "密码格式不符,6-12位数字或者字母");
            return;
        }
        if (!pass1.equals(pass2)) {
            Util.showToast(this, "两次输入密码不一致");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("email", mobile);
        params.addBodyParameter("password", pass1);

        HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of 0 for this request keeps a repeated submit from getting a cached
        // reply.
        httpUtils.configCurrentHttpCacheExpiry(0);
        String url = "http://api.example/portal/mobile-api/mobileMember/setPassword1.do?";
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params
                , new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgress("提交中...");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            // A null result from the check skips both the toast and the
                            // navigation, leaving the user on this screen.
                            JSONObject obj = (JSONObject) JsonParser.check(result, PhoneResetPassActivity.this);
                            if (obj != null) {
                                // Navigation to login depends only on msg being present, not on
                                // its content, so a reply whose msg reports a failure still opens
                                // LoginActivity.
                                if (obj.has("msg")) {
                                    String msg = obj.getString("msg");
                                    Util.showToast(PhoneResetPassActivity.this, msg);
                                    Intent intent = new Intent(PhoneResetPassActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the catch so the dialog closes even when reading msg throws
                        // a JSONException.
                        closeProgress();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        closeProgress();
                        Util.showToast(PhoneResetPassActivity.this, "请求数据错误");
                    }
                });
    }
    //手机更改密码
    private void commit() {

        String googpass = et_pass.getText().toString();
        String googpassagain = et_passagain.getText().toString();
        if (TextUtils.isEmpty(googpass) || TextUtils.isEmpty(googpassagain)) {
            Util.showToast(this, "密码不能为空");
            return;
        }
        if (!Util.passWordVerify(googpass)) {
            Util.showToast(this, "密码格式不符,6-12位数字或者字母");
            return;
        }
        if (!googpass.equals(googpassagain)) {
            Util.showToast(this, "两次输入密码不一致");
            return;
        }

        // All three values travel in the query string of a GET. For example, mobile 138, password
        // abc123 and random 42 give ...?mobileNum=138&passWord=abc123&code=42.
        String url = "http://api.example/portal/mobile-api/mobileMember/modifyPassword.do?mobileNum="
                + mobile
                + "&passWord="
                + googpass
                + "&code=" + random;
        // 日志中不输出密码和验证码
        LogUtil.w("手机找回==" + mobile);
        HttpUtils httpUtils = new HttpUtils();
        // Sets the expiry through the default setting, not the per-request one used in the email
        // path, so the reply is not reused from cache.
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgress("提交中");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject obj = (JSONObject) JsonParser.check(result, PhoneResetPassActivity.this);
                            if (obj != null) {
                                if (obj.has("msg")) {
                                    String msg = obj.getString("msg");
                                    Util.showToast(PhoneResetPassActivity.this, msg);
                                    Intent intent = new Intent(
                                            PhoneResetPassActivity.this,
                                            LoginActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        closeProgress();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        closeProgress();
                        Util.showToast(PhoneResetPassActivity.this, "请求数据错误");

                    }
                });

    }

}
