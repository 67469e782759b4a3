/*
 * Marker event with no fields; receivers react to its type alone.
 */
package com.fenlalix.braincar.event;

/**
 * 开启扫描设备
 */

public class StartScanEvent {

    public StartScanEvent() {
    }
}
