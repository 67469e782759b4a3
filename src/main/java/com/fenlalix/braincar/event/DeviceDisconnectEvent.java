/*
 * Immutable event carrying whether a device disconnect was flagged as active, fixed in the
 * constructor.
 */
package com.fenlalix.braincar.event;

public class DeviceDisconnectEvent {

    private boolean isActiveDisConnected;


    public DeviceDisconnectEvent(boolean isActiveDisConnected) {
        this.isActiveDisConnected = isActiveDisConnected;
    }

    public boolean isActiveDisConnected() {
        return isActiveDisConnected;
    }
}
