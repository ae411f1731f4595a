/*
 * Presents an account-and-password login screen inside a KindsFragmentActivity and sends the login
 * to the server. A click on the login button runs checkAndLogin, which validates the trimmed
 * fields, adds the stored location, device id and site id to a GET request, and on a successful
 * parse saves the login state and finishes the host activity with RESULT_OK. OtherLogin does the
 * same against a separate endpoint for a third-party account. The latest request is kept in
 * handler so onDestroyView can cancel it. The progress dialog is closed on resume, on stop and
 * when the view is destroyed, so it does not stay on screen.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.utils.BaiduMapUtil;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.ShareUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserLocationManager;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.jaeger.library.StatusBarUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

import rmkj.lib.utils.RMDeviceUtils;

public class LoginFragment extends FragmentBase implements View.OnClickListener{
    /**
     * Host activity, set in onAttach; used for back navigation and for swapping in the register
     * and lost-password screens.
     */
    private KindsFragmentActivity kf;
    private ImageButton back;
    private EditText et_account,et_password;
    private Button btnlogin;
    private TextView btnregister,tvlosepass;
    private View rootview;
    /**
     * Holds the most recent request from checkAndLogin or OtherLogin; each new request overwrites
     * it, so onDestroyView can cancel only the last one started.
     */
    private HttpHandler<String> handler;
    /**
     * Snapshot of the trimmed input taken at submission; the success callback stores pwd later, so
     * it uses the value that was sent rather than whatever the field holds by then.
     */
    private String account,pwd;
    private BaiduMapUtil baidu;

    private ImageView sina,qq,weixin;
    private LinearLayout otherLayout;
    public Handler mHandler;

    @Override
    public void onAttach(Activity a){
        super.onAttach(a);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type; onClick relies on kf.
        kf=(KindsFragmentActivity)a;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.loginfragment,container,false);
        initUI();
        StatusBarUtil.setColor(getActivity(),getResources().getColor(R.color.status_bar_color),0);
        return rootview;
    }

    private void initUI(){
        back = (ImageButton)rootview.findViewById(R.id.loginback);
        et_account = (EditText)rootview.findViewById(R.id.et_account);
        et_password = (EditText)rootview.findViewById(R.id.et_password);
        btnlogin = (Button)rootview.findViewById(R.id.loginbtn);
        btnregister = (TextView) rootview.findViewById(R.id.registerbtn);
        tvlosepass = (TextView)rootview.findViewById(R.id.losepassw);

        sina=(ImageView)rootview.findViewById(R.id.sina);
        qq=(ImageView)rootview.findViewById(R.id.qq);
        weixin=(ImageView)rootview.findViewById(R.id.weixin);
        otherLayout=(LinearLayout)rootview.findViewById(R.id.other_layout);
        back.setOnClickListener(this);
        btnlogin.setOnClickListener(this);
        btnregister.setOnClickListener(this);
        tvlosepass.setOnClickListener(this);
        otherLayout.setVisibility(View.GONE);

        // The map utility is started here and stopped in onDestroyView, so each created view
        // starts it once and each destroyed view stops it once.
        baidu=new BaiduMapUtil(getActivity());
        baidu.start();

    }


    @Override
    public void onClick(View v) {
        // All clickable views share this listener and are told apart by view id.
        switch (v.getId()){
            case R.id.loginback:
                kf.onBackPressed();
                break;
            case R.id.loginbtn:
                checkAndLogin();
                break;
            case R.id.registerbtn:
                kf.switchContent(new RegisterPhoneFragment());
                break;
            case R.id.losepassw:
                kf.switchContent(new PhoneLossPassWFragment());
                break;
            case R.id.sina:
                // The third-party cases check the network first and return without starting
                // authorization; the dialog shown afterwards is closed by onResume or onStop when
                // the screen comes back or goes away.
                if(!Util.isNetworkAvailable(getActivity())){
                    Util.showToast(getActivity(),"网络不可用");
                    return;
                }
                ShareUtil.AuthLogin(getActivity(), ShareUtil.AUTH_SINA);
                showProgress("加载中");
                break;
            case R.id.qq:
                if(!Util.isNetworkAvailable(getActivity())){
                    Util.showToast(getActivity(),"网络不可用");
                    return;
                }
                ShareUtil.AuthLogin(getActivity(), ShareUtil.AUTH_QQ);
                showProgress("加载中");
                break;
            case R.id.weixin:
                if(!Util.isNetworkAvailable(getActivity())){
                    Util.showToast(getActivity(),"网络不可用");
                    return;
                }
                ShareUtil.AuthLogin(getActivity(), ShareUtil.AUTH_WEIXIN);
                showProgress("加载中");
                break;
            default:
                break;
        }
    }

    /**
     * 验证用户输入
     */
    private void checkAndLogin() {
        // Both values are trimmed, so input made only of spaces counts as empty.
        account = et_account.getText().toString().trim();
        pwd = et_password.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            Util.showToast(getActivity(),"账户名不能为空");
            // Resetting the field also clears leftover whitespace, e.g. "   " becomes an empty
            // box.
            et_account.setText("");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Util.showToast(getActivity(),"密码不能为空");
            et_password.setText("");
            return;
        }

        // The stored location may lack either coordinate; a missing or empty value is sent as "0",
        // so the request always carries lon and lat.
        Map<String,Object> mapLocation= UserLocationManager.getLocation(getActivity());
        String Lon=(String)mapLocation.get("Lontitude");
        String Lat=(String)mapLocation.get("Latitude");
        if (TextUtils.isEmpty(Lon)){
            Lon="0";
        }
        if (TextUtils.isEmpty(Lat)){
            Lat="0";
        }

        // Without a network only a toast is shown and no request starts.
        if (Util.isNetworkAvailable(getActivity())){
            // The query string is built by plain concatenation; only the password goes through
            // Util.ChangeCode, while the account and coordinates are appended as they are.
            String url = "http://portal.example/portal/mobile-api/mobileMember/loginIn.do"+"?loginName="+account+"&passWord="+Util.ChangeCode(pwd)+"&deviceId="+RMDeviceUtils.getDeviceUniqueString(getActivity())
                    +"&deviceOs="+"android"+"&lon="+Lon+"&lat="+Lat+"&siteId="+Urls.siteId;
            // the password is masked before logging
            LogUtil.w("==登陆=="+url.replace("&passWord="+Util.ChangeCode(pwd),"&passWord=***"));
            handler=new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog appears when the request begins; both the success and failure
                    // callbacks close it.
                    showProgress("登录中...");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
					// The parser decides success from the response body and is given the activity;
					// when it returns false, this callback itself shows nothing further.
					boolean flag=JsonParserUtil.prepareLogin(responseInfo.result,getActivity());
                    closeProgress();
                    if(flag){
                        //保存用户名密码
                        UserManager.currentUserInfo.setUserPassWord(pwd);
                        // After the login flag is saved, RESULT_OK lets the activity that started
                        // the host for a result see that login succeeded, and finish() closes the
                        // login screen.
                        UserManager.saveLogin(getActivity(), true);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    closeProgress();
                    Util.showToast(getActivity(), "请求数据错误");
                }
            });
        }else {
            Util.showToast(getActivity(), "网络不可用");
        }
    }
    /**
     * Closing the dialog on resume and stop clears a spinner left by a third-party authorization
     * or an unfinished request.
     */
    @Override
    public void onResume() {
        super.onResume();
        closeProgress();
    }
    @Override
    public void onStop() {
        super.onStop();
        closeProgress();
    }
    @Override
    public void onDestroyView(){
        // The pending request is cancelled first so its callbacks do not run against a fragment
        // whose view is gone; the view references are then dropped so the destroyed layout can be
        // collected.
        if(handler!=null&&!handler.isCancelled())
            handler.cancel();
        et_account=null;
        et_password=null;
        btnlogin=null;
        btnregister=null;
        tvlosepass=null;
        back=null;
        rootview=null;
        // Pairs with baidu.start() in initUI.
        baidu.stop();
        closeProgress();
        super.onDestroyView();
    }

    /**
     * 第三方登录
     * @param otherLoginCode
     * @param loginName
     * @param nickName
     * @param avatar
     */
    public void OtherLogin(String otherLoginCode,String loginName,String nickName,String avatar){
        // Location is read and defaulted to "0" the same way as in checkAndLogin.
        Map<String,Object> mapLocation= UserLocationManager.getLocation(getActivity());
        String Lon=(String)mapLocation.get("Lontitude");
        String Lat=(String)mapLocation.get("Latitude");
        if (TextUtils.isEmpty(Lon)){
            Lon="0";
        }
        if (TextUtils.isEmpty(Lat)){
            Lat="0";
        }
        if (Util.isNetworkAvailable(getActivity())){
            // Login name, avatar and login code go through Util.ChangeCode, while nickName is
            // appended unchanged; this endpoint uses the deviceID/deviceOS spelling and sends no
            // siteId.
            String url = "http://portal.example/portal/mobile-api/mobileMember/authLogin.do"+"?loginName="+Util.ChangeCode(loginName)+"&avatar="+Util.ChangeCode(avatar)+"&nickName="+nickName+"&otherLoginCode="+Util.ChangeCode(otherLoginCode)
                    +"&deviceID="+RMDeviceUtils.getDeviceUniqueString(getActivity())+"&deviceOS="+"android"+"&lon="+Lon+"&lat="+Lat;
            handler=new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgress("登录中...");
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Uses JsonParser rather than JsonParserUtil; on false, its static errorMsg is
                    // appended to the failure toast, and no password is stored for this kind of
                    // login.
                    boolean flag=JsonParser.prepareLogin(responseInfo.result);
                    closeProgress();
                    if(flag){
                        UserManager.saveLogin(getActivity(), true);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }else{
                        Util.showToast(getActivity(), "登录失败 " +JsonParser.errorMsg);
                    }
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                    closeProgress();
                    Util.showToast(getActivity(), "请求数据错误");
                }
            });
        }else {
            Util.showToast(getActivity(), "网络不可用");
        }
    }


}
