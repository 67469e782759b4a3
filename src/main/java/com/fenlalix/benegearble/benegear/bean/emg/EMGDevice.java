package com.fenlalix.benegearble.benegear.bean.emg;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.data.BleDevice;

/**
 * EMG device wrapper that adds no state to BaseDevice. Parceling goes entirely through the parent,
 * so the parcel layout is the parent's; the own CREATOR makes readParcelable give back this type.
 */
public class EMGDevice extends BaseDevice implements Parcelable {

    public EMGDevice(BleDevice device) {
        super(device);
    }

    protected EMGDevice(Parcel in) {
        super(in);
    }

    public static final Creator<EMGDevice> CREATOR = new Creator<EMGDevice>() {
        @Override
        public EMGDevice createFromParcel(Parcel in) {
            return new EMGDevice(in);
        }

        @Override
        public EMGDevice[] newArray(int size) {
            return new EMGDevice[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
