/*
 * Receives the stages of a connection: its start, a failure with its BleException, success with
 * the BluetoothGatt and status, and a disconnect flagged by isActiveDisConnected.
 */
package com.fenlalix.benegearble.benegear.listener;

import android.bluetooth.BluetoothGatt;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.exception.BleException;

/**
 * Connection events of BeneGearBle.connect, each carrying the device the caller passed.
 */
public interface OnConnectListener {

    void onStartConnect();

    void onConnectFail(BaseDevice device, BleException exception);

    void onConnectSuccess(BaseDevice device, BluetoothGatt gatt, int status);

    void onDisConnected(boolean isActiveDisConnected, BaseDevice device, BluetoothGatt gatt, int status);
}
