/*
 * Reports a rename's start, success with the device and its new name, or an error message.
 */
package com.fenlalix.benegearble.benegear.listener;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;

/**
 * Result of renaming a device.
 */
public interface OnReviseNewDeviceNameListener {

    void onStart();

    void onSuccess(BaseDevice device, String newName);

    void onError(String msg);
}
