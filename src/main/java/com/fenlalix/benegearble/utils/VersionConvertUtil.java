package com.fenlalix.benegearble.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a version text into a number that orders versions. The version is the last "x.y.z" in
 * the text whose three parts are single hex digits ("1.2.d", "HRV-1.2.e"); its id is
 * x*256 + y*16 + z, so "1.2.d" gives 301 and "1.2.e" gives 302. A null text, or one without such
 * a version, gives -1.
 */
public class VersionConvertUtil {

    /**
     * The greedy lead-in makes the match the last one in the text.
     */
    private static final Pattern VERSION = Pattern.compile(".*([0-9a-fA-F])\\.([0-9a-fA-F])\\.([0-9a-fA-F])", Pattern.DOTALL);

    public static int getVersionId(String version) {
        if (version == null) {
            return -1;
        }
        Matcher matcher = VERSION.matcher(version);
        if (!matcher.find()) {
            return -1;
        }
        return Character.digit(matcher.group(1).charAt(0), 16) * 256
                + Character.digit(matcher.group(2).charAt(0), 16) * 16
                + Character.digit(matcher.group(3).charAt(0), 16);
    }
}
