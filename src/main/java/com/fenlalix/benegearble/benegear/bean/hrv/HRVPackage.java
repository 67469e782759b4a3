/*
 * Extends an ECG-plus packet with heart-rate-variability results, heart-rate recovery, maximum
 * heart rate and HRV exercise progress, plus the HRVDevice that produced them. Nothing is computed
 * here. Values arrive through the setters after construction with a device type and battery, and
 * the getters hand them back as stored. writeToParcel appends these fields after the parent's, and
 * the protected Parcel constructor reads them back in exactly that order, so a field added to one
 * must be added to the other at the same position.
 */
package com.fenlalix.benegearble.benegear.bean.hrv;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusPackage;
import com.fenlalix.benegearble.benegear.utils.DateUtils;

public class HRVPackage extends ECGPlusPackage implements Parcelable {

    // 心率变异性 Standard Deviation of the NN interval
    private float SDNN;
    // 总功率 Total Power
    private float TP;
    // 相邻 RR 之差方均和的 均方根 root mean square of successive differences between normal heartbeats
    private float RMSSD;
    // 相邻 RR 间期差数大于 50ms 的个数占全部数据百分比 proportion of number NN50 divided by total number of NN intervals
    private int PNN50;
    // 相邻 RR 间期差数大于 50ms 的个数
    private int NN50;
    // The LF power ranges from 0.04 to 0.15 Hz
    private float LF;
    // The HF power ranges from 0.15 to 0.4 Hz
    private float HF;
    // LF/HF Ratio
    private float LF_HF;
    // 归一化 LF --> LF/TP
    private float NLF;
    // 归一化 HF --> HF/TP
    private float NHF;
    // HRV 运动模式进度
    private int hrvProgress;
    // 设备
    private HRVDevice device;
    // 心率变异性算法平均 RRI 数值
    private int meanRRI;
    // 心律失常总共发生的次数
    private int arrhythmiaCount;
    // 平均心率
    private int avgHR;
    // 总运动时长
    private int workoutTime;
    // 前三分钟心率恢复
    private int HRR1;
    // 后三分钟心率恢复
    private int HRR2;
    // 最大心率
    private int maxHate;
    // 到达最大心率的时间
    private long maxHateThroughTime;

    /**
     * Reads mirror writeToParcel: after super(in), ten HRV figures, hrvProgress, the device, then
     * the remaining ints and the one long. In both methods HRR1 is followed by maxHate and
     * maxHateThroughTime before HRR2, avgHR and workoutTime, unlike the declaration order. Keep
     * that sequence, or later fields will read the wrong bytes.
     */
    protected HRVPackage(Parcel in) {
        super(in);
        SDNN = in.readFloat();
        TP = in.readFloat();
        RMSSD = in.readFloat();
        PNN50 = in.readInt();
        NN50 = in.readInt();
        LF = in.readFloat();
        HF = in.readFloat();
        LF_HF = in.readFloat();
        NLF = in.readFloat();
        NHF = in.readFloat();
        hrvProgress = in.readInt();
        // The class loader of HRVDevice lets the parcel find the nested Parcelable type; a null
        // written by writeParcelable comes back as null.
        device = in.readParcelable(HRVDevice.class.getClassLoader());
        meanRRI = in.readInt();
        arrhythmiaCount = in.readInt();
        HRR1 = in.readInt();
        maxHate = in.readInt();
        maxHateThroughTime = in.readLong();
        HRR2 = in.readInt();
        avgHR = in.readInt();
        workoutTime = in.readInt();
    }

    @Override
    public String toString() {
        // A device must be set, since a null device throws NullPointerException here. battery, hr,
        // sq, step and exerciseIntensity come from the parent's getters, and the timestamp is
        // formatted as a date and time.
        return "[deviceName=" + device.getDeviceName() +
                ",mac=" + device.getMac() +
                ",battery=" + super.getBattery() +
                ",hr=" + super.getHr() +
                ",sq=" + super.getSq() +
                ",step=" + super.getStep() +
                ",exerciseIntensity=" + super.getExerciseIntensity() +
                ",SDNN=" + SDNN +
                ",TP=" + TP +
                ",RMSSD=" + RMSSD +
                ",PNN50=" + PNN50 +
                ",NN50=" + NN50 +
                ",LF=" + LF +
                ",HF=" + HF +
                ",LF_HF=" + LF_HF +
                ",NLF=" + NLF +
                ",NHF=" + NHF +
                ",meanRRI=" + meanRRI +
                ",arrhythmiaCount=" + arrhythmiaCount +
                ",HRR1=" + HRR1 +
                ",HRR2=" + HRR2 +
                ",avgHR=" + avgHR +
                ",workoutTime=" + workoutTime +
                ",maxHate=" + maxHate +
                ",maxHateThroughTime=" + maxHateThroughTime +
                ",timestamp=" + DateUtils.getTime("yyyy/MM/dd HH:mm:ss", getTimestamp()) +
                "]";
    }

