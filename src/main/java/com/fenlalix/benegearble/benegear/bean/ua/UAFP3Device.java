/*
 * Wraps a scanned BleDevice as the device held by UAFP3Package and UAFPPackage.
 */
package com.fenlalix.benegearble.benegear.bean.ua;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.data.BleDevice;

public class UAFP3Device extends BaseDevice {

    public UAFP3Device(BleDevice device) {
        super(device);
    }

}
