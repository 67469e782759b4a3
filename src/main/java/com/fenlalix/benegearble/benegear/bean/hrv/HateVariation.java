/*
 * Holds one set of heart-rate-variability statistics: mean, max and min RR interval, SDNN, RMSSD,
 * NN50, pNN50, and LF and HF power, tagged with a page number and a timestamp. Values are set and
 * read through plain accessors. For passing between Android components, writeToParcel fixes the
 * parcel layout, and the protected constructor reads it back in the same order.
 */
package com.fenlalix.benegearble.benegear.bean.hrv;

import android.os.Parcel;
import android.os.Parcelable;

public class HateVariation implements Parcelable {

    private int meanRRI;
    private int maxRRI;
    private int minRRI;
    private float sdnn;
    private float rmssd;
    private int nn50;
    private int pnn50;
    private float lfp;
    private float hfp;
    private int page;
    private long timestamp;

    public HateVariation() {
    }

    protected HateVariation(Parcel in) {
        // Reads the nine statistics, then the timestamp, then the page. In the parcel, page comes
        // after timestamp even though it is declared before it, matching writeToParcel.
        meanRRI = in.readInt();
        maxRRI = in.readInt();
        minRRI = in.readInt();
        sdnn = in.readFloat();
        rmssd = in.readFloat();
        nn50 = in.readInt();
        pnn50 = in.readInt();
        lfp = in.readFloat();
        hfp = in.readFloat();
        timestamp = in.readLong();
        page = in.readInt();
    }

    /**
     * HRVHardDiskData passes this CREATOR to createTypedArrayList to rebuild whole lists of these
     * records.
     */
    public static final Creator<HateVariation> CREATOR = new Creator<HateVariation>() {
        @Override
        public HateVariation createFromParcel(Parcel in) {
            return new HateVariation(in);
        }

        @Override
        public HateVariation[] newArray(int size) {
            return new HateVariation[size];
        }
    };

    public int getMeanRRI() {
        return meanRRI;
    }

    public void setMeanRRI(int meanRRI) {
        this.meanRRI = meanRRI;
    }

    public int getMaxRRI() {
        return maxRRI;
    }

    public void setMaxRRI(int maxRRI) {
        this.maxRRI = maxRRI;
    }

    public int getMinRRI() {
        return minRRI;
    }

    public void setMinRRI(int minRRI) {
        this.minRRI = minRRI;
    }

    public float getSdnn() {
        return sdnn;
    }

    public void setSdnn(float sdnn) {
        this.sdnn = sdnn;
    }

    public float getRmssd() {
        return rmssd;
    }

    public void setRmssd(float rmssd) {
        this.rmssd = rmssd;
    }

    /**
     * The int field widens to float on return, so a stored 12 comes back as 12.0; getPnn50 does
     * the same.
     */
    public float getNn50() {
        return nn50;
    }

    public void setNn50(int nn50) {
        this.nn50 = nn50;
    }

    public float getPnn50() {
        return pnn50;
    }

    public void setPnn50(int pnn50) {
        this.pnn50 = pnn50;
    }

    public float getLfp() {
        return lfp;
    }

    public void setLfp(float lfp) {
        this.lfp = lfp;
    }

    public float getHfp() {
        return hfp;
    }

    public void setHfp(float hfp) {
        this.hfp = hfp;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Prints the timestamp as a raw number and leaves out the page.
        return "[meanRRI=" + meanRRI +
                ",maxRRI=" + maxRRI +
                ",minRRI=" + minRRI +
                ",sdnn=" + sdnn +
                ",rmssd=" + rmssd +
                ",nn50=" + nn50 +
                ",pnn50=" + pnn50 +
                ",lfp=" + lfp +
                ",hfp=" + hfp +
                ",timestamp=" + timestamp +
                "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout that the protected constructor reads, so changing
        // one requires changing the other.
        dest.writeInt(meanRRI);
        dest.writeInt(maxRRI);
        dest.writeInt(minRRI);
        dest.writeFloat(sdnn);
        dest.writeFloat(rmssd);
        dest.writeInt(nn50);
        dest.writeInt(pnn50);
        dest.writeFloat(lfp);
        dest.writeFloat(hfp);
        dest.writeLong(timestamp);
        dest.writeInt(page);
    }
}
