/*
 * Specialises the ECG125 device wrapper for this device family and reuses all of its state and
 * Parcel handling, adding only its own Parcel creator and a toString that prints name, MAC and a
 * fixed package tag.
 */
package com.fenlalix.benegearble.benegear.bean.ecgplus;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.bean.ecg125.ECG125Device;
import com.fenlalix.benegearble.data.BleDevice;

public class ECGPlusDevice extends ECG125Device implements Parcelable {
    public ECGPlusDevice(BleDevice device) {
        super(device);
    }

    protected ECGPlusDevice(Parcel in) {
        super(in);
    }

    public static final Creator<ECGPlusDevice> CREATOR = new Creator<ECGPlusDevice>() {
        @Override
        public ECGPlusDevice createFromParcel(Parcel in) {
            return new ECGPlusDevice(in);
        }

        @Override
        public ECGPlusDevice[] newArray(int size) {
            return new ECGPlusDevice[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds no fields, so the parent's layout is the whole parcel and the Parcel constructor
        // needs no reads of its own.
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "[deviceName=" + getDeviceName() + ",mac=" + getMac()
                + ",package=5]";
    }
}
