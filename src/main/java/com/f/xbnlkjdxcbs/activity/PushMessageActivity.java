/*
 * Hosts one fragment chosen by name. The "fgname" extra is appended to the fragment package,
 * instantiated by reflection and placed in content_frame. switchContent pushes further fragments
 * on the back stack. currentf tracks the most recently created or added fragment, which decides
 * back-button behaviour and who receives activity results. The activity is also a ShareSDK
 * PlatformActionListener: user-info callbacks become Messages on handler, and handleMessage toasts
 * the outcome, stores the third-party profile in UserManager and hands it to LoginFragment when
 * that is current.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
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

public class PushMessageActivity extends ActivityBase implements
		PlatformActionListener, Callback {


	/**
	 * Changed only in getFragment and switchContent; popping the back stack does not reset it to
	 * the fragment underneath.
	 */
	private Fragment currentf;
	public String Token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.kindsfragmentactivity);

		String fgname = getIntent().getStringExtra("fgname");
		// If the named class cannot be loaded or instantiated, getFragment returns null, and that
		// null is what gets passed to replace.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, getFragment(fgname)).commit();

		// Created in onCreate on the main thread, so ShareSDK results posted to it are handled on
		// the main thread, where toasts and fragment calls belong.
		handler = new Handler(this);

	}

	public void switchContent(Fragment fragment) {
		// 获得Fragment管理器
		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// add, not replace, leaves the previous fragment in the container. The back-stack entry,
		// named after the fragment's class, lets one back press remove just this fragment.
		transaction.add(R.id.content_frame, fragment);
		transaction.addToBackStack(fragment.getClass().getSimpleName());
		transaction.commit();
		currentf = fragment;
	}

	/**
	 * 
	 * 处理页面间传值问题
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentf != null) {
			// Only UserDataFragmentV2 gets results forwarded; any other current fragment never
			// sees them.
			if (currentf instanceof UserDataFragmentV2) {
				currentf.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 
	 * @param source
	 * @return 将代码所在的包名和要处理的类名拼接为ClassName
	 */
	private Fragment getFragment(String source) {
		// For example, fgname "LoginFragment" gives com.f.xbnlkjdxcbs.fragment.LoginFragment.
		// newInstance needs that class to have a public no-argument constructor.
		String clspath = "com.f.xbnlkjdxcbs.fragment." + source;
		Fragment fragment = null;
		Class clazz = null;
		try {
			clazz = Class.forName(clspath);
			fragment = (Fragment) clazz.newInstance();
			currentf = fragment;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fragment;
	}

	@Override
	public void onBackPressed() {
        int backStackEntryCount = getSupportFragmentManager()
                .getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            // With entries on the stack, RegisterSuccessFragment gets the default back handling,
            // while any other current fragment has one entry popped.
            if (currentf != null && currentf instanceof RegisterSuccessFragment) {
                super.onBackPressed();
                return;
            }
            getSupportFragmentManager().popBackStack();
            return;
        }

        if (currentf != null && currentf instanceof UserDataFragmentV2) {
            // With an empty stack and a user-data page showing, RESULT_OK tells the caller to
            // refresh before this activity closes.
            this.setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }

    }

	/**
	 * 三方部分 begin
	 */

	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;

	// 处理三方登录回调结果的handler
	private Handler handler;

	/**
	 * 
	 * 其他登录
	 */

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {

		// Only user-info results are relayed. The platform name goes along with res, but
		// handleMessage reads only the name and fetches the profile again from the platform's
		// stored data.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] { platform.getName(), res };
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// Printed for every action, including the ones that post no message.
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform plat, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
			Object[] objs = (Object[]) msg.obj;
			String platformName = (String) objs[0];

			Platform plat = ShareSDK.getPlatform(platformName);
			String token = plat.getDb().getToken();
			String loginName = plat.getDb().getUserId();
			String nick = plat.getDb().getUserName();
			// Trimmed before Util.ChangeCode, so surrounding whitespace never reaches the stored
			// nickname.
			nick=nick.trim();
			nick = Util.ChangeCode(nick);
			String iconUrl = plat.getDb().getUserIcon();
			
			UserManager.setOtherIconUrl(this, iconUrl);
			UserManager.setOtherLoginName(this, loginName);
			UserManager.setOtherNick(this, nick);
			UserManager.setOtherToken(this, token);
			
			// Profile fields are saved to UserManager first. The login call then runs only when
			// the visible fragment is LoginFragment; instanceof also rules out a null currentf.
			if (currentf instanceof LoginFragment) {
				((LoginFragment) currentf).OtherLogin(token, loginName, nick,
						iconUrl);
			}
		}
			break;
		}
		return false;
	}

	/*
	 * 三方部分 end
	 */

	/**
	 * 关闭时的退出动画
	 */
	@Override
	public void finish() {
		super.finish();
        // Runs after every finish, including the back path above, so each exit uses the same
        // slide-out animation.
        overridePendingTransition(R.anim.animnull, R.anim.slide_out_right1);
	}

}
