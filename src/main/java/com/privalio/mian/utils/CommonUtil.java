package com.privalio.mian.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

public class CommonUtil {

    private static long lastClickTime;

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True for a click within 500 ms of the last accepted one; the first click is always accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * The folder name in the external cache (the internal cache when there is none), created if
     * missing.
     */
    public static File getDiskCacheDir(Context context, String name) {
        File dir = context.getExternalCacheDir();
        File f = new File(dir != null ? dir : context.getCacheDir(), name);
        f.mkdirs();
        return f;
    }

    /**
     * Hides the soft keyboard of the window that token belongs to.
     */
    public static void hide(Context context, IBinder windowToken) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(windowToken, 0);
    }
}
