package com.fenlalix.braincar.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtil {

    /**
     * ISO country code of the system locale (e.g. "TW", "CN", "JP", "US"); "" when the locale has
     * none, never null. The system configuration is read, not the context's, because the app
     * overrides its own resources' locale.
     */
    public static String getCountry(Context context) {
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getCountry();
    }
}
