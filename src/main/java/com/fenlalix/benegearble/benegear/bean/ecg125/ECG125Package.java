/*
 * ECG125 data packet that extends BasePackage with hr, sq, step count, exercise intensity, a
 * DataType tag and the source ECG125Device. It is built with a type and battery level, and the
 * readings are then filled in through setters. Parceling writes the BasePackage fields (timestamp,
 * battery) first, then hr, sq, step, exerciseIntensity and device, and the Parcel constructor
 * reads them back in the same order. Neither dataType nor the inherited type is written, so both
 * are null after unparceling.
 */
package com.fenlalix.benegearble.benegear.bean.ecg125;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.bean.BasePackage;
import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.utils.DateUtils;

public class ECG125Package extends BasePackage implements Parcelable {
    private DataType dataType;
    private int hr;
    private int sq;
    private int step;
    private int exerciseIntensity;
    private ECG125Device device;

    public ECG125Package(BenegearDeviceType type, int battery) {
        super(type, battery);
    }

    /**
     * super(in) must come first because the BasePackage fields open the parcel. Changing the order
     * of any read here without changing the matching write shifts every field after it.
     */
    protected ECG125Package(Parcel in) {
        super(in);
        hr = in.readInt();
        sq = in.readInt();
        step = in.readInt();
        exerciseIntensity = in.readInt();
        device = in.readParcelable(ECG125Device.class.getClassLoader());
    }


    public int getSq() {
        return sq;
    }

    public int getHr() {
        return hr;
    }

    public int getStep() {
        return step;
    }

    public int getExerciseIntensity() {
        return exerciseIntensity;
    }

    public ECG125Device getDevice() {
        return device;
    }

    public void setDevice(ECG125Device device) {
        this.device = device;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setSq(int sq) {
        this.sq = sq;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setExerciseIntensity(int exerciseIntensity) {
        this.exerciseIntensity = exerciseIntensity;
    }

    /**
     * Calls device.getDeviceName() without a null check, so setDevice must have been called first.
     * The timestamp is formatted through DateUtils with the pattern yyyy/MM/dd HH:mm:ss.
     */
    @Override
    public String toString() {
        return "[" + "deviceName=" + device.getDeviceName() + ",mac=" + device.getMac() + ",battery=" + getBattery() + ",hr=" + getHr() + ",sq=" + getSq() + ",step=" + getStep() + ",exerciseIntensity=" + getExerciseIntensity() + ",timestamp=" + DateUtils.getTime("yyyy/MM/dd HH:mm:ss", getTimestamp()) + "]";
    }

    /**
     * Each field written here must match the order read by the Parcel constructor. A new field
     * needs a matching read added at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(hr);
        dest.writeInt(sq);
        dest.writeInt(step);
        dest.writeInt(exerciseIntensity);
        dest.writeParcelable(device, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ECG125Package> CREATOR = new Creator<ECG125Package>() {
        @Override
        public ECG125Package createFromParcel(Parcel in) {
            return new ECG125Package(in);
        }

        @Override
        public ECG125Package[] newArray(int size) {
            return new ECG125Package[size];
        }
    };
}
