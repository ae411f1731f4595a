/*
 * Hosts a fragment chosen by simple class name from the fgname extra, created reflectively from
 * the fragment package into content_frame. Fragments later pushed by switchContent are added on
 * top with a back stack entry. currentf tracks the latest one so activity results and back presses
 * can depend on its type.
 */
package com.f.xbnlkjdxcbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.fragment.RegisterSuccessFragment;
import com.f.xbnlkjdxcbs.fragment.UserDataFragmentV2;

public class BookDetailActivity extends ActivityBase {
	/**
	 * Latest fragment set by getFragment or switchContent; popping the back stack does not update
	 * it.
	 */
	private Fragment currentf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.kindsfragmentactivity);
		Intent intent = getIntent();
		String fgname = intent.getStringExtra("fgname");
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, getFragment(fgname)).commit();	
	}

	public void switchContent(final Fragment fragment) {
		FragmentTransaction fragtransaction = getSupportFragmentManager().beginTransaction();
		fragtransaction.add(R.id.content_frame, fragment);
		fragtransaction.addToBackStack(fragment.getClass().getSimpleName());
		fragtransaction.commit();
		currentf = fragment;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if(currentf != null && (currentf instanceof UserDataFragmentV2)) {
	    	currentf.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	private Fragment getFragment(String fgname) {
		String name = "com.f.xbnlkjdxcbs.fragment." + fgname;
		Fragment fg = null;
		try {
			// The class needs a public no-argument constructor; any failure is logged and null is
			// returned.
			fg = (Fragment) Class.forName(name).newInstance();
			currentf = fg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fg;
	}

	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			// With entries stacked, a RegisterSuccessFragment on top defers to the default back
			// handling; otherwise only the top entry is popped.
			if(currentf != null && (currentf instanceof RegisterSuccessFragment)) {
				super.onBackPressed();
			}else {
				getSupportFragmentManager().popBackStack();
			}
		}else {
			// At the root, leaving from UserDataFragmentV2 reports RESULT_OK to the caller.
			if(currentf != null && (currentf instanceof UserDataFragmentV2)) {
				setResult(Activity.RESULT_OK);
				finish();
			}else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.animnull, R.anim.slide_out_right1);
	}
	
}
