/*
 * Common base for device data packets, holding a device type, a battery level and a millisecond
 * wall-clock timestamp. It is Parcelable, and subclasses such as ECG125Package call super(in) and
 * super.writeToParcel first and then add their own fields. The order of the fields written here
 * therefore fixes the start of every subclass parcel.
 */
package com.fenlalix.benegearble.benegear.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BasePackage implements Parcelable {
    private BenegearDeviceType type;
    //毫秒
    private long timestamp;
    private int battery;

    public BasePackage() {
        // The timestamp records when the packet object was built, not when the device took the
        // reading, unless setTimestamp later replaces it.
        timestamp = System.currentTimeMillis();
    }

    public BasePackage(BenegearDeviceType type, int battery) {
        this.type = type;
        this.battery = battery;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Reads timestamp and then battery, the same order writeToParcel uses. Type is not in the
     * parcel, so it is null after a round trip.
     */
    protected BasePackage(Parcel in) {
        timestamp = in.readLong();
        battery = in.readInt();
    }

    public BenegearDeviceType getType() {
        return type;
    }

    public int getBattery() {
        return battery;
    }

    public void setType(BenegearDeviceType type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeInt(battery);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BasePackage> CREATOR = new Creator<BasePackage>() {
        @Override
        public BasePackage createFromParcel(Parcel in) {
            return new BasePackage(in);
        }

        @Override
        public BasePackage[] newArray(int size) {
            return new BasePackage[size];
        }
    };

    public long getTimestamp() {
        return timestamp;
    }
}
