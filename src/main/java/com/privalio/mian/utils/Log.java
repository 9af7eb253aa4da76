package com.privalio.mian.utils;

/**
 * Forwards to android.util.Log; the one-argument forms use the tag "mian".
 */
public class Log {

    private static final String TAG = "mian";

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void v(String msg) {
        android.util.Log.v(TAG, msg);
    }
}
