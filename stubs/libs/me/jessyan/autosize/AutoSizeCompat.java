/* Stand-in for AndroidAutoSize (me.jessyan.autosize): only the members this app calls. */
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Rewrites the display metrics so that the screen width (or height) measures a given number of dp.
 */
public final class AutoSizeCompat {

    private static final String TAG = "AutoSize";

    private AutoSizeCompat() {
    }

    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int screenSize = isBaseOnWidth ? metrics.widthPixels : metrics.heightPixels;
        float density = screenSize / sizeInDp;
        float fontScale = AutoSizeConfig.getInstance().isExcludeFontScale()
                ? 1f : resources.getConfiguration().fontScale;
        metrics.density = density;
        metrics.scaledDensity = density * fontScale;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        if (AutoSizeConfig.getInstance().isLog()) {
            Log.d(TAG, "density = " + density + ", scaledDensity = " + metrics.scaledDensity
                    + ", densityDpi = " + metrics.densityDpi + " (" + sizeInDp + " dp on "
                    + (isBaseOnWidth ? "width" : "height") + ")");
        }
    }
}
