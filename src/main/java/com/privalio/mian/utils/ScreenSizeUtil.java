package com.privalio.mian.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, read from the current display metrics on each call.
 */
public class ScreenSizeUtil {

    private final Context context;

    public ScreenSizeUtil(Context context) {
        this.context = context;
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    public int dip2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }
}
