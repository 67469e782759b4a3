package com.fenlalix.benegearble.benegear.bean.eeg;

import java.util.Locale;

/**
 * Codes of the EEG levels in the "*TH" command and the "*READ_EL#" reply, which hold control,
 * focus and power codes in that order:
 * <ul>
 * <li>control level L (1..7): 2 characters, String.format("%02d", L), "01".."07";</li>
 * <li>focus level (1..4): 4 characters, the level's focus threshold {10, 30, 60, 80} as
 * String.format("%04d", ...), so 1 "0010", 2 "0030", 3 "0060", 4 "0080";</li>
 * <li>power level P (1..9): 1 character, String.valueOf(P), "1".."9".</li>
 * </ul>
 * Encoding a level out of range gives null; decoding a code that is not in the table gives -1.
 */
public class EEGModeDataPool {

    private static final int[] FOCUS_THRESHOLDS = {10, 30, 60, 80};

    public static String getControlLevel(int level) {
        if (level < 1 || level > 7) {
            return null;
        }
        return String.format(Locale.US, "%02d", level);
    }

    public static int getControlLevel(String code) {
        for (int level = 1; level <= 7; level++) {
            if (getControlLevel(level).equals(code)) {
                return level;
            }
        }
        return -1;
    }

    public static String getFocusLevel(int level) {
        if (level < 1 || level > FOCUS_THRESHOLDS.length) {
            return null;
        }
        return String.format(Locale.US, "%04d", FOCUS_THRESHOLDS[level - 1]);
    }

    public static int getFocusLevel(String code) {
        for (int level = 1; level <= FOCUS_THRESHOLDS.length; level++) {
            if (getFocusLevel(level).equals(code)) {
                return level;
            }
        }
        return -1;
    }

    public static String getControlPowerLevel(int level) {
        if (level < 1 || level > 9) {
            return null;
        }
        return String.valueOf(level);
    }

    public static int getControlPowerLevel(String code) {
        for (int level = 1; level <= 9; level++) {
            if (getControlPowerLevel(level).equals(code)) {
                return level;
            }
        }
        return -1;
    }
}
