/*
 * Shows a fixed web page in a WebView with JavaScript and DOM storage turned on, plus a back
 * button that hands control to the host KindsFragmentActivity.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;

public class LosePassWordFragment2 extends FragmentBase implements Handler.Callback{
    private KindsFragmentActivity kf;

    @Override
    public void onAttach(Activity a){
        super.onAttach(a);
        // The cast fails for any other host activity; kf is used only by the back button.
        kf=(KindsFragmentActivity)a;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.losepasswordfragment2,container,false);
        WebView rl = (WebView) rootView.findViewById(R.id.web_user_privacy);

        WebSettings webSettings = rl.getSettings();
        // Both settings are applied before loadUrl, so they are in effect for the first load.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        ImageButton back=(ImageButton)rootView.findViewById(R.id.losepassback);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kf.onBackPressed();

            }
        });
        rl.loadUrl("http://172.19.57.153:8080/pages/mobile/mobile.html#/mobile");
        return rootView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves the message unhandled, so a Handler using this callback would
        // fall through to its own handleMessage.
        return false;
    }
}
