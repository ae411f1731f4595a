/*
 * Shows either the user agreement or the privacy policy from bundled asset pages in a WebView,
 * choosing by the string extra stored under FlagTag. The page is picked in onResume, so it is
 * reloaded each time the screen returns to the foreground.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;

public class AgreeMentPrivateActivity extends ActivityBase {
	
	public static final String FlagTag = "AgreePrivate";
	private String isFlagTag;
	private ImageButton imgBtnBack;
	private  WebView web;
	private TextView mTitle;

    @Override
    protected void onResume() {
    	super.onResume();
    	Intent intent = getIntent();
		if(intent != null) {
			isFlagTag = intent.getStringExtra(FlagTag);
		}
		web.clearFormData();
    	// Only the exact value "agreement" selects the user agreement; any other value falls
    	// through to the privacy policy.
    	if(isFlagTag.equals("agreement")) {//用户协议
    		web.loadUrl("file:///android_asset/useragreement.htm");
    		mTitle.setText("用户协议");
    	}else {//隐私政策
    		web.loadUrl("file:///android_asset/privacy_policy.html");
    		mTitle.setText("隐私政策");
    	}
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useragreementf);
        web=(WebView)findViewById( R.id.webView1_user);
        imgBtnBack = (ImageButton) findViewById(R.id.useragreeback);
        mTitle = (TextView) findViewById(R.id.agree_title);

       imgBtnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
        
    }

}
