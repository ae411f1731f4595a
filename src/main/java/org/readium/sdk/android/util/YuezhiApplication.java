/*
 * Keeps an application Context and a Handler in static fields, which either onCreate or initialize
 * sets, and exposes them through static getters.
 */
package org.readium.sdk.android.util;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class YuezhiApplication extends Application {
	static Context mContext;
	private static Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this.getApplicationContext();
		AppCache.init(mContext);
		// The Handler is bound to the main thread's Looper.
		handler = new Handler();
	}

	public static void initialize(Context mContext) {
		YuezhiApplication.mContext = mContext;
		AppCache.init(YuezhiApplication.mContext);
		handler = new Handler();
	}

	public static Handler getHandler() {
		return handler;
	}

	public static Context getContext() {
		return mContext;
	}

}
