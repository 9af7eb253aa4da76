package com.privalio.mian.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * A row time, e.g. "2015-03-08 14:05".
     */
    public static String convertTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * The last-updated time of a list, e.g. "03-08 14:05".
     */
    public static String convertUpdateTime(long time) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
    }
}
