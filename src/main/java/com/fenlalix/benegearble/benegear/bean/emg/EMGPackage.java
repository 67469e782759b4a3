/*
 * Carries one EMG reading, an integer value and a relax flag, together with the EMGDevice it came
 * from, on top of the device type and battery held by BasePackage. It can be sent between Android
 * components as a Parcel. writeToParcel puts the base fields first, then the flag, the value and
 * the device. The Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package com.fenlalix.benegearble.benegear.bean.emg;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.bean.BasePackage;
import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.utils.DateUtils;

public class EMGPackage extends BasePackage implements Parcelable {

    private EMGDevice device;
    private int value;
    private boolean isRelax;


    public EMGPackage(BenegearDeviceType benegearDeviceType, int battery) {
        super(benegearDeviceType, battery);
    }

    protected EMGPackage(Parcel in) {
        super(in);
        // A nonzero byte means relaxed, matching writeToParcel, which stores true as 1 and false
        // as 0.
        isRelax = in.readByte() != 0;
        value = in.readInt();
        device = in.readParcelable(EMGDevice.class.getClassLoader());
    }

    public void setDevice(EMGDevice device) {
        this.device = device;
    }

    @Override
    public String toString() {
        // Needs a device from setDevice or from a parcel; with a null device the getDeviceName
        // call throws NullPointerException. The timestamp is the inherited one, formatted as a
        // date and time.
        return "[deviceName=" + device.getDeviceName() +
                ",mac=" + device.getMac() +
                ",value=" + value +
                ",isRelax=" + isRelax +
                "time=" + DateUtils.getTime("yyyy/MM/dd HH:mm:ss", getTimestamp()) +
                "]";
    }

    public boolean isRelax() {
        return isRelax;
    }

    public int getValue() {
        return value;
    }

    public EMGDevice getDevice() {
        return device;
    }

    public void setRelax(boolean relax) {
        isRelax = relax;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public static final Creator<EMGPackage> CREATOR = new Creator<EMGPackage>() {
        @Override
        public EMGPackage createFromParcel(Parcel in) {
            return new EMGPackage(in);
        }

        @Override
        public EMGPackage[] newArray(int size) {
            return new EMGPackage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first so that super(in) in the Parcel constructor consumes them
        // before this class reads its own three.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isRelax ? 1 : 0));
        dest.writeInt(value);
        dest.writeParcelable(device, flags);
    }
}
