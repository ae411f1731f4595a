/*
 * Base activity that reads feature and payment switches from boolean resources when created and
 * registers itself with two activity trackers. It hides the soft keyboard when a touch lands
 * outside a focused EditText. It also shows a single reusable progress HUD, but only while the
 * activity is visible, as tracked by onResume and onStop.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.app.BaseApplication;
import com.f.xbnlkjdxcbs.utils.SystemExit;

import rmkj.lib.read.view.ProgressHUD;

public class ActivityBase extends FragmentActivity {
	private ProgressHUD dialog = null;
	/**
	 * Set true in onResume and false in onStop; showProgress checks it so no HUD is opened while
	 * the activity is stopped.
	 */
	protected boolean isActivityShow = true;
	/**
	 * Static, so the value read by the most recently created activity is shared by every activity.
	 */
	public static boolean isHaveLog;
	public boolean isHaveCoupon;
	public boolean isHaveEmail;
	public boolean isWxPay,isAliPay,isXnbPay,isAliCPay,isWxCPay;
	
	@Override
	protected void onResume() {
		super.onResume();
		isActivityShow = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every flag is reread from resources on each creation, so subclasses can consult them
		// once super.onCreate has returned.
		isHaveCoupon = getResources().getBoolean(R.bool.is_have_coupon);
		isWxPay = getResources().getBoolean(R.bool.is_wx_pay);
		isAliPay = getResources().getBoolean(R.bool.is_ali_pay);
		isXnbPay = getResources().getBoolean(R.bool.is_xnb_pay);
		isAliCPay = getResources().getBoolean(R.bool.is_alic_pay);
		isWxCPay = getResources().getBoolean(R.bool.is_wxc_pay);
		isHaveEmail = getResources().getBoolean(R.bool.is_have_email);
		isHaveLog = getResources().getBoolean(R.bool.is_have_log);
		BaseApplication.isUseNewPDF = getResources().getBoolean(R.bool.is_have_new_pdf);
		// Registered with both trackers here; onDestroy reports back to ActivityManager before the
		// superclass teardown runs.
		ActivityManager.getInstance().addActivity(this);
		SystemExit.addActivity(this);
	}

	/**
	 * 点击屏幕其他区域隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();

			// Checked only on ACTION_DOWN, so a drag or release never re-triggers hiding; the
			// event is still dispatched normally afterwards.
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {

		if (v != null && (v instanceof EditText)) {
			// The bounds test is strict, so a touch exactly on an edge counts as outside: with
			// left 10 and width 100, right is 110, so x=110 hides the keyboard while x=50 (with y
			// inside) keeps it.
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0],

			top = l[1],

			bottom = top + v.getHeight(),

			right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。

				return false;
			} else {

				return true;
			}
		}
		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点

		return false;

	}

	/**
	 * 获取InputMethodManager，隐藏软键盘
	 */
	private void hideSoftInput(IBinder token) {
		// A null token means the view has no window, so there is nothing to hide.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActivityShow = false;
	}

	@Override
	protected void onDestroy() {
		ActivityManager.getInstance().finishActivity(this);
		super.onDestroy();
	}
	

	public void showProgress(String msg) {
			if (!isActivityShow)
				return;
			// One HUD is kept per activity: the first call creates it, later calls only change its
			// text, and closeProgress drops it so the next call builds a new one.
			if (dialog == null) {
				dialog = ProgressHUD.show(this, msg, true, true, null);
			} else {
				dialog.setMessage(msg);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
	}

	public void closeProgress() {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
	}
}
