package com.f.xbnlkjdxcbs.utils;

import android.util.Log;

import com.f.xbnlkjdxcbs.activity.ActivityBase;

/**
 * The app's log. It writes only while logging is on: ActivityBase.isHaveLog, which every screen
 * sets from R.bool.is_have_log.
 */
public class LogUtil {
    private static final String TAG = "xbnlkjdxcbs";

    public static void w(String msg) {
        if (ActivityBase.isHaveLog) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (ActivityBase.isHaveLog) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
