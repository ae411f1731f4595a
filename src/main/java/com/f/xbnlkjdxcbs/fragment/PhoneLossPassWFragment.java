/*
 * Drives the first step of phone-based password recovery. The get-code button validates the phone
 * number and sends a GET request. On success it stores the returned code, starts the countdown
 * button, and remembers which number the code was sent to. The next button checks the number and
 * code against that stored state, then asks the host activity to swap in PhoneResetPassWFragment
 * with the phone and code as arguments. Tapping the picture regenerates its bitmap, and onDestroy
 * stops the countdown and cancels any pending request.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.utils.BPUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.view.TimeButton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用手机找回密码
 * 
 */
public class PhoneLossPassWFragment extends FragmentBase implements
		View.OnClickListener {
	private View rootView;
	private ImageButton back;

	/**
	 * Set in onAttach by a cast, so the fragment can only be hosted by KindsFragmentActivity. It
	 * handles back navigation and the content switch.
	 */
	private KindsFragmentActivity kf;
	private ImageView imageSign;
	private EditText et_phone_sign, et_phone, et_sign;
	private TimeButton timeButton;
	/**
	 * Null until a send succeeds with a "data" field. goResetPassword compares the entered code
	 * with it only once it is set.
	 */
	String emsNum; // 短信验证发送成功后的验证码
	/**
	 * Set when the request is sent, not when it succeeds, so even a failed request binds the
	 * number later checked in goResetPassword.
	 */
	private String phoneNum;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		kf = (KindsFragmentActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_phone_loss_pass_w,
				container, false);
		initUI(savedInstanceState);
		return rootView;
	}

	private void initUI(Bundle savedInstanceState) {
		back = (ImageButton) rootView.findViewById(R.id.losepassback);
		back.setOnClickListener(this);
		rootView.findViewById(R.id.losepassnext).setOnClickListener(this);

		imageSign = (ImageView) rootView.findViewById(R.id.picsign);
		imageSign.setImageBitmap(BPUtil.getInstance().createBitmap());
		imageSign.setOnClickListener(this);
		et_phone_sign = (EditText) rootView.findViewById(R.id.et_phone_sign);
		et_phone = (EditText) rootView.findViewById(R.id.et_account);
		et_sign = (EditText) rootView.findViewById(R.id.et_password);
		timeButton = (TimeButton) rootView.findViewById(R.id.btn_get);
		timeButton.setOnClickListener(this);
		timeButton.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.losepassback:
			kf.onBackPressed();
			break;
		case R.id.losepassnext:
			goResetPassword();
			break;
		case R.id.picsign:
			imageSign.setImageBitmap(BPUtil.getInstance().createBitmap());
			break;
		case R.id.btn_get:
			requestIdentifyMsg();
			break;
		}
	}

	private HttpHandler<String> handler;

	/**
	 * 发送获取短信验证码请求
	 */
	private void requestIdentifyMsg() {
		// 手机号为空不给下一步
		String phone = et_phone.getText().toString();
		// Same phone checks as goResetPassword: an empty number gets a long toast, and a wrong
		// format gets the shared toast helper.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_LONG).show();
			return;
		} else {
			if (!Util.isMobileNO(phone)) {
				Util.showToast(getActivity(), "手机号格式不正确");
				return;// 输入的不是手机号
			}
		}
		String url = "http://press.example/portal/mobile-api/mobileMember/sendMessageYanBian.do"+"?mobileNum="
				+ phone;
		phoneNum = phone;
		LogUtil.w("忘记密码url==" + url);
		HttpUtils http = new HttpUtils();
		// 不使用缓存
		http.configDefaultHttpCacheExpiry(0);
		handler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						showProgress("正在请求短信验证码");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jb = new JSONObject(responseInfo.result);
							// A "result" of "1" means success. The countdown starts only then, so
							// after an error the button stays usable.
							if ("1".equals(jb.getString("result"))) {
								if (jb.has("data")) {
									emsNum = jb.getString("data");
									Util.showToast(getActivity(), "发送成功");
									timeButton.start();
								}
							} else {
								// On failure the server message is shown only if an "error" object
								// is present; otherwise nothing is shown.
								if (jb.has("error")) {
									JSONObject jb1 = jb.getJSONObject("error");
									String errorMsg = jb1
											.getString("errorMsg");
									Util.showToast(getActivity(), errorMsg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Util.showToast(getActivity(), "请求数据错误");
						}
						// Placed after the try/catch so the dialog closes on parse errors as well.
						closeProgress();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeProgress();
						Util.showToast(getActivity(), "请求数据错误");
					}
				});
	}

	/**
	 * 进入重置密码界面
	 */
	private void goResetPassword() {
		String phone = et_phone.getText().toString();
		String sign = et_phone_sign.getText().toString();

		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_LONG).show();
			return;
		}else{
			if (!Util.isMobileNO(phone)) {
				Util.showToast(getActivity(), "手机号格式不正确");
				return;// 输入的不是手机号
			}
		}
		if (TextUtils.isEmpty(sign)) {
			Util.showToast(getActivity(), "手机验证码为空");
			return;
		} else {
			// The code comparison runs only after a code has been received in this fragment
			// instance.
			if (!TextUtils.isEmpty(emsNum)) { // 请求短信验证码后
				if (!sign.equals(emsNum)) {
					Util.showToast(getActivity(), "手机验证码输入错误");
					return;
				}
			}
			// Rejects a number edited after the code was requested, even when the code itself
			// matches.
			if(!TextUtils.isEmpty(phoneNum) && !phoneNum.equals(phone)){
				Util.showToast(getActivity(), "手机验证码输入错误");
				return;
			}
		}

		PhoneResetPassWFragment f = new PhoneResetPassWFragment();
		Bundle b = new Bundle();
		// Re-reads the field, which still holds the value validated above as phone.
		b.putString("phone", et_phone.getText().toString());
		b.putString("sign", sign);
		f.setArguments(b);
		kf.switchContent(f);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both may outlive the view. Stopping the countdown and cancelling the request keeps their
		// callbacks from running after the fragment is destroyed.
		if (timeButton != null) {
			timeButton.stop();
		}
		if (handler != null) {
			handler.cancel();
		}
	}

}
