/*
 * Email registration screen: validates an email, a password entered twice and an image code,
 * registers the account with a GET request, then logs the new account in and finishes the host
 * activity. A shared focus listener gives early warnings as the user moves down the form.
 * checkAndRegister repeats every check before register() sends the request, and register's success
 * callback schedules checkAndLogin one second later. BPUtil supplies both the code image and the
 * code text that is checked, and the handler field tracks the newest request so onDestroyView can
 * cancel it.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.utils.BPUtil;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserLocationManager;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rmkj.lib.utils.RMDeviceUtils;

/**
 * 注册界面
 */

public class RegisterEmailFragment  extends FragmentBase implements View.OnClickListener {
        /**
         * Host activity set in onAttach, used for back navigation and for switching to the privacy
         * and agreement screens.
         */
        private  KindsFragmentActivity  kf;
        private View rootView;
        private EditText et_account,et_sign;
        private EditText et_pass,et_passagain;
        private TextView mAgree;
        private Button registbtn;
        private ImageView imageSign;
        /**
         * Handle of the most recent HTTP request; each send overwrites it, and onDestroyView
         * cancels whatever it holds at that point.
         */
        private HttpHandler<String> handler;
        private ImageButton back;


        /**
         * Attached to all four text fields and runs on every focus change, but acts only when a
         * field gains focus. It checks the fields that come before the focused one, in form order,
         * and toasts the first problem. Moving into the password field checks the email; moving
         * into the repeat field also checks the password; moving into the code field also requires
         * the two passwords to match. Focus on the email field itself reaches the default case and
         * checks nothing. All values are trimmed first.
         */
        private View.OnFocusChangeListener listener = (v,hasFocus)  ->{
                String account=et_account.getText().toString().trim();
                String sign=et_sign.getText().toString().trim();
                String pass=et_pass.getText().toString().trim();
                String passagain=et_passagain.getText().toString().trim();
                if (hasFocus){
                        switch (v.getId()){
                                case R.id.et_pass:
                                        if (TextUtils.isEmpty(account)){
                                                Util.showToast(getActivity(),"邮箱不能为空");
                                                return;
                                        }

                                        if (!Util.mailAddressVerify(account)){
                                                Util.showToast(getActivity(),"邮箱格式不正确");
                                                return;
                                        }
                                        break;

                                case R.id.et_passagain:
                                        if (TextUtils.isEmpty(account)){
                                                Util.showToast(getActivity(),"邮箱不能为空");
                                                return;
                                        }

                                        if (!Util.mailAddressVerify(account)){
                                                Util.showToast(getActivity(),"邮箱格式不正确");
                                                return;
                                        }
                                        if (TextUtils.isEmpty(pass)){
                                                Util.showToast(getActivity(),"密码为空");
                                                return;
                                        }
                                        if (!Util.passWordVerify(pass)){
                                                Util.showToast(getActivity(),"密码格式不符，6-12位数字或者字母");
                                                return;
                                        }
                                        break;

                                // The code field comes after both password fields in this chain,
                                // so it is the only case that compares them.
                                case R.id.et_sign:
                                        if (TextUtils.isEmpty(account)){
                                                Util.showToast(getActivity(),"邮箱不能为空");
                                                return;
                                        }

                                        if (!Util.mailAddressVerify(account)){
                                                Util.showToast(getActivity(),"邮箱格式不正确");
                                                return;
                                        }
                                        if (TextUtils.isEmpty(pass)){
                                                Util.showToast(getActivity(),"密码为空");
                                                return;
                                        }
                                        if (!Util.passWordVerify(pass)){
                                                Util.showToast(getActivity(),"密码格式不符,6-12位数字或者字母");
                                                return;
                                        }
                                        if (!pass.equals(passagain)){
                                                Util.showToast(getActivity(),"两次输入密码不一致");
                                                return;
                                        }
                                        break;

                                default:
                                        break;
                        }
                }
        };

