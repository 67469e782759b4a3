package com.fenlalix.benegearble.callback;

import android.bluetooth.BluetoothGatt;

import com.fenlalix.benegearble.data.BleDevice;
import com.fenlalix.benegearble.exception.BleException;

/**
 * Connection events of one BleManager.connect call, all delivered on the main thread.
 * onConnectSuccess comes only after the services have been discovered, so gatt.getServices() is
 * filled in it.
 */
public abstract class BleGattCallback {

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /**
     * @param isActiveDisConnected true when BleManager.disconnect ended the connection, false when
     *                             the link was lost
     */
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
