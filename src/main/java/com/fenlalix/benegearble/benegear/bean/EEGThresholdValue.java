/*
 * Three EEG threshold levels, focus, control and control power, set once in the constructor and
 * then only read. toString prints all three for logging.
 */
package com.fenlalix.benegearble.benegear.bean;

public class EEGThresholdValue {
    private int focusLevel;
    private int controlLevel;
    private int controlPowerLevel;

    /**
     * Values are stored as given, with no range check or clamping, so negative or out-of-range
     * levels pass through.
     */
    public EEGThresholdValue(int focusLevel, int controlLevel, int controlPowerLevel) {
        this.focusLevel = focusLevel;
        this.controlLevel = controlLevel;
        this.controlPowerLevel = controlPowerLevel;
    }

    public int getFocusLevel() {
        return focusLevel;
    }

    public int getControlLevel() {
        return controlLevel;
    }

    public int getControlPowerLevel() {
        return controlPowerLevel;
    }

    @Override
    public String toString() {
        return "EEGThresholdValue{" +
                "focusLevel=" + focusLevel +
                ", controlLevel=" + controlLevel +
                ", controlPowerLevel=" + controlPowerLevel +
                '}';
    }
}
