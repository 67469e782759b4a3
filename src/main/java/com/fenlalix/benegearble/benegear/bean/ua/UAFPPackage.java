/*
 * Holds the distance and stride totals decoded from a UA_FP advertisement, with the sending device
 * typed as UAFP3Device.
 */
package com.fenlalix.benegearble.benegear.bean.ua;

import com.fenlalix.benegearble.benegear.bean.BasePackage;

public class UAFPPackage extends BasePackage {

    private UAFP3Device uafp3Device;
    /**
     * Distance is a float here, unlike the long distance total in UAFP3Package.
     */
    private float totalDistance;
    private long totalStrides;

    public float getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(float totalDistance) {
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

}
