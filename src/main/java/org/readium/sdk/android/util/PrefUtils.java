/*
 * Provides the same boolean, string and int get/set helpers, but against the preference file named
 * here. Each call reopens the file in private mode, getters fall back to the caller's default, and
 * setters commit one key synchronously.
 */
package org.readium.sdk.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
	/**
	 * Keys stored under this name are kept apart from same-named keys in other preference files.
	 */
	public static final String PREF_NAME = "read_config";

	public PrefUtils() {
	}

	public static boolean getBoolean(Context paramContext, String paramString,
			boolean paramBoolean) {
		return paramContext.getSharedPreferences(PREF_NAME, 0).getBoolean(
				paramString, paramBoolean);
	}

	public static void setBoolean(Context paramContext, String paramString,
			boolean paramBoolean) {
		SharedPreferences.Editor localEditor = paramContext
				.getSharedPreferences(PREF_NAME, 0).edit();
		localEditor.putBoolean(paramString, paramBoolean);
		// commit() blocks until the write finishes; its result is not checked.
		localEditor.commit();
	}

	public static String getString(Context paramContext, String paramString1,
			String paramString2) {
		return paramContext.getSharedPreferences(PREF_NAME, 0).getString(
				paramString1, paramString2);
	}

	public static void setString(Context paramContext, String paramString1,
			String paramString2) {
		SharedPreferences.Editor localEditor = paramContext
				.getSharedPreferences(PREF_NAME, 0).edit();
		localEditor.putString(paramString1, paramString2);
		localEditor.commit();
	}

	public static int getInt(Context paramContext, String paramString,
			int paramInt) {
		return paramContext.getSharedPreferences(PREF_NAME, 0).getInt(
				paramString, paramInt);
	}

	public static void setInt(Context paramContext, String paramString,
			int paramInt) {
		SharedPreferences.Editor localEditor = paramContext
				.getSharedPreferences(PREF_NAME, 0).edit();
		localEditor.putInt(paramString, paramInt);
		localEditor.commit();
	}

}
