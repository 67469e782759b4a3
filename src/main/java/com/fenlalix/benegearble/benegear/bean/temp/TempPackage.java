/*
 * Carries one temperature reading decoded from a device advertisement, together with the
 * TempDevice that sent it, and can be passed between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel are a matched pair: the BasePackage fields go first, then
 * the float temperature, then the device. Both sides must keep that order or the fields are read
 * back shifted.
 */
package com.fenlalix.benegearble.benegear.bean.temp;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.bean.BasePackage;
import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.utils.DateUtils;

public class TempPackage extends BasePackage implements Parcelable {

    private float temp;
    private TempDevice device;

    /**
     * Leaves temp at 0 and device null; both are filled in afterwards through the setters.
     */
    public TempPackage(BenegearDeviceType deviceType, int battery) {
        super(deviceType, battery);
    }

    protected TempPackage(Parcel in) {
        super(in);
        this.temp = in.readFloat();
        this.device = in.readParcelable(TempDevice.class.getClassLoader());
    }

    @Override
    public String toString() {
        // Calls the device's getters directly, so setDevice must have run before this is printed.
        return "[deviceName=" + device.getDeviceName() + ",mac="+device.getMac() +",temperature=" + temp + ",time="+ DateUtils.getTime("yyyy/MM/dd HH:mm:ss", getTimestamp())+"]";
    }

    public float getTemp() {
        return temp;
    }

    public TempDevice getDevice() {
        return device;
    }

    public void setDevice(TempDevice device) {
        this.device = device;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.temp);
        dest.writeParcelable(this.device, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TempPackage> CREATOR = new Creator<TempPackage>() {
        @Override
        public TempPackage createFromParcel(Parcel source) {
            return new TempPackage(source);
        }

        @Override
        public TempPackage[] newArray(int size) {
            return new TempPackage[size];
        }
    };
}
