package org.readium.sdk.android.launcher.util;

import android.util.Log;

import org.readium.sdk.android.launcher.Constants;

/**
 * Tagged logger of the reader module, switched by Constants.ISLOG.
 */
public class MyLog {

    private MyLog() {
    }

    public static void e(String tag, String msg) {
        if (Constants.ISLOG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
