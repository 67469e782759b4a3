package com.fenlalix.braincar.utils;

import android.content.Context;

public class AppUtils {

    /**
     * The application id, e.g. com.fenlalix.braincar; with ".fileProvider" appended it is the
     * FileProvider authority declared in the manifest.
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
