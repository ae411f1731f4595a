package com.f.xbnlkjdxcbs.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.f.xbnlkjdxcbs.R;

/**
 * 用户协议界面
 */
public class UserPrivacyFragment extends Fragment{
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_privacy, container, false);
		WebView wvPrivacy = (WebView) view.findViewById(R.id.web_user_privacy);
		view.findViewById(R.id.useragreeback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		wvPrivacy.loadUrl("file:///android_asset/useragreement.htm");
		return view;
	}

}
