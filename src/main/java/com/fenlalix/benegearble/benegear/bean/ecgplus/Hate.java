/*
 * Holds one Hate reading, made of an int value, its timestamp and its page number, and passes
 * across Android Parcels.
 */
package com.fenlalix.benegearble.benegear.bean.ecgplus;

import android.os.Parcel;
import android.os.Parcelable;

public class Hate implements Parcelable {
    private int hate;
    private long timestamp;
    private int page;

    public int getHate() {
        return hate;
    }

    public void setHate(int hate) {
        this.hate = hate;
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

    public Hate() {
    }

    /**
     * Reads value, timestamp and page in the order writeToParcel writes them; the int, long, int
     * layout must stay matched on both sides.
     */
    protected Hate(Parcel in) {
        hate = in.readInt();
        timestamp = in.readLong();
        page = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hate);
        dest.writeLong(timestamp);
        dest.writeInt(page);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Hate> CREATOR = new Creator<Hate>() {
        @Override
        public Hate createFromParcel(Parcel in) {
            return new Hate(in);
        }

        @Override
        public Hate[] newArray(int size) {
            return new Hate[size];
        }
    };
}
