/*
 * Hosts one fragment, chosen at run time from the "fgname" extra, and lets fragments stack further
 * screens on top of it. currentf tracks the fragment on top; it drives how the back button behaves
 * and which fragment receives activity results. The activity also listens for third-party sign-in
 * through ShareSDK. Those callbacks post messages to a Handler; handleMessage stores the returned
 * account data and hands it to a LoginFragment. OtherLogin sends that data to the server's
 * authLogin endpoint and, on success, finishes the activity with RESULT_OK.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.fragment.LoginFragment;
import com.f.xbnlkjdxcbs.fragment.RegisterSuccessFragment;
import com.f.xbnlkjdxcbs.fragment.UserDataFragmentV2;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.UserLocationManager;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import rmkj.lib.utils.RMDeviceUtils;

public class CommentActivity extends ActivityBase implements
PlatformActionListener, Handler.Callback {
    
    /**
     * Message codes passed from the ShareSDK callbacks to handleMessage.
     */
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR= 3;
    private static final int MSG_AUTH_COMPLETE = 4;
    private Handler handler;
    public String Token;
    /**
     * Set by getFragment and switchContent, and re-read after each back-stack pop.
     */
    private Fragment currentf;
@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kindsfragmentactivity);
        // The extra holds a simple class name inside the fragment package. If that class cannot be
        // created, getFragment returns null and that null is passed to replace.
        String Fragmentname=getIntent().getStringExtra("fgname");
        getSupportFragmentManager().beginTransaction()
        .replace(R.id.content_frame,getFragment(Fragmentname))
        .commit();
        // The handler is created in onCreate, so messages from the sign-in callbacks are handled
        // on the main thread.
        handler = new Handler(this);
    }
    public void switchContent(Fragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The new fragment is added on top of the current one rather than replacing it. The
        // back-stack entry is named after its class, and currentf now points to it.
        transaction.add(R.id.content_frame, to);
        transaction.addToBackStack(to.getClass().getSimpleName());
        transaction.commit();
        currentf=to;
    }  
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded only when the tracked fragment is a UserDataFragmentV2.
        if (currentf!=null&&currentf instanceof UserDataFragmentV2) {
            currentf.onActivityResult(requestCode,resultCode,data);
        }
    }
    
    private Fragment getFragment(String Fragmentname){
        String fullName="com.f.xbnlkjdxcbs.fragment."+Fragmentname;
        Fragment fragment=null;
        try {
            Class cls=Class.forName(fullName);
            fragment=(Fragment) cls.newInstance();
            currentf=fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }
    
    @Override
    public void onBackPressed() {
        // With back-stack entries present, a RegisterSuccessFragment gets the default back
        // behaviour and any other fragment pops one entry. With an empty stack, a
        // UserDataFragmentV2 finishes the activity with RESULT_OK.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (currentf!=null&&currentf instanceof RegisterSuccessFragment) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStackImmediate();
            }
            currentf = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
        else if (currentf!=null&&currentf instanceof UserDataFragmentV2) {
            setResult(RESULT_OK);
            finish();
        } 
        else
            super.onBackPressed();
        
    }
    
    @Override
    public void finish() {
        super.finish();
        // The slide-out animation runs on every finish, including the one after a successful
        // login.
        overridePendingTransition(R.anim.animnull, R.anim.slide_out_right1);
    }
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Only user-info results are forwarded. The message carries the platform name and the
        // returned map.
        if (i == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[] {platform.getName(), hashMap};
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if (i == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        // The stack trace is printed for every failed action, not just user-info failures.
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if (i == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTH_CANCEL: {
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
            } 
                break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
            } 
                break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
                Object[] objs = (Object[]) msg.obj;
                // The platform is looked up again by name so its stored credentials (token, user
                // id, name, icon) can be read.
                Platform platform = ShareSDK.getPlatform((String) objs[0]);
                String tk = platform.getDb().getToken();
                String usid= platform.getDb().getUserId();
                // The user name is trimmed and passed through Util.ChangeCode before it is stored
                // and forwarded.
                String usnam=Util.ChangeCode(platform.getDb().getUserName().trim());
                String usicon=platform.getDb().getUserIcon();
                UserManager.setOtherIconUrl(this, usicon);
                UserManager.setOtherLoginName(this, usid);
                UserManager.setOtherNick(this, usnam);
                UserManager.setOtherToken(this, tk);
                // The sign-in data is passed on only when a LoginFragment is the current fragment.
                if (currentf instanceof LoginFragment) {
                	((LoginFragment)currentf).OtherLogin(tk,usid,usnam,usicon);
				}
            } 
                break;
        }
        // Returning false lets the Handler run its own handleMessage after this one.
        return false;
    }
    public void OtherLogin(String token,String userid,String nickname,final String avatar) {
		Map<String, Object> loc = UserLocationManager.getLocation(this);
		String lontitude = (String) loc.get("Lontitude");
		String latitude = (String) loc.get("Latitude");
		// A missing longitude or latitude is sent as "0".
		if (TextUtils.isEmpty(lontitude)) {
			lontitude = "0";
		}
		if (TextUtils.isEmpty(latitude)) {
			latitude = "0";
		}
		if (Util.isNetworkAvailable(this)) {
			StringBuffer requestUrl=new StringBuffer("http://press.example/portal/mobile-api/mobileMember/authLogin.do?");
			requestUrl.append("loginName=").
			append(Util.ChangeCode(userid)).
			append("&avatar=").append(Util.ChangeCode(avatar)).
			append("&nickName=").append(nickname).
			append("&otherLoginCode=").append(Util.ChangeCode(token)).
			append("&deviceID=").append(RMDeviceUtils.getDeviceUniqueString(this)).
			append("&deviceOS=").append("android").
			append("&lon=").append(lontitude).
			append("&lat=").append(latitude);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, requestUrl.toString(),  new RequestCallBack<String>() {
				
				@Override
				public void onStart() {
					super.onStart();
					showProgress("登录中...");
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					boolean flag = JsonParser.prepareLogin(arg0.result);
					closeProgress();
					// On success the login is saved and the activity finishes with RESULT_OK. On
					// failure the toast shows the error message from JsonParser.
					if (flag) {
						UserManager.saveLogin(CommentActivity.this, true);
						setResult(RESULT_OK);
						finish();
					}else {
						Util.showToast(CommentActivity.this, "登录失败 " +  JsonParser.errorMsg);
					}
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					closeProgress();
					Util.showToast(CommentActivity.this, "请求数据错误");
				}
			});
		}else {
			Util.showToast(this, "网络不可用");
		}
	}
	
}
