/*
 * Holds one EEG sample: nine band-power values from delta to gamma, a thinking score and a focus
 * score, a timestamp and a page number. Its Parcelable support lets Android pass a sample between
 * components. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order, and CREATOR is what the Parcel machinery calls to rebuild an instance.
 * EEGHardDiskData.addList groups lists of these samples into packages, reading the page and the
 * timestamps of the first and last samples.
 */
package com.fenlalix.benegearble.benegear.bean.eeg;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.utils.DateUtils;

public class BrainWave implements Parcelable {

    /**
     * EEGHardDiskData.addList uses the first sample's timestamp as a package's start time and the
     * last sample's as its end time.
     */
    private long timestamp;//时间戳
    /**
     * EEGHardDiskData.addList copies only the first sample's page into the package, so every
     * sample in one list is treated as sharing it.
     */
    private int page;
    private int deltaPower;

    private int thetaPower;
    private int alphaLowPower;

    private int alphaMidPower;
    private int alphaHighPower;
    private int betaLowPower;
    private int betaMidPower;

    private int betaHighPower;
    private int gammaPower;
    private int thinking;//联想度
    private int focus;//专注度

    /**
     * Reads in exactly the order writeToParcel writes: the nine powers, then thinking, focus,
     * timestamp as a long, and page last. If only one side is reordered or extended, every later
     * value lands in the wrong field. Because timestamp is a long, a mismatch also misaligns all
     * reads after it.
     */
    private BrainWave(Parcel in) {
        this.deltaPower = in.readInt();
        this.thetaPower = in.readInt();
        this.alphaLowPower = in.readInt();
        this.alphaMidPower = in.readInt();
        this.alphaHighPower = in.readInt();
        this.betaLowPower = in.readInt();
        this.betaMidPower = in.readInt();
        this.betaHighPower = in.readInt();
        this.gammaPower = in.readInt();
        this.thinking = in.readInt();
        this.focus = in.readInt();
        this.timestamp = in.readLong();
        this.page = in.readInt();
    }

    /**
     * Page is not printed. The timestamp is not shown as a raw number: it is formatted by
     * DateUtils.getTime with a year-to-second pattern.
     */
    @Override
    public String toString() {
        return "[" +
                "deltaPower=" + deltaPower +
                ",thetaPower=" + thetaPower +
                ",alphaLowPower=" + alphaLowPower +
                ",alphaMidPower=" + alphaMidPower +
                ",alphaHighPower=" + alphaHighPower +
                ",betaLowPower=" + betaLowPower +
                ",betaMidPower=" + betaMidPower +
                ",betaHighPower=" + betaHighPower +
                ",gammaPower=" + gammaPower +
                ",thinking=" + thinking +
                ",focus=" + focus +
                ",timestamp=" + DateUtils.getTime("yyyy/MM/dd HH:mm:ss", timestamp);
    }

    /**
     * Every field starts at zero; callers fill the sample through the setters before it is
     * parcelled or packaged.
     */
    public BrainWave() {
    }

    public int getThinking() {
        return thinking;
    }

    public void setThinking(int thinking) {
        this.thinking = thinking;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public int getDeltaPower() {
        return deltaPower;
    }

    public void setDeltaPower(int deltaPower) {
        this.deltaPower = deltaPower;
    }

    public int getThetaPower() {
        return thetaPower;
    }

    public void setThetaPower(int thetaPower) {
        this.thetaPower = thetaPower;
    }

    public int getAlphaLowPower() {
        return alphaLowPower;
    }

    public void setAlphaLowPower(int alphaLowPower) {
        this.alphaLowPower = alphaLowPower;
    }

    public int getAlphaMidPower() {
        return alphaMidPower;
    }

    public void setAlphaMidPower(int alphaMidPower) {
        this.alphaMidPower = alphaMidPower;
    }

    public int getAlphaHighPower() {
        return alphaHighPower;
    }

    public void setAlphaHighPower(int alphaHighPower) {
        this.alphaHighPower = alphaHighPower;
    }

    public int getBetaLowPower() {
        return betaLowPower;
    }

    public void setBetaLowPower(int betaLowPower) {
        this.betaLowPower = betaLowPower;
    }

    public int getBetaMidPower() {
        return betaMidPower;
    }

    public void setBetaMidPower(int betaMidPower) {
        this.betaMidPower = betaMidPower;
    }

    public int getBetaHighPower() {
        return betaHighPower;
    }

    public void setBetaHighPower(int betaHighPower) {
        this.betaHighPower = betaHighPower;
    }

    public int getGammaPower() {
        return gammaPower;
    }

    public void setGammaPower(int gammaPower) {
        this.gammaPower = gammaPower;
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

    /**
     * Android requires a public static final field named CREATOR on a Parcelable class;
     * createFromParcel defers to the private constructor so the read order stays in one place.
     */
    public static final Creator<BrainWave> CREATOR = new Creator<BrainWave>() {
        @Override
        public BrainWave createFromParcel(Parcel in) {
            return new BrainWave(in);
        }

        @Override
        public BrainWave[] newArray(int size) {
            return new BrainWave[size];
        }
    };

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored because every field is a primitive.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(deltaPower);
        parcel.writeInt(thetaPower);
        parcel.writeInt(alphaLowPower);
        parcel.writeInt(alphaMidPower);
        parcel.writeInt(alphaHighPower);
        parcel.writeInt(betaLowPower);
        parcel.writeInt(betaMidPower);
        parcel.writeInt(betaHighPower);
        parcel.writeInt(gammaPower);
        parcel.writeInt(thinking);
        parcel.writeInt(focus);
        // This is the only 8-byte value and sits between ints, so the reader must call readLong at
        // exactly this position.
        parcel.writeLong(timestamp);
        parcel.writeInt(page);
    }
}
