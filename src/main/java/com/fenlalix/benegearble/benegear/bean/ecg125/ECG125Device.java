package com.fenlalix.benegearble.benegear.bean.ecg125;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.data.BleDevice;

/**
 * ECG125 device wrapper that adds no state to BaseDevice. Parceling goes entirely through the
 * parent, so the parcel layout is the parent's; the own CREATOR makes readParcelable give back
 * this type.
 */
public class ECG125Device extends BaseDevice implements Parcelable {

    public ECG125Device(BleDevice device) {
        super(device);
    }

    protected ECG125Device(Parcel in) {
        super(in);
    }

    public static final Creator<ECG125Device> CREATOR = new Creator<ECG125Device>() {
        @Override
        public ECG125Device createFromParcel(Parcel in) {
            return new ECG125Device(in);
        }

        @Override
        public ECG125Device[] newArray(int size) {
            return new ECG125Device[size];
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
