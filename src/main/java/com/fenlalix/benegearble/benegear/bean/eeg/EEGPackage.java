/*
 * Carries one EEG reading on top of the BasePackage fields. It holds coarse gamma/beta/alpha
 * values, eye direction, attention, control values such as carOrder, speed and modeValue, a
 * hardware version id, an optional nested EEGDevice, focus scores and nine 24-bit band powers. As
 * a Parcelable it writes the BasePackage part first and then its own fields in a fixed sequence.
 * The protected Parcel constructor reads the same sequence back, so the two methods must change
 * together. getHardwareVersion maps the numeric hardware id to a version label.
 */
package com.fenlalix.benegearble.benegear.bean.eeg;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.bean.BasePackage;
import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;

public class EEGPackage extends BasePackage implements Parcelable {
    private String deviceName;
    private int gamma;
    private int bata;
    private int alpha;
    private int eyeDirection;
    private int attention;
    private int carOrder;
    /**
     * Although deprecated, this field is still parcelled and printed. Removing it means removing
     * its read and its write together, or every later field shifts.
     */
    @Deprecated
    private int attentionLevel;
    private int speed;
    private int modeValue;
    /**
     * getHardwareVersion maps ids 1 through 6 to version labels.
     */
    private int hardwareVersionID;

    /**
     * Travels as a nested Parcelable and may be null; Android's writeParcelable and readParcelable
     * carry a null through as null.
     */
    private EEGDevice eegDevice;

    private int focus;
    private int modeVersion;
    /**
     * 专注度数据Level 0-7
     */
    private int focusLevel;

    /**
     * Per the protocol note, each power is an unsigned 24-bit value. Its maximum, 16777215
     * (0xFFFFFF), is well below Integer.MAX_VALUE (2147483647), so a plain int holds every value
     * without turning negative.
     */
    private int deltaPower;//Delta特征值包	DELTA			U24			 	0∼16777215
    private int thetaPower;//Theta特征值包	THETA			U24		0∼16777215
    private int alphaLowPower;//Alpha低特征值包	ALPHA_LOW	U24		0∼16777215
    private int alphaMidPower;//Alpha中特征值包	ALPHA_MID		U24		0∼16777215
    private int alphaHighPower;//Alpha高特征值包	ALPHA_HIGH	U24		0∼16777215
    private int betaLowPower;//Beta低特征值包	BETA_LOW	U24		0∼16777215
    private int betaMidPower;//Beta中特征值包	BETA_MID	U24		0∼16777215
    private int betaHighPower;//Beta高特征值包	BETA_HIGH	U24		0∼16777215
    private int gammaPower;//Gamma特征值包	GAMMA	U24	0∼16777215
    /**
     * Per the note, this is a 16-bit field (0 to 65535) that combines the focus value and the
     * hardware version number; this class stores it whole and does not split it.
     */
    private int focus2;//	专注度值以及硬件版本号	FOCUS		U16

    public int getFocus2() {
        return focus2;
    }

    public void setFocus2(int focus2) {
        this.focus2 = focus2;
    }

    public int getFocusLevel() {
        return focusLevel;
    }

    public void setFocusLevel(int focusLevel) {
        this.focusLevel = focusLevel;
    }

    /**
     * super(in) must come first because writeToParcel calls super.writeToParcel before writing
     * anything else, so the base fields sit at the front of the parcel. After that the order
     * mirrors writeToParcel line for line, ending with focus2.
     */
    protected EEGPackage(Parcel in) {
        super(in);
        this.gamma = in.readInt();
        this.bata = in.readInt();
        this.alpha = in.readInt();
        this.eyeDirection = in.readInt();
        this.attention = in.readInt();
        this.carOrder = in.readInt();
        this.attentionLevel = in.readInt();
        this.speed = in.readInt();
        this.modeValue = in.readInt();
        this.hardwareVersionID = in.readInt();
        // The nested device is read with EEGDevice's own class loader so the parcel can find its
        // CREATOR. This call must stay between hardwareVersionID and focus, matching the
        // writeParcelable call.
        this.eegDevice = in.readParcelable(EEGDevice.class.getClassLoader());
        this.focus = in.readInt();
        this.modeVersion = in.readInt();
        this.focusLevel = in.readInt();
        this.deltaPower = in.readInt();
        this.thetaPower = in.readInt();
        this.alphaLowPower = in.readInt();
        this.alphaMidPower = in.readInt();
        this.alphaHighPower = in.readInt();
        this.betaLowPower = in.readInt();
        this.betaMidPower = in.readInt();
        this.betaHighPower = in.readInt();
        this.gammaPower = in.readInt();
        this.focus2 = in.readInt();
    }

