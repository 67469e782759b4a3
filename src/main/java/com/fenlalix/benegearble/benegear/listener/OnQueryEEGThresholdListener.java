package com.fenlalix.benegearble.benegear.listener;

import com.fenlalix.benegearble.benegear.bean.EEGThresholdValue;

/**
 * Result of reading an EEG device's focus, control and power levels.
 */
public interface OnQueryEEGThresholdListener {

    void onStart();

    void onSuccess(EEGThresholdValue value);

    void onError(String msg);

    void onDisConnected(boolean isActiveDisConnected);
}
