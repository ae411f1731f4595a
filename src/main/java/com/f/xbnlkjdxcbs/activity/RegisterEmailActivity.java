/*
 * Registers a new account by email on a portal server and then logs in with it. Four input fields
 * (email, password, repeated password and image captcha) are checked as focus moves between them,
 * and fully when the register button is pressed. A valid form leads to a GET registration request.
 * On success, a login request runs one second later. A successful login stores the password, marks
 * the login as saved and finishes the activity with RESULT_OK.
 */
package com.f.xbnlkjdxcbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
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
 * The activity is its own click listener for the back button, the captcha image and the register
 * button.
 */
public class RegisterEmailActivity extends ActivityBase implements
		View.OnClickListener {
	private ImageButton back;
	private ImageView imageSign;
	private TextView mAgree;
	private Activity mContext;
	private EditText et_account, et_pass, et_passagain, et_sign;
	private Button registbtn;
	/**
	 * Each request assigned here replaces the previous one, so it holds only the most recent
	 * registration or login request.
	 */
	private HttpHandler<String> handler;
	/**
	 * One listener is shared by all four input fields and works out which field gained focus from
	 * its view id.
	 */
	private View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			String account = et_account.getText().toString().trim();
			String sign = et_sign.getText().toString().trim();
			String pass = et_pass.getText().toString().trim();
			String passagain = et_passagain.getText().toString().trim();

			// Nothing is checked when a field loses focus; entering a field checks the fields
			// before it and shows a toast for the first failure only.
			if (hasFocus) {
				switch (v.getId()) {
				// Entering the captcha field checks the email, the password and that both password
				// entries match.
				case R.id.et_sign:

					if (TextUtils.isEmpty(account)) {
						Util.showToast(mContext, "邮箱不能为空");

						return;
					}

					if (!Util.mailAddressVerify(account)) {
						Util.showToast(mContext, "邮箱格式不正确");
						return;
					}

					if (TextUtils.isEmpty(pass)) {
						Util.showToast(mContext, "密码为空");
						return;
					}

					if (!Util.passWordVerify(pass)) {
						Util.showToast(mContext, "密码格式不符,6-12位数字或者字母");
						return;
					}

					if (!pass.equals(passagain)) {
						Util.showToast(mContext, "两次输入密码不一致");
						return;
					}
					break;
				// Entering the repeat field checks the email and the password format, but not yet
				// whether the entries match.
				case R.id.et_passagain:
					if (TextUtils.isEmpty(account)) {
						Util.showToast(mContext, "邮箱不能为空");

						return;
					}

					if (!Util.mailAddressVerify(account)) {
						Util.showToast(mContext, "邮箱格式不正确");
						return;
					}

					if (TextUtils.isEmpty(pass)) {
						Util.showToast(mContext, "密码为空");

						return;
					}

					if (!Util.passWordVerify(pass)) {
						Util.showToast(mContext, "密码格式不符，6-12位数字或者字母");

						return;
					}
					break;
				// Entering the password field checks only the email; the account field falls
				// through to default and checks nothing.
				case R.id.et_pass:
					if (TextUtils.isEmpty(account)) {
						Util.showToast(mContext, "邮箱不能为空");

						return;
					}

					if (!Util.mailAddressVerify(account)) {
						Util.showToast(mContext, "邮箱格式不正确");
						return;
					}

					break;
				default:
					break;
				}
			}

			return;
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.registerfragment);
		initUI();
	}

	private void initUI() {
		// mContext must be set first because createBitmap below and every toast and intent use it.
		mContext = this;
		back = (ImageButton) this.findViewById(R.id.registerback);
		et_account = (EditText) this.findViewById(R.id.et_account);
		et_sign = (EditText) this.findViewById(R.id.et_sign);
		et_pass = (EditText) findViewById(R.id.et_pass);
		et_passagain = (EditText) this.findViewById(R.id.et_passagain);
		mAgree = (TextView) this.findViewById(R.id.agree);
		registbtn = (Button) this.findViewById(R.id.registbtn);
		imageSign = (ImageView) this.findViewById(R.id.picsign);
		imageSign
				.setImageBitmap(BPUtil.getInstance().createBitmap(mContext));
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
		switch (v.getId()) {
		case R.id.registerback:
			onBackPressed();
			break;
		case R.id.picsign:
			// Tapping the image draws a new captcha, which replaces the code to compare against.
			imageSign.setImageBitmap(BPUtil.getInstance().createBitmap(
					mContext));
			break;
		case R.id.registbtn:
			checkAndRegister();
			break;
		}
	}

	SpannableString msp = null;

	private void setMsp() {

		msp = new SpannableString(
				getResources().getString(R.string.register_text));

		// The spans cover characters 21 to 24 and 28 to 32 of register_text (end index exclusive).
		// setSpan throws if the string is shorter than these offsets. Each span opens
		// AgreeMentPrivateActivity with a different AgreePrivate extra.
		msp.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Link text is recoloured and not underlined, so it looks like styled text rather
				// than a default link.
				ds.setColor(getResources().getColor(R.color.s_title_color));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent();
				intent.putExtra("AgreePrivate", "agreement");
				intent.setClass(mContext, AgreeMentPrivateActivity.class);
				startActivity(intent);
			}
		}, 21, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		msp.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.s_title_color));
				ds.setUnderlineText(false);

			}

			@Override
			public void onClick(View widget) {

				Intent intent = new Intent();
				intent.putExtra("AgreePrivate", "private");
				intent.setClass(mContext, AgreeMentPrivateActivity.class);
				startActivity(intent);
			}
		}, 28, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mAgree.setText(msp);
		// A highlight colour of 0 is fully transparent, so tapping a link leaves no coloured
		// background.
		mAgree.setHighlightColor(0);
		// Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans.
		mAgree.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Runs checks in a fixed order: email empty, email format, either password empty, password
	 * format, match, captcha empty, captcha value. It stops at the first failure and shows one
	 * toast.
	 */
	private void checkAndRegister() {
		String account = et_account.getText().toString().trim();
		String sign = et_sign.getText().toString().trim();
		String pass = et_pass.getText().toString().trim();
		String passagain = et_passagain.getText().toString().trim();

		if (TextUtils.isEmpty(account)) {
			Util.showToast(mContext, "邮箱不能为空");
			return;
		}

		if (!Util.mailAddressVerify(account)) {
			Util.showToast(mContext, "邮箱格式不正确");

			return;
		}

		if (TextUtils.isEmpty(pass) || TextUtils.isEmpty(passagain) ) {
			Util.showToast(mContext, "密码不能为空");

			return;
		}

		if (!Util.passWordVerify(pass)) {
			Util.showToast(mContext, "密码格式不符，6-12位数字或者字母");

			return;
		}

		if (!pass.equals(passagain)) {
			Util.showToast(mContext, "两次输入密码不一致");
			return;
		}
		if (TextUtils.isEmpty(sign)) {
			Util.showToast(mContext, "验证码不能为空");
			return;
		}

		String code = BPUtil.getInstance().getCode();
		// The comparison ignores case: a code "aB3d" and an input "AB3D" both lower to "ab3d" and
		// match.
		if (!code.toLowerCase(Locale.CHINA).equals(
				sign.toLowerCase(Locale.CHINA))) {
			Util.showToast(mContext, "验证码输入错误");
			// A wrong entry draws a new captcha, so the user cannot retry against the same code.
			imageSign.setImageBitmap(BPUtil.getInstance()
					.createBitmap(mContext));
			return;
		}
		// The email address is sent as both the login name and the email.
		register(account, pass, account);
	}

	private void register(String account, String pass, String email) {
		
		if (Util.isNetworkAvailable(mContext)) {
			// The values are joined into the query string as they are, without URL encoding.
			String path = "http://portal.example/portal/mobile-api/mobileMember/registerSys.do"
					+ "?loginName=" + account
					+ "&passWord=" + pass + "&email=" + email;

			
			handler = new HttpUtils().send(HttpRequest.HttpMethod.GET, path,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							showProgress("注册中...");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								// A null result counts as a rejected registration, and the reason
								// is read from JsonParser.errorMsg.
								JSONObject json = (JSONObject) JsonParser
										.checkError(arg0.result);
								if (null != json) {
									Util.showToast(mContext, "注册成功");
									// log in with the new account after a short delay
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											checkAndLogin();
											
										}
									}, 1000);
								} else {
									Util.showToast(mContext, "注册失败 "
											+ JsonParser.errorMsg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Util.showToast(mContext, "注册失败");
							}

							// The progress dialog closes on every path through onSuccess,
							// including a JSONException.
							closeProgress();
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							closeProgress();
							Util.showToast(mContext, "网络错误");
						}

					});

		} else {
			Util.showToast(mContext, "网络不可用");
		}

	}

	/**
	 * Reads the email and password fields again when the delayed task runs, rather than taking the
	 * values that were registered.
	 */
	private void checkAndLogin() {
		String account = et_account.getText().toString().trim();

		String pwd = et_pass.getText().toString().trim();

		Map<String, Object> map = UserLocationManager
				.getLocation(mContext);
		// The casts assume the location map stores both coordinates as Strings under these keys.
		String lontitude = (String) map.get("Lontitude");
		String latitude = (String) map.get("Latitude");

		// A missing coordinate is sent as "0", so the lon and lat parameters are never empty.
		if (TextUtils.isEmpty(lontitude)) {
			lontitude = "0";
		}

		if (TextUtils.isEmpty(latitude)) {
			latitude = "0";
		}
		if (Util.isNetworkAvailable(mContext)) {

			String path = "http://portal.example/portal/mobile-api/mobileMember/loginIn.do"
					+ "?loginName=" + account
					+ "&passWord=" + pwd + "&deviceId="
					+ RMDeviceUtils.getDeviceUniqueString(mContext)
					+ "&deviceOs=android" + "&lon=" + lontitude + "&lat="
					+ latitude + "&siteId=" + Urls.siteId;



			handler = new HttpUtils().send(HttpRequest.HttpMethod.GET, path,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							showProgress("登录中...");

						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {

							// prepareLogin parses the response and reports success as a boolean;
							// the progress dialog closes before either branch runs.
							boolean result = JsonParserUtil.prepareLogin(
									arg0.result, mContext);

							
							closeProgress();

							if (result) {
								// The entered password is stored on the current user after a login
								// succeeds.
								UserManager.currentUserInfo
										.setUserPassWord(pwd);
								UserManager.saveLogin(mContext, true);
								// RESULT_OK tells the caller that registration and login both
								// succeeded before this screen closes.
								mContext.setResult(RESULT_OK);
								mContext.finish();
							} else {
								Util.showToast(mContext, "登录失败 "
										+ JsonParser.errorMsg);
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							closeProgress();
							Util.showToast(mContext, "请求数据错误");
						}
					});

		} else {
			Util.showToast(mContext, "网络不可用");
		}
	}

}
