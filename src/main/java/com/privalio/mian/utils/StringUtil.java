package com.privalio.mian.utils;

public class StringUtil {

    /**
     * s, or "" for null.
     */
    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
