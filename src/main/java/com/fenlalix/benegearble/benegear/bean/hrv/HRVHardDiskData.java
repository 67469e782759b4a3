/*
 * Extends the ECG-plus stored data with a list of HateVariation records and carries both through
 * Android Parcels. In this class the list starts empty and is added to by the two add methods.
 * writeToParcel appends the list as a typed list after the parent's fields. The Parcel constructor
 * rebuilds it with HateVariation.CREATOR at that same position.
 */
package com.fenlalix.benegearble.benegear.bean.hrv;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusHardDiskData;

import java.util.ArrayList;
import java.util.List;

public class HRVHardDiskData extends ECGPlusHardDiskData implements Parcelable {

    private List<HateVariation> hateVariationList = new ArrayList<>();

    public HRVHardDiskData() {
    }

    protected HRVHardDiskData(Parcel in) {
        super(in);
        // Replaces the initial empty list with a fresh one built from the parcel.
        hateVariationList = in.createTypedArrayList(HateVariation.CREATOR);
    }

    public void addHateVarList(List<HateVariation> hateVariationList) {
        // Appends the given entries in their order; a null argument throws from addAll.
        this.hateVariationList.addAll(hateVariationList);
    }

    public void addHateVariation(HateVariation HateVariation) {
        this.hateVariationList.add(HateVariation);
    }

    public List<HateVariation> getHateVariationList() {
        // Returns the live list, so changes made by callers are seen by this object and by
        // writeToParcel.
        return hateVariationList;
    }

    @Override
    public String toString() {
        // Prints only the number of entries, followed by the parent's own text.
        return "[hateVariationList=" + hateVariationList.size() +
                "," + super.toString() +
                "]";
    }

    public static final Creator<HRVHardDiskData> CREATOR = new Creator<HRVHardDiskData>() {
        @Override
        public HRVHardDiskData createFromParcel(Parcel in) {
            return new HRVHardDiskData(in);
        }

        @Override
        public HRVHardDiskData[] newArray(int size) {
            return new HRVHardDiskData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(hateVariationList);
    }
}
