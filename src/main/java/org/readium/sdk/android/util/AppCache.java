package org.readium.sdk.android.util;

import android.content.Context;

/** App-wide cache of the reader module, initialised with the application Context. */
public class AppCache {
	private static Context context;

	public static void init(Context context) {
		AppCache.context = context;
	}
}
