/*
 * Wraps a scanned BleDevice as a BaseDevice, adding nothing beyond the base constructor.
 */
package com.fenlalix.benegearble.benegear.bean.ua;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.data.BleDevice;

public class UAFPDevice extends BaseDevice {

    public UAFPDevice(BleDevice device) {
        super(device);
    }

}
