/*
 * Resolves string resources through a statically held context set by init, and returns the literal
 * "NULL" instead of throwing when init has not run.
 */
package com.fenlalix.braincar.utils;

import android.content.Context;

public class StringUtils {
    private static Context context;
    public static void init(Context context) {
        StringUtils.context = context;
    }

    public static String getString(int id){
        if (context != null){
            return context.getResources().getString(id);
        }else {
            return "NULL";
        }
    }
}
