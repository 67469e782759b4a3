package com.fenlalix.braincar.utils;

public class FocusLimitUtils {

    /**
     * Focus value from which the focus number counts as reached for a focus level (1-4): the same
     * table as the radar ticker and the "(>10)".."(>80)" labels in the settings. Any other level
     * gives 10, as level 1.
     */
    public static int getFocusLimitValue(int focusLevel) {
        switch (focusLevel) {
            case 4:
                return 80;
            case 3:
                return 60;
            case 2:
                return 30;
            default:
                return 10;
        }
    }
}
