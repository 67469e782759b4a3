package com.fenlalix.benegearble.benegear.listener;

/**
 * Result of reading a device's serial number, with the connection events on the way.
 */
public interface OnSerialNumberListener {

    void onStart();

    void onConnected();

    void onDisConnected(boolean isActiveDisConnected);

    void onSuccess(String serialNumber);

    void onError(String msg);
}
