/*
 * Extends the ECG125 live-data package with a device field typed as this family's device, so
 * getDevice returns the narrower type. Parcel handling writes the parent's fields first and the
 * device last, and reading follows the same order. toString combines the device identity with the
 * parent's readings and a formatted timestamp.
 */
package com.fenlalix.benegearble.benegear.bean.ecgplus;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.bean.ecg125.ECG125Device;
import com.fenlalix.benegearble.benegear.bean.ecg125.ECG125Package;
import com.fenlalix.benegearble.benegear.utils.DateUtils;

public class ECGPlusPackage extends ECG125Package implements Parcelable {
    private ECGPlusDevice device;

    @Override
    public ECGPlusDevice getDevice() {
        return device;
    }

    public void setDevice(ECGPlusDevice device) {
        this.device = device;
    }

    public ECGPlusPackage(BenegearDeviceType deviceType, int battery) {
        super(deviceType, battery);
    }

    protected ECGPlusPackage(Parcel in) {
        super(in);
        // Must come after super(in), since the parent's fields precede the device in the parcel.
        device = in.readParcelable(ECG125Device.class.getClassLoader());
    }

    public static final Creator<ECGPlusPackage> CREATOR = new Creator<ECGPlusPackage>() {
        @Override
        public ECGPlusPackage createFromParcel(Parcel in) {
            return new ECGPlusPackage(in);
        }

        @Override
        public ECGPlusPackage[] newArray(int size) {
            return new ECGPlusPackage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(device, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Reads name and MAC from device, so setDevice must have been called before this is used.
        return "[deviceName=" + device.getDeviceName()
                + ",mac=" + device.getMac()
                + ",battery=" + getBattery()
                + ",hr=" + getHr()
                + ",sq=" + getSq()
                + ",step=" + getStep()
                + ",exerciseIntensity=" + getExerciseIntensity()
                + ",timestamp=" + DateUtils.getTime("yyyy/MM/dd HH:mm:ss", getTimestamp()) + "]";
    }
}
