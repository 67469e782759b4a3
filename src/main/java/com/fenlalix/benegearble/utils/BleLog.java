/*
 * Static wrappers over android.util.Log that write each message under one fixed tag, and only when
 * the isPrint switch is on and the message is non-null.
 */
package com.fenlalix.benegearble.utils;

import android.util.Log;

public final class BleLog {
    /**
     * Shared process-wide and off by default, so nothing logs until a caller sets it true.
     */
    public static boolean isPrint = false;
    private static String defaultTag = "Benegearble";

    public static void d(String msg) {
        if (isPrint && msg != null) {
            Log.d(defaultTag, msg);
        }
    }

    public static void i(String msg) {
        if (isPrint && msg != null) {
            Log.i(defaultTag, msg);
        }
    }

    public static void w(String msg) {
        if (isPrint && msg != null) {
            Log.w(defaultTag, msg);
        }
    }


    public static void e(String msg) {
        if (isPrint && msg != null) {
            Log.e(defaultTag, msg);
        }
    }
}
