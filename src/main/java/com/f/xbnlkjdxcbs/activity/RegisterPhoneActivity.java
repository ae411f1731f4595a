/*
 * Runs phone-number registration: the user asks for an SMS code, fills in the form, registers, and
 * is then logged in automatically. getCode stores the number it asked for in phoneNum and the code
 * the server returns in random. checkAndRegister checks the form against those two values before
 * register sends it. When registration succeeds, checkAndLogin runs one second later with the same
 * phone and password fields, saves the login and finishes with RESULT_OK. Each request overwrites
 * handler, so onDestroy cancels only the latest one.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserLocationManager;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.view.TimeButton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rmkj.lib.utils.RMDeviceUtils;

/**
 * One onClick handles every clickable view on the screen and picks the action by view id.
 */
public class RegisterPhoneActivity extends ActivityBase implements View.OnClickListener {
	
	private ImageButton back;
	private EditText et_phone;
	private EditText et_code;
	private EditText et_pass;
	private EditText et_passagain;
	private Button registbtn;
	private Button btn_email;
	/**
	 * Stays null until a code response with result "1" and a data field arrives, so until then
	 * checkAndRegister skips the local code check.
	 */
	private String random;	//后台生成的随机验证码
	/**
	 * Set before the code request is sent, so it keeps the number even if that request fails.
	 */
	private String phoneNum;	//获取验证码的手机号
	private TimeButton timeButton;
	private TextView mAgree;
	/**
	 * Only the most recent request is kept here, because getCode, register and checkAndLogin each
	 * replace it.
	 */
	private HttpHandler<String> handler;
	private TextView tvPrivatePol;
	private TextView tvUserAge;
	
