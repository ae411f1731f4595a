/*
 * The second step of account registration: it reads a password twice, checks it, and sends it to a
 * register endpoint through an xUtils GET request, together with the account passed in the
 * fragment arguments. The host activity is captured in onAttach. It handles the back button and,
 * when the response counts as success, replaces this screen with RegisterSuccessFragment. The
 * pending request is kept in handler so that onDestroyView can cancel it if the view goes away
 * while the request is still running.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册密码
 *
 */
public class RegisterPassFragment extends FragmentBase {
	private View rootView;
	/**
	 * Set in onAttach. The host must be a KindsFragmentActivity, or the cast throws
	 * ClassCastException; it is used for back navigation and for switching content.
	 */
	private KindsFragmentActivity kf;
	private ImageButton back;
	private EditText et_pass, et_passagain;
	private Button next;
	/**
	 * Login name supplied by the caller under the "account" argument key and sent as the loginName
	 * query parameter.
	 */
	private String account;
	/**
	 * The register request that is still pending; it stays null until register sends one and is
	 * cancelled in onDestroyView.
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
		rootView = inflater.inflate(R.layout.registerpassfragment, container,
				false);
		initUI();
		return rootView;
	}

	private void initUI() {
		// Requires the fragment to have been created with an arguments Bundle. Without one,
		// getArguments() returns null and this line throws a NullPointerException.
		account = getArguments().getString("account");
		back = (ImageButton) rootView.findViewById(R.id.registerpassback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				kf.onBackPressed();
			}
		});
		et_pass = (EditText) rootView.findViewById(R.id.et_pass);
		et_passagain = (EditText) rootView.findViewById(R.id.et_passagain);
		next = (Button) rootView.findViewById(R.id.registpassbtn);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				check();
			}
		});
	}

	/**
	 * The checks run in a fixed order and stop at the first failing rule with a toast: both fields
	 * must be non-empty, then equal, then pass Util.passWordVerify. For example, "abc123" and
	 * "abc124" fail at the equality check before the format is examined. Only input that passes
	 * all three reaches register.
	 */
	private void check() {
		String pass = et_pass.getText().toString().trim();
		String passagain = et_passagain.getText().toString().trim();
		if (TextUtils.isEmpty(pass) || TextUtils.isEmpty(passagain)) {
			Util.showToast(getActivity(), "密码不能为空");
			return;
		}
		if (!pass.equals(passagain)) {
			Util.showToast(getActivity(), "两次输入密码不一致");
			return;
		}
		if (!Util.passWordVerify(pass)) {
			Util.showToast(getActivity(), "密码格式不符,6-12位数字或者字母");
			return;
		}
		register(pass);
	}

	private void register(String pass) {
		// 检查网络可用
		if (Util.isNetworkAvailable(getActivity())) {
			String url = "http://amobilereader/register.do?loginName="
					+ account + "&passWord=" + pass;
			HttpUtils http = new HttpUtils();
			// The callback runs as the request progresses. onStart opens the progress dialog, and
			// onSuccess and onFailure both close it.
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
								// A non-null result from JsonParser.checkError is treated as
								// success. On null, the failure text is read from the static
								// JsonParser.errorMsg.
								JSONObject jsonObject = (JSONObject) JsonParser
										.checkError(responseInfo.result);
								if (jsonObject != null) {
									kf.switchContent(new RegisterSuccessFragment());
								} else {
									Util.showToast(getActivity(),
											"注册失败 " + JsonParser.errorMsg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Util.showToast(getActivity(), "注册失败");

							}

							// Reached after either branch and after a JSONException, so the dialog
							// opened in onStart is dismissed on each of these paths.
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

	@Override
	public void onDestroyView() {
		// 切换fragment停止加载数据
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		super.onDestroyView();
	}
}
