/*
 * The final registration screen, whose only button pops every entry off the host's fragment back
 * stack. The host is captured in onAttach and must be a KindsFragmentActivity.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;

/**
 * 注册成功
 *
 */
public class RegisterSuccessFragment extends Fragment {
	private View rootView;
	private KindsFragmentActivity kf;
	private Button login;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		kf = (KindsFragmentActivity) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.registersuccessfragment, container,
				false);
		initUI();
		return rootView;
	}

	private void initUI() {
		login = (Button) rootView.findViewById(R.id.registsuccessbtn);
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// popBackStack only queues a pop, so the count does not shrink inside the loop and one
			// pop is queued per entry. For example, three entries queue three pops, leaving the
			// host at its base content.
			for (int i = 0; i<kf.getSupportFragmentManager().getBackStackEntryCount() ;i++) {
				kf.getSupportFragmentManager().popBackStack();
			}
				
			}
		});
	}
}
