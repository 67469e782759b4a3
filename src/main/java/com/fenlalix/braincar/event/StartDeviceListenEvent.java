/*
 * Marker event with no fields; receivers react to its type alone.
 */
package com.fenlalix.braincar.event;

/**
 * 开启设备监听
 */

public class StartDeviceListenEvent {

    public StartDeviceListenEvent() {
    }
}
