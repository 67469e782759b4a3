package com.fenlalix.benegearble.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One device as BleManager sees it: the BluetoothDevice to connect to, and what its advertising
 * showed when it was found (name, RSSI, the raw advertising bytes and the time of the result in
 * nanoseconds since boot). A device made from a MAC alone has no advertising data.
 */
public class BleDevice implements Parcelable {

    private BluetoothDevice device;
    private String name;
    private String mac;
    private int rssi;
    private byte[] scanRecord;
    private long timestampNanos;

    public BleDevice(BluetoothDevice device, String name, int rssi, byte[] scanRecord, long timestampNanos) {
        this.device = device;
        this.name = name;
        this.mac = device.getAddress();
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestampNanos = timestampNanos;
    }

    /**
     * Read order must mirror writeToParcel.
     */
    protected BleDevice(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        name = in.readString();
        mac = in.readString();
        rssi = in.readInt();
        scanRecord = in.createByteArray();
        timestampNanos = in.readLong();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * The advertised name; null when the advert carried none and the device has no known name.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public long getTimestampNanos() {
        return timestampNanos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeString(name);
        dest.writeString(mac);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
        dest.writeLong(timestampNanos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
