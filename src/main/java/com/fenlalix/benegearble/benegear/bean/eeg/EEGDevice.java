package com.fenlalix.benegearble.benegear.bean.eeg;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.data.BleDevice;

/**
 * EEG device wrapper that adds no state to BaseDevice. Parceling goes entirely through the parent,
 * so the parcel layout is the parent's; the own CREATOR makes readParcelable give back this type.
 */
public class EEGDevice extends BaseDevice implements Parcelable {

    public EEGDevice(BleDevice device) {
        super(device);
    }

    protected EEGDevice(Parcel in) {
        super(in);
    }

    public static final Creator<EEGDevice> CREATOR = new Creator<EEGDevice>() {
        @Override
        public EEGDevice createFromParcel(Parcel in) {
            return new EEGDevice(in);
        }

        @Override
        public EEGDevice[] newArray(int size) {
            return new EEGDevice[size];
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
