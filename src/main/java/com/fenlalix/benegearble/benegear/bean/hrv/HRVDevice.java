package com.fenlalix.benegearble.benegear.bean.hrv;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusDevice;
import com.fenlalix.benegearble.data.BleDevice;

/**
 * HRV device wrapper that adds no state to ECGPlusDevice; HRVPackage overrides
 * ECGPlusPackage.getDevice with it. Parceling goes entirely through the parent, so the parcel
 * layout is the parent's; the own CREATOR makes readParcelable give back this type.
 */
public class HRVDevice extends ECGPlusDevice implements Parcelable {

    public HRVDevice(BleDevice device) {
        super(device);
    }

    protected HRVDevice(Parcel in) {
        super(in);
    }

    public static final Creator<HRVDevice> CREATOR = new Creator<HRVDevice>() {
        @Override
        public HRVDevice createFromParcel(Parcel in) {
            return new HRVDevice(in);
        }

        @Override
        public HRVDevice[] newArray(int size) {
            return new HRVDevice[size];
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
