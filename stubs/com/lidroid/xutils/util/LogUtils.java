package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Stand-in for xUtils 2's LogUtils (the library is served by no registry): the one member the app
 * calls, logging an error with its stack trace to Logcat.
 */
public class LogUtils {

    public static void e(String msg, Throwable tr) {
        Log.e("xUtils", String.valueOf(msg), tr);
    }
}