        @Override
        public void onAttach(Activity activity) {
                super.onAttach(activity);
                // The cast throws ClassCastException if the host is not a KindsFragmentActivity.
                this.kf= (KindsFragmentActivity) activity;

        }


        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                rootView=inflater.inflate(R.layout.registerfragment,container,false);
                initUI();
                return rootView;
        }
        /**
         * Must run after rootView is inflated, and setMsp needs mAgree to be found first, so it is
         * called last.
         */
        private void initUI(){
                back=(ImageButton)rootView.findViewById(R.id.registerback);
                et_account=(EditText)rootView.findViewById(R.id.et_account);
                et_sign=(EditText)rootView.findViewById(R.id.et_sign);
                et_pass=(EditText)rootView.findViewById(R.id.et_pass);
                et_passagain=(EditText)rootView.findViewById(R.id.et_passagain);
                mAgree=(TextView)rootView.findViewById(R.id.agree);
                registbtn=(Button)rootView.findViewById(R.id.registbtn);
                imageSign = (ImageView) rootView.findViewById(R.id.picsign);
                // The image comes from the same BPUtil instance whose getCode() checkAndRegister
                // compares against; tapping it (picsign) draws a new one.
                imageSign.setImageBitmap(BPUtil.getInstance().createBitmap(getActivity()));
                imageSign.setOnClickListener(this);
                back.setOnClickListener(this);
                registbtn.setOnClickListener(this);
                et_pass.setOnFocusChangeListener(listener);
                et_passagain.setOnFocusChangeListener(listener);
                et_account.setOnFocusChangeListener(listener);
                et_sign.setOnFocusChangeListener(listener);
                setMsp();
        }

        @Override
        public void onClick(View v) {
                switch (v.getId()){
                        case R.id.registerback:
                                kf.onBackPressed();
                                break;
                        case R.id.registbtn:
                                checkAndRegister();
                                break;
                        case R.id.picsign:
                                imageSign.setImageBitmap(BPUtil.getInstance().createBitmap(getActivity()));
                                break;
                }

        }
        //设置使用协议
        SpannableString msp=null;
        /**
         * Turns two fixed character ranges of the register_text string into tappable links in the
         * textpl colour with no underline. The offsets are end-exclusive, so 21 to 25 covers four
         * characters and 28 to 33 covers five; they must be changed if the resource text changes.
         * LinkMovementMethod is needed for the spans to receive taps, and the transparent
         * highlight keeps a tapped range from being shaded.
         */
        private void setMsp(){
                msp=new SpannableString(getResources( ).getString(R.string.register_text));
                msp.setSpan(new ClickableSpan(){

                        @Override
                        public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(getResources().getColor(R.color.textpl));
                                ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                                kf.switchContent(new UserPrivacyFragment());
                        }
                },21,25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                msp.setSpan(new ClickableSpan(){

                        @Override
                        public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(getResources().getColor(R.color.textpl));
                                ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                                kf.switchContent(new UserAgreementFragment());
                        }
                },28,33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mAgree.setText(msp);
                mAgree.setHighlightColor(Color.TRANSPARENT);
                mAgree.setMovementMethod(LinkMovementMethod.getInstance());
        }
        /**
         * 注册首先要检查邮箱和密码是否合法
         */
        private void checkAndRegister(){
                String strAccount=et_account.getText( ).toString().trim();
                String verifycode=et_sign.getText().toString().trim();
                String strPwd=et_pass.getText( ).toString().trim();
                String passagain=et_passagain.getText().toString().trim();

                if (TextUtils.isEmpty(strAccount)){
                        Util.showToast(getActivity(),"邮箱不能为空");
                        return;
                }

                if (!Util.mailAddressVerify(strAccount)){
                        Util.showToast(getActivity(),"邮箱格式不正确");
                        return;
                }
                if (TextUtils.isEmpty(strPwd) || TextUtils.isEmpty(passagain)){
                        Util.showToast(getActivity(),"密码不能为空");
                        return;
                }
                if (!Util.passWordVerify(strPwd)){
                        Util.showToast(getActivity(),"密码格式不符，6-12位数字或者字母");
                        return;
                }

                if(!strPwd.equals(passagain)){
                        Util.showToast(getActivity(),"两次输入密码不一致");
                        return;
                }
                if (TextUtils.isEmpty(verifycode)) {
                        Util.showToast(getActivity(), "验证码不能为空");
                        return;
                }
                if (!BPUtil.getInstance().getCode().toLowerCase(Locale.CHINA).equals(
                        verifycode.toLowerCase(Locale.CHINA))) {
                        Util.showToast(getActivity(), "验证码输入错误");
                        imageSign.setImageBitmap(BPUtil.getInstance().createBitmap(getActivity()));
                        return;
                }

                // The email address is passed as both the login name and the email parameter.
                register(strAccount,strPwd,strAccount);
        }
        /**
         * 注册账号
         * @param account
         * @param pwd
         * @param email
         */
        private  void  register(String account, final  String pwd, String email){
                if (Util.isNetworkAvailable(getActivity())){
                        HttpUtils httpUtils=new HttpUtils();
                        String url="http://portal.example/portal/mobile-api/mobileMember/registerSys.do?"+
                                "loginName="+account+
                                "&passWord="+pwd+
                                "&email="+email;
                        handler=httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>(){
                                @Override
                                public void onStart() {
                                        super.onStart();
                                        showProgress("注册中...");
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                        try {
                                                JSONObject object=(JSONObject) JsonParser.checkError(responseInfo.result);
                                                if (object !=null){
                                                        Util.showToast(getActivity(),"注册成功");
                                                        //注册成功之后直接进行登陆操作
                                                        Handler handler=new Handler();
                                                        handler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                        if (getActivity() != null) {
                                                                                checkAndLogin();
                                                                        }
                                                                }
                                                        },1000);
                                                }else {
                                                        Util.showToast(getActivity(),"注册失败 "+JsonParser.errorMsg);
                                                }
                                        } catch (JSONException e) {
                                                e.printStackTrace();
                                                Util.showToast(getActivity(),"注册失败");
                                        }

                                        // Placed after the try/catch so the progress indicator
                                        // closes on success, on a rejected registration and on
                                        // unreadable JSON.
                                        closeProgress();
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                        closeProgress();
                                        Util.showToast(getActivity(),"网络错误");
                                }
                        });
                }else {
                        Util.showToast(getActivity(),"网络不可用");
                }
        }
        /**
         * 注册之后直接进行登陆
         */
        private void  checkAndLogin(){
                final String account = et_account.getText().toString( ).trim();
                final String pwd = et_pass.getText().toString( ).trim();

                Map<String, Object> map = UserLocationManager.getLocation( getActivity() );
                String lon = ( String ) map.get( "Lontitude" );
                String lat = ( String ) map.get( "Latitude" );
                // TextUtils.isEmpty treats null as empty, so an absent or empty coordinate is sent
                // as "0".
                lon = TextUtils.isEmpty( lon ) ? "0" : lon;
                lat = TextUtils.isEmpty( lat ) ? "0" : lat;

                if( Util.isNetworkAvailable( getActivity() ) ) {
                        HttpUtils util = new HttpUtils();
                        // The device id comes from RMDeviceUtils and the site id from Urls.siteId;
                        // the login name and password are the values registration just used.
                        String url = "http://portal.example/portal/mobile-api/mobileMember/loginIn.do?"
                                + "loginName=" + account + "&passWord=" + pwd + "&deviceId=" + RMDeviceUtils.getDeviceUniqueString( getActivity() ) +
                                "&deviceOs=android&lon=" + lon + "&lat=" + lat + "&siteId=" + Urls.siteId;

                        handler = util.send( HttpRequest.HttpMethod.GET, url, new RequestCallBack< String >() {

                                @Override
                                public void onStart() {
                                        super.onStart();
                                        showProgress( "登录中..." );
                                }

                                @Override
                                public void onSuccess( ResponseInfo< String > responseInfo ) {
                                        // prepareLogin parses the response and reports success as
                                        // a boolean, and the progress indicator closes before
                                        // either branch runs.
                                        boolean isLogined = JsonParserUtil.prepareLogin( responseInfo.result, getActivity() );
                                        closeProgress();

                                        if( isLogined ) {
                                                // On success the password is stored on the current
                                                // user, the login flag is saved, and the host
                                                // activity returns RESULT_OK to its caller before
                                                // finishing.
                                                UserManager.currentUserInfo.setUserPassWord( pwd );
                                                UserManager.saveLogin( getActivity(), true );
                                                getActivity().setResult( Activity.RESULT_OK );


                                                getActivity().finish( );
                                        } else {
                                                Util.showToast( getActivity(), "登录失败 " + JsonParser.errorMsg );
                                        }
                                }

                                @Override
                                public void onFailure( HttpException e, String s ) {
                                        closeProgress();
                                        Util.showToast( getActivity(), "请求数据错误" );
                                }
                        } );
                } else {
                        Util.showToast( getActivity(), "网络不可用" );
                }

        }

        @Override
        public void onDestroyView() {
                // Cancels the latest request if it has not already been cancelled.
                if (handler!=null&&!handler.isCancelled()){
                        handler.cancel();
                }
                // Drops the view and text references so the fragment does not hold the destroyed
                // view hierarchy.
                back=null;
                msp=null;
                rootView=null;
                super.onDestroyView();
        }


}
