package com.fenlalix.benegearble.benegear.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times in the device's time zone, with a SimpleDateFormat pattern such as
 * "yyyy/MM/dd HH:mm:ss".
 */
public class DateUtils {

    /**
     * @param millis epoch milliseconds
     */
    public static String getTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String getCurrentTime(String pattern) {
        return getTime(pattern, System.currentTimeMillis());
    }
}
