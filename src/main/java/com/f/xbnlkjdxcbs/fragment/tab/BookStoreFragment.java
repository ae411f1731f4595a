/*
 * Shows the store's web pages in a WebView and ties them to the native app: a JavaScript bridge
 * opens the cart or a book's detail screen, and requests for files bundled under the offline_res
 * assets are answered from the APK instead of the network. Page history is reset whenever a URL
 * held in urls finishes loading, and the back key first pops child fragments pushed by goFragment,
 * then walks the WebView history through checkUrl. Touching the first tab of the host's tab host
 * resets everything via clearWindow and reloads the home page. The asset name list is static and
 * filled once per process, before the first page load.
 */
package com.f.xbnlkjdxcbs.fragment.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.BookDetailManageActivity;
import com.f.xbnlkjdxcbs.activity.MainActivity;
import com.f.xbnlkjdxcbs.activity.ShoppingCarActivity;
import com.f.xbnlkjdxcbs.fragment.BookdetailFragment;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.jaeger.library.StatusBarUtil;
import com.lidroid.xutils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BookStoreFragment extends FragmentBase implements MainActivity.FragmentBackClick {
    /**
     * File names found under the offline_res assets folder; shared by all instances and filled
     * only while empty.
     */
    private static final Set<String> sOfflineResources = new HashSet<>();
    private static final String TAG = "xxy";
    private MainActivity mainActivity;
    private WebView webview;
    private BookdetailFragment bookDetailFragment;
    /**
     * Root pages: whenever one of these finishes loading, WebView history is cleared so back
     * cannot return past it.
     */
    private  List<String> urls = new ArrayList<>(4);
    private View rootView;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment as the receiver of back presses routed by the activity through
        // onBackClick.
        mainActivity.setFBackListener(this);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so the WebView and its loaded page
        // survive tab switches and initUI runs only once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bookstorefragment, container, false);
            StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.black), 100);
            initUI();
        }
        // A reused view may still be attached to its previous container; detaching it first avoids
        // the error Android raises when adding a child that already has a parent.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.black), 100);


        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {
         webview = (WebView) rootView.findViewById(R.id.webview);
        // Must run before loadUrl so the interceptor below already knows which file names to serve
        // locally.
        fetchOfflineResources();
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (!Util.isNetworkAvailable(getActivity())) {
            //缓存模式如下：
//LOAD_CACHE_ONLY：不使用网络，只读取本地缓存数据
//LOAD_DEFAULT：根据cache-control决定是否从网络上取数据。
//LOAD_NO_CACHE：不使用缓存，只从网络获取数据.
//LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
            webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // Offline, cached copies are used regardless of expiry, so previously visited pages
            // can still show.
            Util.showToast(getActivity(), "网络不可用");
        } else {
            //有网络的时候使用默认模式
            webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
       webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAppCacheEnabled(true);
        String appCachePath = getActivity().getDir("cache",Context.MODE_PRIVATE).getPath();
        webview.getSettings().setAppCachePath(appCachePath);
        //设置WebViewClient，WebViewClient是辅助WebView处理通知、请求事件的
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress("加载中...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                closeProgress();
                // Reaching a root page drops earlier entries, so canGoBack in checkUrl becomes
                // false there.
                if (urls.contains(url)) {
                    webview.clearHistory();
                }
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Only the last path segment is compared: for ".../js/app.js" the name is
                // "app.js", so any folder holding a bundled file of that name is served locally,
                // while "app.js?v=2" keeps its query and does not match.
                int slashIndex = url.lastIndexOf("/");
                if (slashIndex != -1) {
                    String name = url.substring(slashIndex + 1);
                    //过滤静态资源
                    if (sOfflineResources.contains(name)) {
                        String mime;
                        // The MIME type comes from the extension; anything not ending in .js or
                        // .css is reported as HTML.
                        if (name.endsWith(".js")) {
                            mime = "application/x-javascript";
                        } else if (name.endsWith(".css")) {
                            mime = "text/css";
                        } else {
                            mime = "text/html";
                        }
                        try {
                            // If the asset cannot be opened, the exception is logged and the
                            // request falls through to the default network load below.
                            InputStream inputStream = getActivity().getAssets().open("offline_res/" + name);
                            return new WebResourceResponse(mime, "UTF-8", inputStream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        // Exposed to page scripts as androidJsInterface; sendToAndroid takes a JSON string, opens
        // the cart when a "shoppingcart" key exists (only for a logged-in user), otherwise opens
        // book details using "bookid", and a missing key or malformed JSON is only logged.
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void sendToAndroid(String message){
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.has("shoppingcart")) {
                        if (!UserManager.isLogin()) {
                            Util.showToast(getActivity(), "您未登录，请登录后重试");
                        } else {
                            Intent intent1 = new Intent(getActivity(),ShoppingCarActivity.class);
                            startActivity(intent1);
                        }
                    } else {
                        String bookid = jsonObject.getString("bookid");
                        Intent intent1 = new Intent(getActivity(), BookDetailManageActivity.class);
                        intent1.putExtra("bookid", bookid);
                        startActivity(intent1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },"androidJsInterface");
        // The home URL is recorded in urls before loading so its own onPageFinished clears
        // history.
        String home = HttpUtils.route("http://store.example/portal/sites/site-102/pages/index.html?app=1");
        urls.add(home);
        webview.loadUrl(home);
    }

    /**
     * Pushes a fragment over storeframe on the child back stack, where onBackClick pops it;
     * commitAllowingStateLoss lets the commit go through even after state has been saved, at the
     * cost of that change possibly not being restored.
     */
    public void goFragment(Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.storeframe, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Touches on the first tab reset the store to its home page while the inherited
        // isActivityShow flag is set; returning false leaves the tab's own touch handling
        // untouched.
        mainActivity.getmTabHost().getTabWidget().getChildTabViewAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isActivityShow) {
                    clearWindow();
                    webview.loadUrl(HttpUtils.route("http://store.example/portal/sites/site-102/pages/index.html?app=1"));
                }
                return false;
            }
        });

    }

    /**
     * Drops all child fragments pushed by goFragment, reloads the current page and clears history
     * so back no longer leads to earlier pages.
     */
    private void clearWindow() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            for (int i = 0; i < getChildFragmentManager().getBackStackEntryCount(); i++) {
                getChildFragmentManager().popBackStack();
            }
        }
        webview.reload();
        webview.clearHistory();
    }

    @Override
    public boolean onBackClick() {
        // Child fragments are popped before web history is consulted; true means the press was
        // consumed here.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();//本页面的片段显示栈
            return true;
        }
        return checkUrl();
    }
    /**
     * When the current entry is a root URL, history is cleared and false lets the caller handle
     * back; otherwise it jumps by one minus the list size, e.g. with [home, A, B] and B current
     * (index 2), the step is -3 + 1 = -2, landing on home at index 0.
     */
    private boolean checkUrl() {
        int index = 0;
        WebBackForwardList webBackForwardList = webview.copyBackForwardList();
        if (webview.canGoBack()) {
            String stackUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex()).getUrl();
            if (urls.contains(stackUrl)) {
                webview.clearHistory();
                return false;
            } else {
                webview.goBackOrForward(-webBackForwardList.getSize() + (++index));
                return true;
            }
        } else {
            return false;
        }
    }
    private void fetchOfflineResources() {
        // The set is static, so later instances skip listing the assets again.
        if (sOfflineResources.isEmpty()) {
            AssetManager assets = getActivity().getAssets();
            try {
                String[] fonts = assets.list("offline_res");
                if (fonts != null) {
                    Collections.addAll(sOfflineResources, fonts);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
