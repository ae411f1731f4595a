/*
 * Keeps the signed-in user in the shared static currentUserInfo and stores account data and
 * settings in the app's default shared preferences. isLogin reads only that in-memory object,
 * while saveLogin copies its account, password and id into preferences or blanks them. A
 * '|'-joined string records which activities have shown their guide. Every setter commits straight
 * away, so the getters see the new value right after it returns.
 */
package com.f.xbnlkjdxcbs.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.f.xbnlkjdxcbs.entities.UserInfo;

public class UserManager {
	private final static String SHELFBOOKMODE="shelfmode";

	/**
	 * One mutable instance shared by the whole app: isLogin and saveLogin(true) both read whatever
	 * it holds when they run.
	 */
	public static UserInfo currentUserInfo = new UserInfo();

	/**
	 * Ignores stored preferences; a null or empty user id means not logged in, even if getUserID
	 * would return a saved id.
	 */
	public static boolean isLogin() {

		return !TextUtils.isEmpty(currentUserInfo.getUserId());
	}

	public static void saveMode(Context context, boolean mode) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(SHELFBOOKMODE, mode).commit();
	}

	/**
	 * Returns true until saveMode has been called.
	 */
	public static boolean getMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(SHELFBOOKMODE, true);
	}

	/**
	 * Value is a '|'-separated list of activity names, built by setIsGuided.
	 */
	private final static String ACTIVITY = "guide";

	/**
	 * Checks whether the guide of the given activity has already been shown.
	 */
	public static boolean activityIsGuided(Context context, String activityName) {
		// A null context, a null name or an empty name returns false without reading preferences.
		if (context == null || activityName == null
				|| "".equalsIgnoreCase(activityName)) {
			return false;
		}
		String ativityStr = PreferenceManager.getDefaultSharedPreferences(
				context).getString(ACTIVITY, "");
		// After the first call to setIsGuided the string starts with "|", so "|Main|Shelf" splits
		// into "", "Main" and "Shelf"; the empty entry never matches, because empty names are
		// rejected above. Names are compared ignoring case.
		String[] activities = ativityStr.split("\\|");
		for (String s : activities) {
			if (activityName.equalsIgnoreCase(s))
				return true;
		}
		return false;
	}

	/**
	 * Marks the guide of the given activity as shown.
	 */
	public static void setIsGuided(Context context, String activityName) {
		if (context == null || activityName == null
				|| "".equalsIgnoreCase(activityName)) {
			return;
		}
		String ativityStr = PreferenceManager.getDefaultSharedPreferences(
				context).getString(ACTIVITY, "");
		// Appends without checking for the name, so marking "Main" twice stores "|Main|Main";
		// lookup still finds it, since any match returns true.
		StringBuilder sb = new StringBuilder(ativityStr);
		sb.append("|").append(activityName);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(ACTIVITY, sb.toString()).commit();
	}

	private static final String USER_ID = "userid";
	private static final String KEY_USERNAME = "account";
	private static final String KEY_PASSWORD = "password";
	private static final String OTHER_LOGINNAME = "loginname";
	private static final String OTHER_ICONURL = "iconurl";
	private static final String OTHER_PLATFORM = "platform";
	/**
	 * Same key text as UserLocationManager.LOGIN_TOKEN, but stored in the default preferences
	 * file, not in "other_login", so the two values are separate.
	 */
	private static final String OTHER_TOKEN = "token";
	private static final String OTHER_NICK = "nick";

	public static void saveUserID(Context context, String userid) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(USER_ID, userid).commit();
	}

	/**
	 * null means never saved; after saveLogin(false) this returns "" instead.
	 */
	public static String getUserID(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(USER_ID, null);
	}

	public static void saveAccount(Context context, String account) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(KEY_USERNAME, account).commit();
	}

	public static String getAccount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(KEY_USERNAME, null);
	}

	public static void savePassword(Context context, String password) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(KEY_PASSWORD, password).commit();
	}

	public static String getPassword(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(KEY_PASSWORD, null);
	}

	/**
	 * true copies the account, password and id from currentUserInfo; false writes "" to those
	 * three keys and to four of the five third-party keys, leaving the platform value in place.
	 * Each value is committed on its own.
	 */
	public static void saveLogin(Context context, boolean s) {
		if (s) {
			saveAccount(context, currentUserInfo.getUserAccount());
			savePassword(context, currentUserInfo.getUserPassWord());
			saveUserID(context, currentUserInfo.getUserId());
		} else {
			saveAccount(context, "");
			savePassword(context, "");
			saveUserID(context, "");
			setOtherIconUrl(context, "");
			setOtherLoginName(context, "");
			setOtherNick(context, "");
			setOtherToken(context, "");
		}
	}

	public static void setOtherToken(Context context, String other_token) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(OTHER_TOKEN, other_token).commit();
	}

	public static String getOtherToken(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(OTHER_TOKEN, null);
	}

	public static void setOtherLoginName(Context context, String other_loginname) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(OTHER_LOGINNAME, other_loginname).commit();
	}

	public static String getOtherLoginName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(OTHER_LOGINNAME, null);
	}

	public static void setOtherNick(Context context, String other_nick) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(OTHER_NICK, other_nick).commit();
	}

	public static String getOtherNick(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(OTHER_NICK, null);
	}

	public static void setOtherIconUrl(Context context, String other_iconurl) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(OTHER_ICONURL, other_iconurl).commit();
	}

	public static String getOtherIconUrl(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(OTHER_ICONURL, null);
	}

	public static void setOtherPlatform(Context context, String other_platform) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(OTHER_PLATFORM, other_platform).commit();
	}

	public static String getOtherPlatform(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(OTHER_PLATFORM, null);
	}
}
