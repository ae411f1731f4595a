/*
 * Saves two small records as strings in their own private preference files: the latitude and
 * longitude in "user_location", and a token and name in "other_login". Each getter returns a map
 * with both keys, using "" for any value never saved. Each setter reads both keys from the map it
 * is given, and clearinfo empties only the location file.
 */
package com.f.xbnlkjdxcbs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class UserLocationManager {

	public static final String PREFERENCES_NAME = "user_location";

	public static final String PREFERENCES_LAT = "Latitude";
	public static final String PREFERENCES_LON = "Lontitude";

	public static final String OTHER_LOGIN = "other_login";
	public static final String LOGIN_TOKEN = "token";
	public static final String LOGIN_NAME = "name";

	public static Map<String, Object> getLocation(Context activity) {
		Map<String, Object> map = new HashMap<String, Object>();
		SharedPreferences p = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		map.put(PREFERENCES_LAT, p.getString(PREFERENCES_LAT, ""));
		map.put(PREFERENCES_LON, p.getString(PREFERENCES_LON, ""));
		return map;
	}

	/**
	 * Both keys must be present: a missing one makes toString throw a NullPointerException. Values
	 * are saved through toString, so a number comes back from getLocation as a String. Each key is
	 * committed on its own, so if the second write throws, the first is already stored.
	 */
	public static void setLocation(Context activity, Map<String, Object> map) {
		SharedPreferences p = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		p.edit().putString(PREFERENCES_LAT, map.get(PREFERENCES_LAT).toString()).commit();
		p.edit().putString(PREFERENCES_LON, map.get(PREFERENCES_LON).toString()).commit();

	}

	public static Map<String, Object> getOtherInfo(Context activity) {
		Map<String, Object> map = new HashMap<String, Object>();
		SharedPreferences p = activity.getSharedPreferences(OTHER_LOGIN, Context.MODE_PRIVATE);
		map.put(LOGIN_TOKEN, p.getString(LOGIN_TOKEN, ""));
		map.put(LOGIN_NAME, p.getString(LOGIN_NAME, ""));
		return map;
	}

	/**
	 * Same rules as setLocation: both keys required, values saved as text, one commit per key.
	 */
	public static void setOtherInfo(Context activity, Map<String, Object> map) {
		SharedPreferences p = activity.getSharedPreferences(OTHER_LOGIN, Context.MODE_PRIVATE);
		p.edit().putString(LOGIN_TOKEN, map.get(LOGIN_TOKEN).toString()).commit();
		p.edit().putString(LOGIN_NAME, map.get(LOGIN_NAME).toString()).commit();
	}

	/**
	 * Only the "user_location" file is cleared; the token and name in "other_login" remain.
	 */
	public static void clearinfo(Context activity) {
		SharedPreferences p = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor e = p.edit();
		e.clear();
		e.commit();
	}

}
