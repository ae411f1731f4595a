/*
 * Hosts a single fragment chosen by its simple class name from the "fgname" intent extra, and lets
 * fragments push further ones onto a back stack through switchContent. currentf tracks the
 * fragment on top. That fragment decides how back presses end, whether activity results are
 * forwarded, and whether a third-party login result reaches LoginFragment. ShareSDK authorization
 * callbacks become Handler messages, and handleMessage stores the platform's token, user id, name
 * and icon in UserManager.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.fragment.LoginFragment;
import com.f.xbnlkjdxcbs.fragment.RegisterSuccessFragment;
import com.f.xbnlkjdxcbs.fragment.UserDataFragmentV2;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;

import java.util.HashMap;

/**
 * 按类名加载Fragment的容器，并处理第三方登录授权回调
 */
public class KindsFragmentActivity extends ActivityBase  implements PlatformActionListener, Handler.Callback {
    /**
     * Top fragment in content_frame; it is set on creation, in switchContent and after each back
     * press that pops an entry.
     */
    private Fragment currentf;
    private Handler handler;

    public String Token;
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kindsfragmentactivity);
        String fgname = getIntent().getStringExtra("fgname");
        // Uses replace rather than add, so the first fragment is the container's base and is not
        // on the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,getFragment(fgname)).commit();

        // The Handler uses this activity as its callback, so messages posted from the platform
        // listener run handleMessage on the thread that created it in onCreate.
        handler = new Handler(this);
    }

    public void switchContent(Fragment to) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // add keeps the previous fragment beneath the new one, and the back stack entry lets a
        // back press remove only the new one. commitAllowingStateLoss lets the switch go through
        // even after the state was saved.
        transaction.add(R.id.content_frame, to);
        transaction.addToBackStack(to.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
        currentf=to;
    }

    /**
     * 只将结果转发给UserDataFragmentV2
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentf!=null&&currentf instanceof UserDataFragmentV2){
            currentf.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Fragment getFragment(String clazz){
        // For example, "LoginFragment" resolves to com.f.xbnlkjdxcbs.fragment.LoginFragment, which
        // needs a public no-argument constructor; any failure is logged and null is returned.
        String clazName="com.f.xbnlkjdxcbs.fragment."+clazz;
        try {
            Class fragmentClass = Class.forName(clazName);
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            currentf=fragment;
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // From RegisterSuccessFragment the default back handling is used; otherwise the top
            // entry is popped at once, so findFragmentById below sees the fragment now on top.
            if (currentf!=null&&currentf instanceof RegisterSuccessFragment){
                super.onBackPressed();
            }else{
                fm.popBackStackImmediate();
            }
            currentf = fm.findFragmentById(R.id.content_frame);
        } else {
            if (currentf!=null&&currentf instanceof UserDataFragmentV2){
                // -1 is RESULT_OK, telling the caller that the user data screen was left normally.
                setResult(-1);
                finish();
            }else{
                super.onBackPressed();
            }
        }
    }
    @Override
    public void finish() {
        // Every close, including the one from onBackPressed, ends with this slide-out transition.
        super.finish();
        overridePendingTransition(R.anim.animnull, R.anim.slide_out_right1);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only user-info actions are forwarded; other platform actions are ignored, though errors
        // from any action are still printed.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            // Carries the platform name and the result map; handleMessage reads only the name and
            // looks the platform up again to read its stored credentials.
            msg.obj = new Object[]{platform.getName(), res};
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case MSG_AUTH_CANCEL: {
                // 取消
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
            } break;
            case MSG_AUTH_ERROR: {
                // 失败
                Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
            } break;
            case MSG_AUTH_COMPLETE: {
                // 成功
                Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
                Object[] objs = (Object[]) msg.obj;
                String platform = (String) objs[0];
                Platform plat = ShareSDK.getPlatform(platform);

                String Token=plat.getDb().getToken();
                String userId=plat.getDb().getUserId();
                // The name is trimmed and converted with Util.ChangeCode before it is stored and
                // passed on.
                String userName=Util.ChangeCode(plat.getDb().getUserName().trim());
                String userIcon = plat.getDb().getUserIcon();

                UserManager.setOtherIconUrl(this, userIcon);
                UserManager.setOtherLoginName(this,userId);
                UserManager.setOtherNick(this,userName);
                UserManager.setOtherToken(this,Token);

                // The credentials are stored in every case, but the login call happens only when
                // LoginFragment is on top.
                if (currentf instanceof LoginFragment){
                    ((LoginFragment)currentf).OtherLogin(Token,userId,userName,userIcon);
                }

            }

            break;
        }
        return false;
    }
}