	SpannableString msp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_phone_fragment);
		initUI(savedInstanceState);
	}

	/**
	 * savedInstanceState goes to timeButton.onCreate so the countdown can pick up its saved state.
	 */
	private void initUI(Bundle savedInstanceState) {
		back = (ImageButton) findViewById(R.id.registerback);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pass = (EditText) findViewById(R.id.et_pass);
		et_passagain = (EditText) findViewById(R.id.et_passagain);
		registbtn = (Button) findViewById(R.id.registbtn);
		btn_email = (Button)findViewById(R.id.email_register);
		timeButton = (TimeButton) findViewById(R.id.timeButton);
		tvUserAge = (TextView) findViewById(R.id.tv_user_agreement);
		tvPrivatePol = (TextView) findViewById(R.id.tv_privacy_policy);
		
		// 加载倒计时
		timeButton.onCreate(savedInstanceState);
		timeButton.setOnClickListener(this);
		
		tvPrivatePol.setOnClickListener(this);
		tvUserAge.setOnClickListener(this);
		back.setOnClickListener(this);
		registbtn.setOnClickListener(this);
		// isHaveEmail is not declared in this class; when it is false the email button keeps its
		// layout visibility and gets no click listener.
		if (isHaveEmail) {
			btn_email.setVisibility(View.VISIBLE);
			btn_email.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerback:
			// 返回上一界面
			onBackPressed();
			break;
		case R.id.email_register:
			// finish() removes this screen, so pressing back on the email screen does not return
			// to the phone form.
			startActivity(new Intent(this, RegisterEmailActivity.class));
			finish();
			break;
		case R.id.registbtn:
			// 点击注册
			checkAndRegister();
			break;
		case R.id.timeButton:
			// 点击获取验证码
			getCode();
			break;
		case R.id.tv_privacy_policy:
			// The "AgreePrivate" extra picks the document the next screen shows: "private" here
			// and "agreement" in the next case.
			Intent intent = new Intent();
			intent.putExtra("AgreePrivate", "private");
			intent.setClass(this, AgreeMentPrivateActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_user_agreement:
			Intent intent1 = new Intent();
			intent1.putExtra("AgreePrivate", "agreement");
			intent1.setClass(this, AgreeMentPrivateActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
	
	// 校验输入并注册
	private void checkAndRegister() {
		// 获取文本内容
		String phone = et_phone.getText().toString().trim();
		// The code, like every field, is trimmed, so "1234 " is compared and sent as "1234".
		String code = et_code.getText().toString().trim();
		String pass = et_pass.getText().toString().trim();
		String passAgain = et_passagain.getText().toString().trim();
		// 判断是否为空
		if (TextUtils.isEmpty(phone)) {
			// 提示用户手机号不能为空
			Util.showToast(RegisterPhoneActivity.this, "手机号码不能为空");
			return;
		}
		// Checks run in a fixed order, and the first failing one shows its toast and returns; with
		// both phone and code empty, only the phone message appears.
		if (TextUtils.isEmpty(code)) {
			Util.showToast(RegisterPhoneActivity.this, "验证码为空");
			return;
		}
		if (!Util.mobileMumVerify(phone)) {
			// 提示用户手机号格式不正确
			Util.showToast(RegisterPhoneActivity.this, "手机格式不正确");
			return;
		}
		// Example: with random "5821", typing "5812" fails here without a request, but with no
		// code received yet any non-empty code passes on to the server.
		if (!TextUtils.isEmpty(random)) {
			if (!code.equals(random)) {
				Util.showToast(RegisterPhoneActivity.this, "验证码输入错误");
				return;
			}
		}
		// This catches a phone field edited after the code was requested, for example a code sent
		// to one number being used with another. It shows the same message as a wrong code.
		if (!TextUtils.isEmpty(phoneNum)) {
			if (!phone.equals(phoneNum)) {
				Util.showToast(RegisterPhoneActivity.this, "验证码输入错误");
				return;
			}
		}
		if (TextUtils.isEmpty(pass) || TextUtils.isEmpty(passAgain)) {
			// 提示用户密码不能为空
			Util.showToast(RegisterPhoneActivity.this, "密码不能为空");
			return;
		}
		if (!Util.passWordVerify(pass)) {
			// 提示用户密码为6-12位字母数字
			Util.showToast(RegisterPhoneActivity.this, "密码格式不符,6-12位数字或者字母");
			return;
		}
		if (!pass.equals(passAgain)) {
			// 提示用户两次密码不一致
			Util.showToast(RegisterPhoneActivity.this, "两次输入密码不一致");
			return;
		}
		// Only trimmed values that passed every check above reach the request.
		register(phone, pass, code);
	}

	private void getCode() {
		String phone = et_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Util.showToast(RegisterPhoneActivity.this, "手机号码为空");
			return;
		}
		if (!TextUtils.isEmpty(phone)) {
			if (!Util.mobileMumVerify(phone)) {
				// 提示用户手机号格式不正确
				Util.showToast(RegisterPhoneActivity.this, "手机号码格式不正确");
				return;
			}
		}
		// With no network, nothing is sent and no message is shown, and phoneNum stays unchanged.
		if (Util.isNetworkAvailable(this)) {

			String url = "http://api.example/portal/mobile-api/mobileMember/sendMessageYanBian.do?mobileNum=" + phone;
			LogUtil.w("注册验证url=="+url);
			// phoneNum is recorded before the reply arrives, so a later failure still ties the
			// form to this number.
			phoneNum = phone;
			HttpUtils utils = new HttpUtils();
			handler = utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String result = jsonObject.getString("result");
						// If result is "1" but there is no data, nothing visible happens and the
						// countdown does not start; any other result shows error.errorMsg, but
						// only if an error object is present.
						if ("1".equals(result)) {
							if (jsonObject.has("data")) {
								random = jsonObject.getString("data");
								Util.showToast(RegisterPhoneActivity.this, "发送成功");
								timeButton.start();
							}
						} else {
							if (jsonObject.has("error")) {
								String errorr = jsonObject.getJSONObject(
										"error").getString("errorMsg");
								Util.showToast(RegisterPhoneActivity.this, errorr);
							}
						}
					} catch (JSONException e) {
						// This also covers a reply without a "result" key, because getString
						// throws JSONException when the key is missing.
						e.printStackTrace();
						Util.showToast(RegisterPhoneActivity.this, "获取验证码失败");
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Util.showToast(RegisterPhoneActivity.this, "网络错误");
				}
			});
		}
	}

	/**
	 * 注册
	 * 
	 * @param phone
	 * @param password
	 * @param code
	 */
	private void register(String phone, String password, String code) {
		if (!Util.isNetworkAvailable(this)) {
			Util.showToast(this, "网络不可用");
			return;
		} else {
			String url = "http://api.example/portal/mobile-api/mobileMember/registerByMobile.do?mobileNum=" + phone
					+ "&passWord=" + password + "&code=" + code + "&client=3";
			// 日志中隐藏密码
			LogUtil.w("注册url==" + url.replace("&passWord=" + password, "&passWord=***"));
			HttpUtils utils = new HttpUtils();
			 handler = utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					closeProgress();
					Util.showToast(RegisterPhoneActivity.this, "网络错误");
				}

				// showProgress runs when the request starts; the failure path and the end of
				// onSuccess both close it.
				@Override
				public void onStart() {
					super.onStart();
					showProgress("注册中...");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						// A null return counts as failure, and the toast adds the static
						// JsonParser.errorMsg read right after the call.
						JSONObject object = (JSONObject) JsonParser.checkError(responseInfo.result);
						if (object != null) {
							// 注册成功
							Util.showToast(RegisterPhoneActivity.this, "注册成功");
							// Login starts 1000 ms after the success toast, and the Handler posts
							// to the thread this callback runs on.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									// 注册跳转去登陆
									checkAndLogin();
								}
							}, 1000);
						} else {
							Util.showToast(RegisterPhoneActivity.this, "注册失败 "
									+ JsonParser.errorMsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.showToast(RegisterPhoneActivity.this, "注册失败");
					}
					// This runs after both branches and after a parse error, so the registration
					// progress is closed before the login shows its own.
					closeProgress();
				}
			});
		}
	}

	/**
	 * 注册完登陆
	 */
	private void checkAndLogin() {
		// The fields are read again here instead of being passed in, so they hold whatever is in
		// the form when the delayed login runs.
		String name = et_phone.getText().toString().trim();
		final String pwd = et_pass.getText().toString().trim();
		Map<String, Object> userlocation = UserLocationManager.getLocation(this);
		String lon = (String) userlocation.get("Lontitude");
		String lat = (String) userlocation.get("Latitude");
		// An empty or missing longitude or latitude is sent as "0", and each one is defaulted
		// separately.
		if (TextUtils.isEmpty(lon)) {
			lon = "0";
		}
		if (TextUtils.isEmpty(lat)) {
			lat = "0";
		}

		if (!Util.isNetworkAvailable(this)) {
			Util.showToast(this, "网络不可用");
			return;
		} else {
			String url = "http://api.example/portal/mobile-api/mobileMember/loginIn.do?loginName=" + name
					+ "&passWord=" + pwd + "&deviceId="
					+ RMDeviceUtils.getDeviceUniqueString(this)
					+ "&deviceOs=android" + "&lon=" + lon + "&lat=" + lat +
					"&siteId="+Urls.siteId;;
			// 日志中隐藏密码
			LogUtil.w("==登陆==" + url.replace("&passWord=" + pwd, "&passWord=***"));
			HttpUtils utils = new HttpUtils();
			 handler = utils.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							showProgress("登录中...");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// closeProgress runs before the branch, so the dialog closes whether
							// or not prepareLogin succeeds.
							boolean result = JsonParserUtil.prepareLogin(
									responseInfo.result, RegisterPhoneActivity.this);
							closeProgress();
							if (result) {
								// The plain password is stored on UserManager.currentUserInfo
								// after prepareLogin returns true, and then the login is saved as
								// persistent.
								UserManager.currentUserInfo.setUserPassWord(pwd);
								UserManager.saveLogin(RegisterPhoneActivity.this, true);
								// RESULT_OK tells an activity that started this one for a result
								// that registration and login both succeeded.
								setResult(RESULT_OK);
								finish();
							} else {
								Util.showToast(RegisterPhoneActivity.this, "登录失败 "
										+ JsonParser.errorMsg);
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							closeProgress();
							Util.showToast(RegisterPhoneActivity.this, "请求数据错误");
						}
					});
		}
	}
	@Override
	protected void onDestroy() {
		// Only the last request is cancelled; an earlier one that is still running can call back
		// after destruction.
		if(handler != null){
			if (!handler.isCancelled()) {
				handler.cancel();
			}
		}
		back = null;
		msp = null;
		super.onDestroy();
		// The countdown is stopped after super.onDestroy, and the null check covers a timeButton
		// that was never found.
		if (timeButton != null) {
			timeButton.stop();
		}
	}

}
