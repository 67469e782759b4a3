package com.fenlalix.benegearble.benegear.listener;

import com.fenlalix.benegearble.benegear.bean.DeviceInfo;

/**
 * Result of reading the Device Information service. onStart does nothing by default.
 */
public interface OnGetDeviceInfoListener {

    default void onStart() {
    }

    void onSuccess(DeviceInfo deviceInfo);

    void onError(String msg);
}
