/*
 * A WebView for reading pages, with zoom controls, JavaScript-opened windows and caching turned
 * off and a transparent background; every touch is also fed to a YYReadViewTouch detector. Only
 * the listener constructor gives the detector a listener; the two layout constructors leave it
 * null, so gestures detected there go nowhere.
 */
package org.readium.sdk.android.launcher.read.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;

import org.readium.sdk.android.action.web.CustomActionWebView;
import org.readium.sdk.android.launcher.read.touch.YYReadViewTouch;

public class MyWebView extends CustomActionWebView
{

    private YYReadViewTouch.OnRMWebViewListener listener;
    private YYReadViewTouch mGestureDetector;

    public MyWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public MyWebView(Context context, YYReadViewTouch.OnRMWebViewListener listener)
    {
        super(context);
        this.listener = listener;
        init();
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void init()
    {
        WebSettings settings = getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);
        // Created after the listener is assigned, because the detector keeps the listener it is
        // given at construction.
        mGestureDetector = new YYReadViewTouch(this.listener);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // The WebView still handles every event itself, but the detector's answer is returned, and
        // that answer is always true.
        return mGestureDetector.onTouchEvent(event);
    }


}