    /**
     * Lists the fields of this class, not those of BasePackage, and prints eegDevice through its
     * own toString.
     */
    @Override
    public String  toString() {
        return "EEGPackage{" +
                "gamma=" + gamma +
                ", bata=" + bata +
                ", alpha=" + alpha +
                ", eyeDirection=" + eyeDirection +
                ", attention=" + attention +
                ", carOrder=" + carOrder +
                ", attentionLevel=" + attentionLevel +
                ", speed=" + speed +
                ", modeValue=" + modeValue +
                ", modeVersion=" + modeVersion +
                ", hardwareVersionID=" + hardwareVersionID +
                ", focus=" + focus +
                ", focusLevel=" + focusLevel +
                ", eegDevice=" + eegDevice +
                ", deltaPower=" + deltaPower +
                ", thetaPower=" + thetaPower +
                ", alphaLowPower=" + alphaLowPower +
                ", alphaMidPower=" + alphaMidPower +
                ", alphaHighPower=" + alphaHighPower +
                ", betaLowPower=" + betaLowPower +
                ", betaMidPower=" + betaMidPower +
                ", betaHighPower=" + betaHighPower +
                ", gammaPower=" + gammaPower +
                '}';
    }

    public void setGamma(int gamma) {
        this.gamma = gamma;
    }

    public void setBata(int bata) {
        this.bata = bata;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setEyeDirection(int eyeDirection) {
        this.eyeDirection = eyeDirection;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public void setCarOrder(int carOrder) {
        this.carOrder = carOrder;
    }

    public void setAttentionLevel(int attentionLevel) {
        this.attentionLevel = attentionLevel;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setModeValue(int modeValue) {
        this.modeValue = modeValue;
    }

    public void setEegDevice(EEGDevice eegDevice) {
        this.eegDevice = eegDevice;
    }

    /**
     * Only the device type and battery go to BasePackage; every field declared here starts at zero
     * or null until a setter fills it.
     */
    public EEGPackage(BenegearDeviceType deviceType, int battery) {
        super(deviceType, battery);
    }
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getGamma() {
        return gamma;
    }

    public int getBata() {
        return bata;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getEyeDirection() {
        return eyeDirection;
    }

    public int getAttention() {
        return attention;
    }

    public int getCarOrder() {
        return carOrder;
    }

    public int getAttentionLevel() {
        return attentionLevel;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * getDevice, setDevice and setEegDevice all work on the same eegDevice field.
     */
    public EEGDevice getDevice() {
        return eegDevice;
    }

    public void setDevice(EEGDevice eegDevice) {
        this.eegDevice = eegDevice;
    }

    public int getModeValue() {
        return modeValue;
    }

    public int getHardwareVersionID() {
        return hardwareVersionID;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public int getModeVersion() {
        return modeVersion;
    }

    public void setModeVersion(int modeVersion) {
        this.modeVersion = modeVersion;
    }

    public void setHardwareVersionID(int hardwareVersionID) {
        this.hardwareVersionID = hardwareVersionID;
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

    /**
     * 根据 硬件编号 显示 硬件版本号
     * @return 硬件版本号，未知编号返回 null
     */
    public String getHardwareVersion() {
        // Each id maps to one label; id 1 covers 1.1.2 and every version below it. For example, id
        // 3 gives "1.1.4", while 0 or 7 reach the return after the switch.
        switch (hardwareVersionID) {
            case 1:
                return "1.1.2及其以下版本";
            case 2:
                return "1.1.3";
            case 3:
                return "1.1.4";
            case 4:
                return "1.1.9";
            case 5:
                return "1.1.a";
            case 6:
                return "1.1.b";
        }
        return null;
    }

    /**
     * createFromParcel goes through the protected constructor, so parent and child fields are
     * restored in one pass.
     */
    public static final Creator<EEGPackage> CREATOR = new Creator<EEGPackage>() {
        @Override
        public EEGPackage createFromParcel(Parcel in) {
            return new EEGPackage(in);
        }

        @Override
        public EEGPackage[] newArray(int size) {
            return new EEGPackage[size];
        }
    };

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /***
     * 重写parcelable方法
     * 注意parcelable方法写入字段顺序与 读取的字段顺序要一致
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writing the parent's fields first matches the super(in) call at the top of the Parcel
        // constructor.
        super.writeToParcel(parcel, i);
        parcel.writeInt(gamma);
        parcel.writeInt(bata);
        parcel.writeInt(alpha);
        parcel.writeInt(eyeDirection);
        parcel.writeInt(attention);
        parcel.writeInt(carOrder);
        parcel.writeInt(attentionLevel);
        parcel.writeInt(speed);
        parcel.writeInt(modeValue);
        parcel.writeInt(hardwareVersionID);
        // The flags are passed on so the nested device is written under the same flags as this
        // package.
        parcel.writeParcelable(eegDevice, i);
        parcel.writeInt(focus);
        parcel.writeInt(modeVersion);
        parcel.writeInt(focusLevel);
        parcel.writeInt(deltaPower);
        parcel.writeInt(thetaPower);
        parcel.writeInt(alphaLowPower);
        parcel.writeInt(alphaMidPower);
        parcel.writeInt(alphaHighPower);
        parcel.writeInt(betaLowPower);
        parcel.writeInt(betaMidPower);
        parcel.writeInt(betaHighPower);
        parcel.writeInt(gammaPower);
        // focus2 is written last, so a new field appended after it must also be read after focus2
        // in the constructor.
        parcel.writeInt(focus2);
    }
}
