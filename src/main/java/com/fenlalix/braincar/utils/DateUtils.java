package com.fenlalix.braincar.utils;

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
     * Formats epoch milliseconds with a SimpleDateFormat pattern, as the SDK's DateUtils does.
     */
    public static String getTime(String pattern, long millis) {
        return com.fenlalix.benegearble.benegear.utils.DateUtils.getTime(pattern, millis);
    }

    /**
     * The current time with a SimpleDateFormat pattern.
     */
    public static String getCurrentTime(String pattern) {
        return com.fenlalix.benegearble.benegear.utils.DateUtils.getCurrentTime(pattern);
    }
}
