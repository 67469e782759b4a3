package com.fenlalix.benegearble.benegear.listener;

/**
 * Result of setting an EEG device's levels.
 */
public interface OnReviseModeListener {

    void onStart();

    void onSuccess();

    void onError(String msg);
}
