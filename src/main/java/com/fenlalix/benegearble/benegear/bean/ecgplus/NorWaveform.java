/*
 * Holds one sample of the normally returned ECG waveform with its report time and packet sequence
 * number, and passes across Android Parcels; ECGPlusHardDiskData keeps these in their own list.
 */
package com.fenlalix.benegearble.benegear.bean.ecgplus;

import android.os.Parcel;
import android.os.Parcelable;

public class NorWaveform implements Parcelable {
    /**
     * 正常返回的心电波形数据
     */
    private double data;
    /**
     * 上报时间
     */
    private long timestamp;
    /**
     * 本次包数据的顺序标志
     */
    private int page;

    public double getData() {
        return data;
    }

    public void setData(double data) {
        this.data = data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public NorWaveform() {
    }

    /**
     * Reads data, timestamp and page in the order writeToParcel writes them: a double, a long,
     * then an int.
     */
    protected NorWaveform(Parcel in) {
        data = in.readDouble();
        timestamp = in.readLong();
        page = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(data);
        dest.writeLong(timestamp);
        dest.writeInt(page);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NorWaveform> CREATOR = new Creator<NorWaveform>() {
        @Override
        public NorWaveform createFromParcel(Parcel in) {
            return new NorWaveform(in);
        }

        @Override
        public NorWaveform[] newArray(int size) {
            return new NorWaveform[size];
        }
    };

    /**
     * Prints only data and timestamp; the page is left out of the text.
     */
    @Override
    public String toString() {
        return "[data=" + data +",timestamp="+timestamp+"]";
    }
}
