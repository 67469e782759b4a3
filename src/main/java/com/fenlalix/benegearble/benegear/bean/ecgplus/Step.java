/*
 * Holds one step record and flattens it to a Parcel in the fixed order step, timestamp, page. The
 * Parcel constructor reads the fields back in that same order, and CREATOR builds instances
 * through it.
 */
package com.fenlalix.benegearble.benegear.bean.ecgplus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stored step count with its timestamp and page marker.
 */
public class Step implements Parcelable {
    private int step;
    private long timestamp;
    private int page;

    public void setStep(int step) {
        this.step = step;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Step() {
    }

    /**
     * Read order int, long, int must mirror writeToParcel.
     */
    protected Step(Parcel in) {
        step = in.readInt();
        timestamp = in.readLong();
        page = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(step);
        // The long sits between the two ints, so reordering either side shifts every later read
        // and yields wrong values.
        dest.writeLong(timestamp);
        dest.writeInt(page);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Step> CREATOR = new Creator<Step>() {
        @Override
        public Step createFromParcel(Parcel in) {
            // Goes through the Parcel constructor, so reads follow writeToParcel's order.
            return new Step(in);
        }

        @Override
        public Step[] newArray(int size) {
            return new Step[size];
        }
    };
}
