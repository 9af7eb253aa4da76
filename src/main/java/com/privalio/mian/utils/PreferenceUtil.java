/*
 * Reads and writes single values in a private SharedPreferences file picked by prefName, fetched
 * anew on each call; every put commits synchronously, so the value is stored when the method
 * returns.
 */
package com.privalio.mian.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values in the SharedPreferences named prefName; missing numbers read as 0, missing text as "".
 */
public class PreferenceUtil {

    private static SharedPreferences prefs(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String prefName, String key) {
        // A stored 0 and a missing key both read as 0, so callers cannot tell them apart.
        return prefs(context, prefName).getInt(key, 0);
    }

    public static long getLong(Context context, String prefName, String key) {
        // A key written with another type, such as putInt, throws ClassCastException here, so each
        // key keeps one type.
        return prefs(context, prefName).getLong(key, 0);
    }

    public static String getString(Context context, String prefName, String key) {
        return prefs(context, prefName).getString(key, "");
    }

    public static void putInt(Context context, String prefName, String key, int value) {
        // commit blocks the calling thread until the write finishes; its boolean result is
        // ignored.
        prefs(context, prefName).edit().putInt(key, value).commit();
    }

    public static void putLong(Context context, String prefName, String key, long value) {
        prefs(context, prefName).edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String prefName, String key, String value) {
        prefs(context, prefName).edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String prefName, String key, boolean value) {
        prefs(context, prefName).edit().putBoolean(key, value).commit();
    }
}
