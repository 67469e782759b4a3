/*
 * Names the seven integer gear levels, 1 through 7; no constant is defined for 0.
 */
package com.fenlalix.benegearble.benegear.bean.eeg;

public class EEGMode {
    /** 挡位一 */
    public static final int MODE_LEVEL_1 = 1;
    /**挡位二*/
    public static final int MODE_LEVEL_2 = 2;
    /**挡位三*/
    public static final int MODE_LEVEL_3 = 3;
    /**挡位四*/
    public static final int MODE_LEVEL_4 = 4;
    /**挡位五*/
    public static final int MODE_LEVEL_5 = 5;
    /**挡位六*/
    public static final int MODE_LEVEL_6 = 6;
    /**挡位七*/
    public static final int MODE_LEVEL_7 = 7;
}
