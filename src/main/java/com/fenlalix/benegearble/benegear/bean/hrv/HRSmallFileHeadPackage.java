package com.fenlalix.benegearble.benegear.bean.hrv;

import com.fenlalix.benegearble.benegear.bean.ecgplus.Hate;

import java.util.List;

/**
 * One HR small record of the new HRV stream: its heart-rate samples and the arrhythmia count from
 * its header.
 */
public class HRSmallFileHeadPackage {
    private List<Hate> hateList;
    private int arrhythmiaCount;

    public List<Hate> getHateList() {
        return hateList;
    }

    public void setHateList(List<Hate> hateList) {
        this.hateList = hateList;
    }

    public int getArrhythmiaCount() {
        return arrhythmiaCount;
    }

    public void setArrhythmiaCount(int arrhythmiaCount) {
        this.arrhythmiaCount = arrhythmiaCount;
    }
}
