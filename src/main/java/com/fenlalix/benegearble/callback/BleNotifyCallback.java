package com.fenlalix.benegearble.callback;

import com.fenlalix.benegearble.exception.BleException;

/**
 * Notification subscription of one characteristic, delivered on the main thread. onNotifySuccess
 * comes once the device has accepted the subscription; every notification then arrives through
 * onCharacteristicChanged until stopNotify or a disconnect.
 */
public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
