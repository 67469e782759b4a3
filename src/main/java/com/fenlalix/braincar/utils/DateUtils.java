package com.fenlalix.braincar.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Formats a duration in seconds as HH:mm:ss, e.g. 3725 gives "01:02:05".
     */
    public static String secToTime(int seconds) {
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Formats epoch milliseconds with a SimpleDateFormat pattern, e.g. "yyyy/MM/dd HH:mm:ss".
     */
    public static String getTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The current time with a SimpleDateFormat pattern.
     */
    public static String getCurrentTime(String pattern) {
        return getTime(pattern, System.currentTimeMillis());
    }
}
