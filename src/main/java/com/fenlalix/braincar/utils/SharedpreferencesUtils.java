/*
 * Stores app-wide flags and the remembered device address and name in the private
 * SharedPreferences file named "data", through a static getter and setter pair for each key below.
 * init must run first, because every accessor calls mContext.getSharedPreferences, and a null
 * context throws NullPointerException. Setters use apply, which updates the in-memory values at
 * once and writes to disk in the background.
 */
package com.fenlalix.braincar.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedpreferencesUtils {
    /**
     * Shared by every accessor and kept until init is called again.
     */
    private static Context mContext;

    public static void init(Context context){
        mContext = context;
    }

    /**
     * These key strings are what the stored file holds, so changing a value here loses the setting
     * saved under the old key.
     */
    private final static String IS_FIRST_LAUCH = "isFirstLauch";
    private final static String MAC = "mac";
    private final static String DEVICE_NAME = "device_name";
    private final static String IS_AGREE_PERMISSION = "isAgreePermission";
    private final static String IS_AGREE_PRIVACY = "isAgreePrivacy";
    public static boolean isFirstLauch(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Defaults to true until setIsFirstLauch stores a value.
        return sharedPreferences.getBoolean(IS_FIRST_LAUCH, true);
    }
    public static void setIsFirstLauch(boolean is){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_FIRST_LAUCH, is);
        editor.apply();
    }
    public static String getMac(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Returns null when no address has been saved; getDeviceName behaves the same way.
        return sharedPreferences.getString(MAC, null);
    }
    public static void setMac(String mac){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(MAC, mac);
        editor.apply();
    }
    public static String getDeviceName(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedPreferences.getString(DEVICE_NAME, null);
    }
    public static void setDeviceName(String deviceName){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DEVICE_NAME, deviceName);
        editor.apply();
    }
    public static boolean isAgreePermission(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Both agreement flags default to false, so nothing counts as agreed until a setter stores
        // true.
        return sharedPreferences.getBoolean(IS_AGREE_PERMISSION, false);
    }
    public static void setIsAgreePermission(boolean is){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_AGREE_PERMISSION, is);
        editor.apply();
    }
    public static boolean isAgreePrivacy(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_AGREE_PRIVACY, false);
    }
    public static void setIsAgreePrivacy(boolean is){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_AGREE_PRIVACY, is);
        editor.apply();
    }
}
