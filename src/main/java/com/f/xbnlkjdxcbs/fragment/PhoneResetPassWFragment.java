/*
 * Second step of a phone-based password reset: takes the phone number and code passed in as
 * arguments, collects a new password twice, and sends all three to the server's modify-password
 * endpoint as a GET. onAttach keeps the host activity, onCreate reads the arguments, onCreateView
 * builds the form, and the commit button drives commit(), whose callback shows the server's
 * message and swaps the host to the login screen.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneResetPassWFragment extends FragmentBase implements View.OnClickListener {
    private View rootView;
    private  EditText et_pass;
    private  EditText et_passagain;
    private ImageButton back;
    /**
     * Host activity captured in onAttach, used for back navigation, response checking and
     * switching to the login screen; the cast throws ClassCastException if any other activity
     * hosts this fragment.
     */
    private KindsFragmentActivity kf;
    /**
     * Filled from the "phone" and "sign" arguments in onCreate and sent as the mobileNum and code
     * query values; both stay null when the fragment has no arguments.
     */
    private String mobile;
    private String random;
    private HttpHandler<String> handler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        kf= (KindsFragmentActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments()!=null){
            mobile = getArguments().getString("phone");
            random = getArguments().getString("sign");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_phone_reset_pass_w,container,false);
        initUI();
        return rootView;
    }
    private void initUI(){
        back= (ImageButton) rootView.findViewById(R.id.losepassback);
        back.setOnClickListener(this);
        et_pass=(EditText)rootView.findViewById(R.id.et_p);
        et_passagain=(EditText)rootView.findViewById(R.id.et_p_a);
        rootView.findViewById(R.id.yes_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.losepassback:
                kf.onBackPressed();
                break;
            case R.id.yes_commit:
                //跳转到登陆页面
                commit();
        }

    }

    /**
     * Checks stop at the first failure: both fields non-empty, then the first password passes
     * Util.passWordVerify, then the two match. Only the first is format-checked because equality
     * makes the second identical. For example "abc123" and "abc124" pass the format check but fail
     * on equality, so no request is sent.
     */
    private  void  commit(){
        String pass=et_pass.getText().toString();
        String passagain=et_passagain.getText().toString();
        if (!(TextUtils.isEmpty(pass))&&!(TextUtils.isEmpty(passagain))){
            if (!Util.passWordVerify(pass)){
                Util.showToast(getActivity(),"密码格式不符,6-12位数字或者字母");
                return;
            }
            if (!(pass.equals(passagain))){
                Util.showToast(getActivity(),"两次输入密码不一致");
                return;
            }
            else {
                String url = "http://portal.example/portal/mobile-api/mobileMember/modifyPassword.do?" +
                        "mobileNum=" + mobile + "&passWord=" + pass + "&code=" + random;
                // the query carries the password and code, so only the address part is logged
                LogUtil.w("url==" + url.substring(0, url.indexOf('?')));

                HttpUtils httpUtils = new HttpUtils();
                // A zero expiry keeps the library from answering this GET from its response cache,
                // so each submit reaches the server.
                httpUtils.configDefaultHttpCacheExpiry(0);
                handler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgress("提交中");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // A null result or one without a msg field leaves the user on this
                            // screen.
                            JSONObject json = (JSONObject) JsonParser.check(responseInfo.result, kf);
                            if (json != null && json.has("msg")) {
                                Util.showToast(getActivity(), json.getString("msg"));
                                // Navigation happens only when msg is present, and its text is
                                // shown whatever it says.
                                PhoneResetPassWFragment.this.kf.switchContent(new LoginFragment());

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Placed after the try/catch so the progress indicator closes even when
                        // the response's JSON cannot be read.
                        closeProgress();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        closeProgress();
                        Util.showToast(getActivity(), "请求数据错误");
                    }
                });

            }


        }
        else {
            Util.showToast(getActivity(),"密码不能为空");
        }

    }

}
