/*
 * Reading kinds that an ECG125Package can be tagged with through its dataType field.
 */
package com.fenlalix.benegearble.benegear.bean.ecg125;

public enum DataType {
    SQ, STEP, EXERCISEINTENSITY, RRI, UN_NORMAL_WAVE_COUNT, HRV_PROGRESS
}
