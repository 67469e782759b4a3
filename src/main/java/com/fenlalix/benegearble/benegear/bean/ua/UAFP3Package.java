/*
 * Holds the values decoded from one UA_FP3 advertisement: distance and stride totals, a duration,
 * a space value and a battery level, plus the UAFP3Device that sent them.
 */
package com.fenlalix.benegearble.benegear.bean.ua;

import com.fenlalix.benegearble.benegear.bean.BasePackage;

public class UAFP3Package extends BasePackage {

    private UAFP3Device uafp3Device;
    private long totalDistance;
    private long totalStrides;
    private int duration;
    private int space;
    /**
     * Battery is kept in this class's own field, and getBattery and setBattery are overridden to
     * use it. So getBattery and toString report the value given to setBattery here.
     */
    private int battery;

    public long getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(long totalDistance) {
        this.totalDistance = totalDistance;
    }

    public long getTotalStrides() {
        return totalStrides;
    }

    public void setTotalStrides(long totalStrides) {
        this.totalStrides = totalStrides;
    }

    public UAFP3Device getDevice() {
        return uafp3Device;
    }

    public void setDevice(UAFP3Device uafp3Device) {
        this.uafp3Device = uafp3Device;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSpace() {
        return space;
    }

    @Override
    public int getBattery() {
        return battery;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    @Override
    public String toString() {
        // Builds the text by string concatenation, so an unset device prints as "null" instead of
        // throwing.
        return "UAFP3Package{" +
                "uafp3Device=" + uafp3Device +
                ", totalDistance=" + totalDistance +
                ", totalStrides=" + totalStrides +
                ", duration=" + duration +
                ", space=" + space +
                ", battery=" + battery +
                '}';
    }

    @Override
    public void setBattery(int battery) {
        this.battery = battery;
    }
}