    /**
     * Every HRV field starts at zero and the device at null until the setters run.
     */
    public HRVPackage(BenegearDeviceType benegearDeviceType, int battery) {
        super(benegearDeviceType, battery);
    }

    public int getMeanRRI() {
        return meanRRI;
    }

    public void setMeanRRI(int meanRRI) {
        this.meanRRI = meanRRI;
    }

    public float getSDNN() {
        return SDNN;
    }

    public float getRMSSD() {
        return RMSSD;
    }

    public int getPNN50() {
        return PNN50;
    }

    public int getNN50() {
        return NN50;
    }

    public float getLF() {
        return LF;
    }

    public float getHF() {
        return HF;
    }

    public float getTP() {
        return TP;
    }

    public float getLF_HF() {
        return LF_HF;
    }

    public float getNLF() {
        return NLF;
    }

    public float getNHF() {
        return NHF;
    }

    /**
     * Overrides the parent's getDevice to return the HRVDevice stored here by setDevice or by the
     * Parcel constructor.
     */
    @Override
    public HRVDevice getDevice() {
        return device;
    }

    public void setSDNN(float SDNN) {
        this.SDNN = SDNN;
    }

    public void setTP(float TP) {
        this.TP = TP;
    }

    public void setRMSSD(float RMSSD) {
        this.RMSSD = RMSSD;
    }

    public void setPNN50(int PNN50) {
        this.PNN50 = PNN50;
    }

    public void setNN50(int NN50) {
        this.NN50 = NN50;
    }

    public int getHrvProgress() {
        return hrvProgress;
    }

    public void setHrvProgress(int hrvProgress) {
        this.hrvProgress = hrvProgress;
    }

    public void setLF(float LF) {
        this.LF = LF;
    }

    public void setHF(float HF) {
        this.HF = HF;
    }

    public void setLF_HF(float LF_HF) {
        this.LF_HF = LF_HF;
    }

    public void setNLF(float NLF) {
        this.NLF = NLF;
    }

    public void setNHF(float NHF) {
        this.NHF = NHF;
    }

    public void setDevice(HRVDevice device) {
        this.device = device;
    }

    public int getArrhythmiaCount() {
        return arrhythmiaCount;
    }

    public void setArrhythmiaCount(int arrhythmiaCount) {
        this.arrhythmiaCount = arrhythmiaCount;
    }

    public int getAvgHR() {
        return avgHR;
    }

    public void setAvgHR(int avgHR) {
        this.avgHR = avgHR;
    }

    public int getWorkoutTime() {
        return workoutTime;
    }

    public void setWorkoutTime(int workoutTime) {
        this.workoutTime = workoutTime;
    }

    public int getHRR1() {
        return HRR1;
    }

    public void setHRR1(int HRR1) {
        this.HRR1 = HRR1;
    }

    public int getHRR2() {
        return HRR2;
    }

    public void setHRR2(int HRR2) {
        this.HRR2 = HRR2;
    }

    public int getMaxHate() {
        return maxHate;
    }

    public void setMaxHate(int maxHate) {
        this.maxHate = maxHate;
    }

    public long getMaxHateThroughTime() {
        return maxHateThroughTime;
    }

    public void setMaxHateThroughTime(long maxHateThroughTime) {
        this.maxHateThroughTime = maxHateThroughTime;
    }

    /**
     * Android looks up this static CREATOR to rebuild an HRVPackage from a parcel; it delegates to
     * the protected constructor, and newArray only allocates an empty array of the given size.
     */
    public static final Creator<HRVPackage> CREATOR = new Creator<HRVPackage>() {
        @Override
        public HRVPackage createFromParcel(Parcel in) {
            return new HRVPackage(in);
        }

        @Override
        public HRVPackage[] newArray(int size) {
            return new HRVPackage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields first, so that super(in) on the reading side consumes them before the
        // fields below.
        super.writeToParcel(dest, flags);
        dest.writeFloat(SDNN);
        dest.writeFloat(TP);
        dest.writeFloat(RMSSD);
        dest.writeInt(PNN50);
        dest.writeInt(NN50);
        dest.writeFloat(LF);
        dest.writeFloat(HF);
        dest.writeFloat(LF_HF);
        dest.writeFloat(NLF);
        dest.writeFloat(NHF);
        dest.writeInt(hrvProgress);
        // The flags are passed on to the device's own writeToParcel.
        dest.writeParcelable(device, flags);
        dest.writeInt(meanRRI);
        dest.writeInt(arrhythmiaCount);
        dest.writeInt(HRR1);
        dest.writeInt(maxHate);
        // maxHateThroughTime is the only long in this layout, so its writeLong must stay paired
        // with readLong at the same position.
        dest.writeLong(maxHateThroughTime);
        dest.writeInt(HRR2);
        dest.writeInt(avgHR);
        dest.writeInt(workoutTime);
    }
}
