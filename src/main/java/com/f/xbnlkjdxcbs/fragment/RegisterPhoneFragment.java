/*
 * Registration screen for a phone number. The user requests an SMS code, enters phone, code and
 * the password twice, and the fragment registers the account and then logs in with the same
 * credentials. getCode stores the requested number in phoneNum and the code returned by the server
 * in random, and checkAndRegister later compares the input against both. After a successful
 * register call, checkAndLogin runs one second later, adds device and location data, and on
 * success finishes the host activity with RESULT_OK. All three requests share the handler field,
 * while the email button and two clickable text spans switch to other fragments through the host.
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
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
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
 * 手机号注册
 *
 */
public class RegisterPhoneFragment extends FragmentBase implements
		View.OnClickListener {
	private ImageButton back;
	private View rootView;
	private KindsFragmentActivity kf;
	private EditText et_phone, et_code, et_pass, et_passagain;
	private Button registbtn, btn_email;
	private TextView mAgree;
	private TimeButton timeButton;
	/**
	 * random holds the data field of the send-code response, and phoneNum the number the code was
	 * requested for. Both stay null until getCode runs, and while they are empty checkAndRegister
	 * skips comparing against them.
	 */
	private String random, phoneNum;
	/**
	 * Holds only the latest request from getCode, register or checkAndLogin, and onDestroyView
	 * cancels that one.
	 */
	private HttpHandler<String> handler;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		kf = (KindsFragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.register_phone_fragment,
				container, false);
		initUI(savedInstanceState);
		return rootView;
	}

	private void initUI(Bundle savedInstanceState) {
		back = (ImageButton) rootView.findViewById(R.id.registerback);
		et_phone = (EditText) rootView.findViewById(R.id.et_phone);
		et_code = (EditText) rootView.findViewById(R.id.et_code);
		et_pass = (EditText) rootView.findViewById(R.id.et_pass);
		et_passagain = (EditText) rootView.findViewById(R.id.et_passagain);
		registbtn = (Button) rootView.findViewById(R.id.registbtn);
		btn_email = (Button) rootView.findViewById(R.id.email_register);
		timeButton = (TimeButton) rootView.findViewById(R.id.timeButton);
		mAgree = (TextView) rootView.findViewById(R.id.agree);
		timeButton.onCreate(savedInstanceState);
		timeButton.setOnClickListener(this);
		// The is_have_email boolean resource decides whether email registration is offered. When
		// it is false, the button is hidden and gets no listener.
		if (getResources().getBoolean(R.bool.is_have_email)) {
			btn_email.setOnClickListener(this);
		} else {
			btn_email.setVisibility(View.GONE);
		}
		back.setOnClickListener(this);
		registbtn.setOnClickListener(this);
		setMsp();

	}

	/**
	 * Built in setMsp and released in onDestroyView.
	 */
	SpannableString msp = null;

	/**
	 * One dispatcher for the four views given this listener, chosen by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timeButton:
			getCode();
			break;
		case R.id.registbtn:
			checkAndRegister();
			break;
		case R.id.registerback:
			kf.onBackPressed();
			break;
		case R.id.email_register:
			kf.switchContent(new RegisterEmailFragment());
			break;
		default:
			break;
		}
	}

	/**
	 * 点击协议
	 */
	private void setMsp() {
		msp = new SpannableString(getResources().getString(
				R.string.register_text));
		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				kf.switchContent(new UserPrivacyFragment());
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.textpl));
				ds.setUnderlineText(false);
			}
		};
		ClickableSpan clickableSpan1 = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				kf.switchContent(new UserAgreementFragment());
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.textpl));
				ds.setUnderlineText(false);
			}
		};
		// The offsets index into the register_text string with an exclusive end, so each span
		// covers four characters (21–24 and 28–31). Editing that string means moving these
		// offsets, and an end past the string's length makes setSpan throw.
		msp.setSpan(clickableSpan, 21, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(clickableSpan1, 28, 32,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mAgree.setText(msp);
		// The transparent highlight removes the tap highlight on the span. LinkMovementMethod is
		// what routes taps to the ClickableSpan onClick methods.
		mAgree.setHighlightColor(Color.TRANSPARENT);
		mAgree.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 验证并注册
	 */
	private void checkAndRegister() {
		String phone = et_phone.getText().toString().trim();
		String code = et_code.getText().toString().trim();
		String pass = et_pass.getText().toString().trim();
		String passagain = et_passagain.getText().toString().trim();
		// 判断手机号非空
		if (TextUtils.isEmpty(phone)) {
			Util.showToast(getActivity(), "手机号码不能为空");
			return;
		}
		// 判断验证码非空
		if (TextUtils.isEmpty(code)) {
			Util.showToast(getActivity(), "验证码为空");
			return;
		}
		// 判断手机号格式
		if (!Util.mobileMumVerify(phone)) {
			Util.showToast(getActivity(), "手机格式不正确");
			return;
		}
		// 判断验证码正确
		if (!TextUtils.isEmpty(random) && !code.equals(random)) {
			Util.showToast(getActivity(), "验证码输入错误");
			return;
		}
		// 判断手机号码一致
		if (!TextUtils.isEmpty(phoneNum) && !phone.equals(phoneNum)) {
			Util.showToast(getActivity(), "验证码输入错误");
			return;
		}
		// 判断密码非空
		if (TextUtils.isEmpty(pass) || TextUtils.isEmpty(passagain)) {
			Util.showToast(getActivity(), "密码不能为空");
			return;
		}
		// 判断密码格式
		if (!Util.passWordVerify(pass)) {
			Util.showToast(getActivity(), "密码格式不符,6-12位数字或者字母");
			return;
		}
		// 判断密码
		if (!pass.equals(passagain)) {
			Util.showToast(getActivity(), "两次输入密码不一致");
			return;
		}
		// The third argument is the verification code, which register sends as the code parameter.
		register(phone, pass, code);
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// Unlike checkAndRegister, this value is not trimmed, so it is checked and stored in
		// phoneNum exactly as typed.
		String phone = et_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Util.showToast(getActivity(), "手机号码为空");
			return;
		}
		if (!TextUtils.isEmpty(phone) && !Util.mobileMumVerify(phone)) {
			Util.showToast(getActivity(), "手机号码格式不正确");
			return;
		}
		// 检查网络可用
		 if (Util.isNetworkAvailable(getActivity())) {
         String url = "http://press.example/portal/mobile-api/mobileMember/sendMessageYanBian.do?mobileNum="+ phone;
        
         LogUtil.w("注册验证url=="+url);
         HttpUtils http = new HttpUtils();
				// Recorded before the request is sent, so it stays set even if sending fails.
				phoneNum = phone;
		handler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String result = json.getString("result");
							// Only result "1" together with a data field stores the code and
							// starts the countdown. Result "1" without data shows nothing, and any
							// other result shows error.errorMsg when that object is present.
							if ("1".equals(result)) {
								if (json.has("data")) {
									random = json.getString("data");
									Util.showToast(getActivity(), "发送成功");
									timeButton.start();
								}
							} else {
								if (json.has("error")) {
									JSONObject object = json
											.getJSONObject("error");
									String errorMsg = object
											.getString("errorMsg");
									Util.showToast(getActivity(), errorMsg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Util.showToast(getActivity(), "获取验证码失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Util.showToast(getActivity(), "网络错误");
					}
				});
		 }
	}

	/**
	 * 注册
	 * 
	 * @param phone
	 * @param pass
	 * @param reemail
	 */
	private void register(String phone, String pass, String reemail) {
		// 检查网络可用
		if (Util.isNetworkAvailable(getActivity())) {
			String url = "http://press.example"
					+ "/portal/mobile-api/mobileMember/registerByMobile.do?mobileNum="
					+ phone + "&passWord=" + pass + "&code=" + reemail
					+ "&client=3";
			// 日志中隐藏密码
			LogUtil.w("注册url=="+url.replace("&passWord=" + pass, "&passWord=***"));
			HttpUtils http = new HttpUtils();
			handler = http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							showProgress("注册中...");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 返回的json数据
							try {
								// Same convention as in RegisterPassFragment: a non-null result is
								// success, and null means JsonParser.errorMsg holds the reason.
								JSONObject jsonObject = (JSONObject) JsonParser
										.checkError(responseInfo.result);
								if (jsonObject != null) {
									Util.showToast(getActivity(), "注册成功");
									// Login starts 1000 ms after the success toast. The
									// getActivity() check skips it if the fragment was detached in
									// the meantime.
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											if (getActivity() != null) {
												checkAndLogin();
											}
										}

									}, 1000);

								} else {
									Util.showToast(getActivity(),
											"注册失败 " + JsonParser.errorMsg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Util.showToast(getActivity(), "注册失败");
							}
							// 关闭进度条对话框
							closeProgress();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// 关闭进度条对话框
							closeProgress();
							Util.showToast(getActivity(), "网络错误");
						}
					});
		} else {
			Util.showToast(getActivity(), "网络不可用");
		}
	}

	/**
	 * 登录验证
	 */
	private void checkAndLogin() {
		// Reads phone and password from the fields again instead of receiving them from register,
		// so it sends whatever the fields hold when the delayed call runs.
		String phone = et_phone.getText().toString().trim();
		final String password = et_pass.getText().toString().trim();
 		
		// The "Lontitude" entry feeds lon and "Latitude" feeds lat, and a missing or empty value
		// becomes "0"; for example, with no stored location the request carries lon=0&lat=0. The
		// casts throw if the map holds non-String values.
		Map<String, Object> location = UserLocationManager
				.getLocation(getActivity());
		String platitude = (String) location.get("Lontitude");
		String platitude1 = (String) location.get("Latitude");
		if (TextUtils.isEmpty(platitude)) {
			platitude = "0";
		}
		if (TextUtils.isEmpty(platitude1)) {
			platitude1 = "0";
		}
		// 检查网络可用
		if (Util.isNetworkAvailable(getActivity())) {
			String url = "http://press.example/portal/mobile-api/mobileMember/loginIn.do" + "?loginName=" + phone
					+ "&passWord=" + password
					+ "&deviceId="
					+ RMDeviceUtils.getDeviceUniqueString(getActivity())
					+ "&deviceOs=android" + "&lon=" + platitude + "&lat="
					+ platitude1 + "&siteId=" + Urls.siteId;
			// 日志中隐藏密码
			LogUtil.w("==登陆=="+url.replace("&passWord=" + password, "&passWord=***"));
			HttpUtils http = new HttpUtils();

			handler = http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							showProgress("登录中...");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 返回的json数据
							boolean prepareLogin = JsonParserUtil.prepareLogin(
									responseInfo.result, getActivity());
							// Closed before branching, so the dialog is dismissed for both
							// outcomes.
							closeProgress();
							if (prepareLogin) {
								// On success, the password is kept on the current user and the
								// login flag saved before the host activity returns RESULT_OK to
								// its caller and finishes.
								UserManager.currentUserInfo
										.setUserPassWord(password);
								// 登陆成功,标记登陆标志位
								UserManager.saveLogin(getActivity(), true);
								Activity activity = getActivity();
								activity.setResult(Activity.RESULT_OK);
								activity.finish();
							} else {
								Util.showToast(getActivity(),
										"登录失败 " + JsonParser.errorMsg);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// 关闭进度条对话框
							closeProgress();
							Util.showToast(getActivity(), "请求数据错误");
						}
					});
		} else {
			Util.showToast(getActivity(), "网络不可用");
		}
	}

	/**
	 * Stops the countdown when the fragment itself is destroyed, which can happen later than
	 * onDestroyView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timeButton != null) {
			timeButton.stop();
		}
	}


	@Override
	public void onDestroyView() {
		// 切换fragment停止加载数据
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		// Releases these view-related references. onCreateView builds them again if the view is
		// recreated.
		back = null;
		rootView = null;
		msp = null;
		super.onDestroyView();
	}
}
