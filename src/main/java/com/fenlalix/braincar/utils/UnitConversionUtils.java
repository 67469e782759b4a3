/*
 * Converts between dp, sp and pixels using the display metrics of a given context, and reads the
 * screen size from an activity's default display.
 */
package com.fenlalix.braincar.utils;

import android.app.Activity;
import android.content.Context;

public class UnitConversionUtils {


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest whole number: 10
        // dp at density 2.75 gives 27.5 + 0.5, so 28 px.
        return (int)(dpValue * scale + 0.5);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static float dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The float variant returns the unrounded product.
        return dpValue * scale;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // For example, 100 px at density 2.75 is 36.36, which rounds to 36 dp.
        return (int)(pxValue / scale + 0.5f);
    }

    /**
     * 将px值转换为sp值，保证文字大小不变
     */
    public static int px2sp(Context context, int pxValue) {
        // scaledDensity includes the user's font-size setting, so sp results change with it while
        // dp results do not.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     */
    public static int sp2px(Context context, int spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);

    }

    /**
     * 获取手机屏幕高度，单位为dp
     */
    public static int getHeightForDp(Activity context) {
        // The pixel height goes through px2dip, so it gets the same rounding.
        int height = px2dip(context, context.getWindowManager().getDefaultDisplay().getHeight());
        return height;
    }

    /**
     * 获取手机屏幕高度，单位为px
     */
    public static int getHeightForPx(Activity context) {
        int height = context.getWindowManager().getDefaultDisplay().getHeight();
        return height;
    }

    /**
     * 获取手机屏幕宽度，单位为dp
     */
    public static int getWidthForDp(Activity context){
        int width = px2dip(context, getWidthForPx(context));
        return width;
    }

    /**
     * 获取手机屏幕宽度，单位为px
     */
    public static int getWidthForPx(Activity context){
        int width = context.getWindowManager().getDefaultDisplay().getWidth();
        return width;
    }

}
