/*
 * Wraps the private SharedPreferences file named by PREF_NAME in static getters and setters that
 * take a Context on each call. Every write uses commit, so a put or remove is on disk when it
 * returns and blocks the calling thread until then.
 */
package com.ixmeria.tiaotiaotongdriver.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value lives in one private preferences file of the app.
 */
public class SharedPrefUtil {
    private static final String PREF_NAME = "settings";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String szKey, String szDefault) {
        // A key stored under another type makes this throw ClassCastException.
        return getPrefs(context).getString(szKey, szDefault);
    }

    public static void putString(Context context, String szKey, String szValue) {
        getPrefs(context).edit().putString(szKey, szValue).commit();
    }

    public static boolean getBoolean(Context context, String szKey, boolean bDefault) {
        return getPrefs(context).getBoolean(szKey, bDefault);
    }

    public static void putBoolean(Context context, String szKey, boolean bValue) {
        getPrefs(context).edit().putBoolean(szKey, bValue).commit();
    }

    public static void remove(Context context, String szKey) {
        getPrefs(context).edit().remove(szKey).commit();
    }
}
