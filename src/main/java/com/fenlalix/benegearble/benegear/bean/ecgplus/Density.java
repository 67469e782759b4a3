/*
 * Holds one density record: a start and end time, a page number and an ordered list of
 * count/description entries built through add. The record and its nested entry type both cross
 * Android Parcels, so the outer constructor and writeToParcel must keep their field order in step.
 * toString renders both times through DateUtils and the counts as a comma-separated list.
 */
package com.fenlalix.benegearble.benegear.bean.ecgplus;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class Density implements Parcelable {
    private long startTime;
    private long endTime;
    private int page;
    /**
     * Starts empty so add can be called straight away; a Parcel-built record replaces it with the
     * list read back.
     */
    private List<DensityInfo> mlist = new ArrayList<>();

    /**
     * Wraps the pair in a new DensityInfo and appends it, so entries keep insertion order.
     */
    public void add(int count, String desc) {
        mlist.add(new DensityInfo(count, desc));
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Returns the live list, so changes made by the caller show up in this record and in what it
     * writes to a parcel.
     */
    public List<DensityInfo> getMlist() {
        return mlist;
    }

    public Density() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: start time, end time, entry
     * list, then page; swapping any two would misread every later field.
     */
    protected Density(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        mlist = in.createTypedArrayList(DensityInfo.CREATOR);
        page = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeTypedList(mlist);
        dest.writeInt(page);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Density> CREATOR = new Creator<Density>() {
        @Override
        public Density createFromParcel(Parcel in) {
            return new Density(in);
        }

        @Override
        public Density[] newArray(int size) {
            return new Density[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (DensityInfo info : mlist) {
            sb.append(info.count);
            sb.append(",");
        }
        // Drops the trailing comma left by the loop; counts 3 and 5 give "3,5", while an empty
        // list skips this and yields "{}".
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return "[开始时间=" + DateUtils.getTime("yyyy/MM/dd HH:mm:ss", startTime)
                + ",结束时间=" + DateUtils.getTime("yyyy/MM/dd HH:mm:ss", endTime)
                + ",密度={" + sb.toString() + "}]";
    }

    public static class DensityInfo implements Parcelable {
        private int count;
        private String desc;

        /**
         * Private, so entries are made only through Density.add or the Parcel creator.
         */
        private DensityInfo(int count, String desc) {
            this.count = count;
            this.desc = desc;
        }

        public int getCount() {
            return count;
        }

        public String getDesc() {
            return desc;
        }

        private DensityInfo(Parcel in) {
            count = in.readInt();
            desc = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(count);
            dest.writeString(desc);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DensityInfo> CREATOR = new Creator<DensityInfo>() {
            @Override
            public DensityInfo createFromParcel(Parcel in) {
                return new DensityInfo(in);
            }

            @Override
            public DensityInfo[] newArray(int size) {
                return new DensityInfo[size];
            }
        };
    }
}
