package com.fenlalix.benegearble.benegear.bean.temp;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.data.BleDevice;

/**
 * Temperature device wrapper that adds no state to BaseDevice. Parceling goes entirely through the
 * parent, so the parcel layout is the parent's; the own CREATOR makes readParcelable give back
 * this type.
 */
public class TempDevice extends BaseDevice implements Parcelable {

    public TempDevice(BleDevice device) {
        super(device);
    }

    protected TempDevice(Parcel in) {
        super(in);
    }

    public static final Creator<TempDevice> CREATOR = new Creator<TempDevice>() {
        @Override
        public TempDevice createFromParcel(Parcel in) {
            return new TempDevice(in);
        }

        @Override
        public TempDevice[] newArray(int size) {
            return new TempDevice[size];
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
