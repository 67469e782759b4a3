/*
 * Wraps a scanned BleDevice so it can travel between Android components as a Parcelable, and
 * exposes its name, MAC, RSSI and discovery timestamp by delegating to it. The wrapped device is
 * the only state: writeToParcel writes it as one nested parcelable and the Parcel constructor
 * reads it back, so the two must stay in step.
 */
package com.fenlalix.benegearble.benegear.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.data.BleDevice;

public class BaseDevice implements Parcelable {
    private BleDevice bleDevice;

    public BaseDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    protected BaseDevice(Parcel in) {
        bleDevice = in.readParcelable(BleDevice.class.getClassLoader());
    }

    /**
     * Every getter reads through bleDevice, so each one throws NullPointerException if the
     * instance was built with a null device.
     */
    public String getDeviceName() {
        return bleDevice.getName();
    }

    public String getMac() {
        return bleDevice.getMac();
    }

    /**
     * Returns getTimestampNanos unchanged, so the unit is whatever BleDevice stores there, not
     * BasePackage's milliseconds.
     */
    public long getDiscoverTimestamp() {
        return bleDevice.getTimestampNanos();
    }

    public int getRssi() {
        return bleDevice.getRssi();
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bleDevice, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseDevice> CREATOR = new Creator<BaseDevice>() {
        @Override
        public BaseDevice createFromParcel(Parcel in) {
            return new BaseDevice(in);
        }

        @Override
        public BaseDevice[] newArray(int size) {
            return new BaseDevice[size];
        }
    };
}
