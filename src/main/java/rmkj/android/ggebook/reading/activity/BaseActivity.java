/*
 * Base for the reader screens. Each instance is registered with SystemExit in onCreate and removed
 * in onDestroy. On every resume the centre title is refreshed from the subclass's
 * getActivityCenterTitle. Every startActivity and startActivityForResult call through this class
 * plays the same left-push transition.
 */
package rmkj.android.ggebook.reading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.utils.SystemExit;
import com.f.xbnlkjdxcbs.utils.UserManager;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class BaseActivity extends SwipeBackActivity{
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////// 静态常量定义
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	/**
	 * ActivityKey
	 */
	public final static String ACTIVITY_BOOK_KEY = "activity_book_key";
	/**
	 * 阅读界面的请求值
	 */
	public final static int REQUEST_READING = 257;
	
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////// override methods
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is paired with removeActivity in onDestroy, so the instance stays in SystemExit's
		// list only while it is alive.
		SystemExit.addActivity(this);
	}
	/**
	 * 设置选择中的title
	 * @param title
	 */
	protected void setActivityCenterTitle(String title){
		// If the layout has no such view, or it is not a TextView, the call does nothing. The
		// content view must be set before this runs.
		View centerTitle = this.findViewById(R.id.global_tv_center_title); //查找中间的title
		if (centerTitle != null && centerTitle instanceof TextView) { //如果当前的View是否存在，并且是属于TextView
			TextView tvTitle = (TextView) centerTitle;  //设置标题
			if(tvTitle != null){
				tvTitle.setText(title);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		SystemExit.removeActivity(this);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// Running this in onResume means the title is set after the subclass has inflated its
		// layout in onCreate. A null title leaves the current text unchanged.
		String inTitle = getActivityCenterTitle();
		if(inTitle != null){
			setActivityCenterTitle(inTitle); //更换title
		}
		super.onResume();
	}
	
	/**
	 * 公用的View.OnClick调用方法
	 * @param v
	 */
	public void globalFixOnClick(View v){
		// Only the shared return button is handled here. Clicks from any other view id are
		// ignored.
		if(v.getId() == R.id.global_btn_return){
			finish();
		}
	}
	
	/**
	 * 获取界面中的标题
	 * @return
	 */
	public abstract String getActivityCenterTitle();
	
	/**
	 * 是否已经登录
	 * @return
	 */
	protected boolean isLogin(){
		return UserManager.isLogin();
	}
	
	/**
	 * 显示提示消息
	 * @param msg
	 */
	public void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show(); //显示
	}

	/**
	 * 显示提示消息,LONG
	 * @param msg
	 */
	public void showMessageLong(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show(); //显示
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The animation is applied right after the launch request, so every screen started through
		// this class slides in from the left.
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); //设置补间动画
	}

	/**
	 * 重写Activity的方法，加上隐式动画
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); //设置补间动画
	}
}
