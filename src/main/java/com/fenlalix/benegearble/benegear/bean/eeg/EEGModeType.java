/*
 * Lists three EEG modes: focus level, gear-level control and power-level control.
 */
package com.fenlalix.benegearble.benegear.bean.eeg;

public enum  EEGModeType {
    /** 专注度 */
    FOCUS_LEVEL,
    /** 挡位控制 */
    CONTROL_LEVEL,
    /** 能量控制 */
    CONTROL_POWER_LEVEL
}
