/*
 * Reads and writes boolean, string and int values in the shared-preferences file named by
 * PREF_NAME, opening it from the given Context on each call. Every getter returns the caller's
 * default when the key is absent, and every setter writes one key and commits it synchronously.
 */
package org.readium.sdk.android.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BookPrefUtils {
    /**
     * This is the preference file name used by all six methods, so keys written here stay separate
     * from same-named keys in other preference files.
     */
    public static final String PREF_NAME = "Book_Info";

    public BookPrefUtils() {
    }

    public static boolean getBoolean(Context paramContext, String paramString,
            boolean paramBoolean) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return paramContext.getSharedPreferences(PREF_NAME, 0)
                .getBoolean(paramString, paramBoolean);
    }

    public static void setBoolean(Context paramContext, String paramString,
            boolean paramBoolean) {
        SharedPreferences.Editor localEditor = paramContext
                .getSharedPreferences(PREF_NAME, 0).edit();
        localEditor.putBoolean(paramString, paramBoolean);
        // commit() writes to storage before it returns and blocks the calling thread meanwhile;
        // its boolean success result is ignored.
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
