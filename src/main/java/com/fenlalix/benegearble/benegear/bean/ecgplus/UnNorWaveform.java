/*
 * Holds one ECG waveform sample with its report time and packet sequence number. It has the same
 * shape as NorWaveform but is a distinct type, so ECGPlusHardDiskData can keep these in a list of
 * their own.
 */
package com.fenlalix.benegearble.benegear.bean.ecgplus;

import android.os.Parcel;
import android.os.Parcelable;

public class UnNorWaveform implements Parcelable {
    /**
     * 心电波形数据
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

    public UnNorWaveform() {
    }

    /**
     * Reads data, timestamp and page in the order writeToParcel writes them; the double, long, int
     * layout must match on both sides.
     */
    protected UnNorWaveform(Parcel in) {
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

    public static final Creator<UnNorWaveform> CREATOR = new Creator<UnNorWaveform>() {
        @Override
        public UnNorWaveform createFromParcel(Parcel in) {
            return new UnNorWaveform(in);
        }

        @Override
        public UnNorWaveform[] newArray(int size) {
            return new UnNorWaveform[size];
        }
    };

    /**
     * Unlike NorWaveform, the text includes the page number.
     */
    @Override
    public String toString() {
        return "[data=" + data +",timestamp="+timestamp+",page="+page+"]";
    }
}
