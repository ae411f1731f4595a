/*
 * Static wrappers over Android Log that write error and debug messages only while the shared DEBUG
 * flag is true, prefixing every tag with a fixed marker.
 */
package org.readium.sdk.android.launcher.read.readutil;

import android.util.Log;

public class LogUtil {
	/** TAG. */
	private static final String TAG = "TAG:";
	
	/** 开启 DEBUG 模式. */
	public static boolean DEBUG = false;

	public LogUtil() {}
	
	public static void e(Object obj, String errStr) {
		if (DEBUG) {
			// Tag comes from the argument's runtime class, so obj must be non-null.
			Log.e(TAG + obj.getClass().getSimpleName(), errStr);
		}
	}
	
	public static void e(String tag, String errStr) {
		if (DEBUG) {
			Log.e(TAG + tag, errStr);
		}
	}

	public static void e(Throwable e) {
		if (DEBUG) {
			if(e.getMessage()!=null){
				// Logs at most the first 100 characters of the message; a throwable whose message
				// is null logs nothing.
				Log.e(TAG , e.getMessage().substring(0, Math.min(100, e.getMessage().length())));
			}
		}
	}

	public static void d(String tag, String errStr) {
		if (DEBUG) {
			Log.d(TAG + tag, errStr);
		}
	}
	
	public static void d(Object obj, String errStr) {
		if (DEBUG) {
			Log.d(TAG + obj.getClass().getSimpleName(), errStr);
		}
	}
}
