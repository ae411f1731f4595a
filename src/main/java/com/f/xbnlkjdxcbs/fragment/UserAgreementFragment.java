/*
 * Shows the bundled privacy policy page from the app's assets in a WebView, with a back control
 * that leaves the screen.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.f.xbnlkjdxcbs.R;

public class UserAgreementFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.useragreementf, container, false);
		WebView webView = (WebView) rootView.findViewById(R.id.webView1_user);
		rootView.findViewById(R.id.useragreeback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops the top entry of the host activity's support back stack, returning to the
				// screen before this one.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		webView.loadUrl("file:///android_asset/privacy_policy.html");
		return rootView;
	}
	
}
