/*
 * Collects records read back from device storage: HateData batches, NorWaveform and UnNorWaveform
 * samples, Density records and Step records, each in its own list that grows through the add
 * methods. getHateList flattens the HateData batches into single Hate readings, and toString
 * reports how many items each list holds. The Parcel constructor and writeToParcel share one fixed
 * order of lists.
 */
package com.fenlalix.benegearble.benegear.bean.ecgplus;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.bean.BaseHardDiskData;
import com.fenlalix.benegearble.benegear.bean.hrv.HateData;

import java.util.ArrayList;
import java.util.List;

public class ECGPlusHardDiskData extends BaseHardDiskData implements Parcelable {

    private List<HateData> hateDataList = new ArrayList<>();

    private List<NorWaveform> norWaveformDataList = new ArrayList<>();

    private List<UnNorWaveform> unNorWaveformDataList = new ArrayList<>();

    private List<Density> densityDataList = new ArrayList<>();

    private List<Step> stepDataList = new ArrayList<>();

    /**
     * Appends one whole batch; getHateList later unpacks its readings.
     */
    public void addHateData(HateData hateData) {
        this.hateDataList.add(hateData);
    }

    /**
     * Copies the items with addAll, so the caller's list is not kept and can be reused; the other
     * list adders work the same way.
     */
    public void addNorWaveList(List<NorWaveform> norWaveformDataList) {
        this.norWaveformDataList.addAll(norWaveformDataList);
    }

    public void addUnNorWaveList(List<UnNorWaveform> norUnWaveformDataList) {
        this.unNorWaveformDataList.addAll(norUnWaveformDataList);
    }

    public void addDensity(Density density) {
        this.densityDataList.add(density);
    }

    public void addStepList(List<Step> stepList) {
        this.stepDataList.addAll(stepList);
    }

    /**
     * Builds a new list on every call by concatenating each batch's readings in insertion order;
     * two batches of 3 and 2 readings give 5 entries.
     */
    public List<Hate> getHateList(){
        List<Hate> hateList = new ArrayList<>();
        for (HateData hateData : hateDataList) {
            hateList.addAll(hateData.getmList());
        }
        return hateList;
    }

    /**
     * The getters here return the live lists, not copies.
     */
    public List<NorWaveform> getNorWaveformDataList() {
        return norWaveformDataList;
    }

    public List<UnNorWaveform> getUnNorWaveformDataList() {
        return unNorWaveformDataList;
    }

    public List<Density> getDensityDataList() {
        return densityDataList;
    }

    public List<Step> getStepDataList() {
        return stepDataList;
    }

    public List<HateData> getHateDataList() {
        return hateDataList;
    }

    public ECGPlusHardDiskData() {
    }

    /**
     * Reads the four lists in the order writeToParcel writes them: NorWaveform, UnNorWaveform,
     * Density, then Step.
     */
    protected ECGPlusHardDiskData(Parcel in) {
        norWaveformDataList = in.createTypedArrayList(NorWaveform.CREATOR);
        unNorWaveformDataList = in.createTypedArrayList(UnNorWaveform.CREATOR);
        densityDataList = in.createTypedArrayList(Density.CREATOR);
        stepDataList = in.createTypedArrayList(Step.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(norWaveformDataList);
        dest.writeTypedList(unNorWaveformDataList);
        dest.writeTypedList(densityDataList);
        dest.writeTypedList(stepDataList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ECGPlusHardDiskData> CREATOR = new Creator<ECGPlusHardDiskData>() {
        @Override
        public ECGPlusHardDiskData createFromParcel(Parcel in) {
            return new ECGPlusHardDiskData(in);
        }

        @Override
        public ECGPlusHardDiskData[] newArray(int size) {
            return new ECGPlusHardDiskData[size];
        }
    };

    /**
     * The Hate figure counts flattened readings, not batches.
     */
    @Override
    public String toString() {
        return "[hateDataList=" + getHateList().size()
                + ",norWaveformDataList=" + norWaveformDataList.size()
                + ",unNorWaveformDataList=" + unNorWaveformDataList.size()
                + ",densityDataList=" + densityDataList.size()
                + ",stepDataList=" + stepDataList.size();
    }

}
