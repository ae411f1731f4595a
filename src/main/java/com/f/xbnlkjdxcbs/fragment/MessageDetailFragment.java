/*
 * Opens, in a WebView, the page whose address arrives in the host intent's "url" extra, with a
 * progress dialog while each page loads. Scripts in the page can call
 * androidJsInterface.sendToAndroid with a JSON string; one that contains "bookid" opens
 * BookDetailActivity for that book. The cache mode is chosen from the network state before the
 * page is loaded.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.BookDetailActivity;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailFragment extends FragmentBase implements View.OnClickListener{
	private KindsFragmentActivity kf;
	private View rootView;
	private ImageButton back;
	private WebView webview;
	private String url;
	@Override
	public void onAttach(Activity a){
		super.onAttach(a);
		kf=(KindsFragmentActivity)a;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from the activity intent, not from fragment arguments; a missing extra leaves url
		// null.
		url=getActivity().getIntent().getStringExtra("url");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView= inflater.inflate(R.layout.fragment_push, container, false);
		initUI();
		return rootView;
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	private void initUI() {
		webview=(WebView) rootView.findViewById(R.id.webview);
		back=(ImageButton) rootView.findViewById(R.id.back_push);
		back.setOnClickListener(this);
		WebSettings websettings = webview.getSettings();
		websettings.setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {});
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				// The dialog is shown on every page start and closed in onPageFinished, so
				// navigations inside the page also show it.
				showProgress("加载中...");
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				closeProgress();
			}
		});
        // The object is exposed to page scripts as androidJsInterface; only methods marked
        // @JavascriptInterface are callable, and they run on a WebView thread rather than the main
        // thread.
        webview.addJavascriptInterface(new Object() {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void sendToAndroid(String msg) {
                try {
                    JSONObject json = new JSONObject(msg);
                    // Messages without a bookid are ignored; malformed JSON is caught and only
                    // printed.
                    if (json.has("bookid")) {
                        String id = json.getString("bookid");
                        Intent intent = new Intent(getActivity(),
                                BookDetailActivity.class);
                        intent.putExtra("fgname", "BookdetailFragment");
                        intent.putExtra("bookid", id);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, "androidJsInterface");
        webview.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, which stops the WebView's default
                // long-press handling such as text selection.
                return true;
            }
        });
        // Offline, cached content is used even if stale, falling back to the network; online, the
        // normal cache rules apply. The mode is set before loadUrl so the first load uses it.
        if (!Util.isNetworkAvailable(getActivity())) {
            webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            Util.showToast(getActivity(), "网络不可用");
        } else {
            webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webview.getSettings().setDomStorageEnabled(true);
        webview.loadUrl(url);
	}

	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_push) {
			kf.onBackPressed();
		}
		
	}

	
}
