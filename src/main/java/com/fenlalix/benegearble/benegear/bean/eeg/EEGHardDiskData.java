/*
 * Collects batches of BrainWave samples as BrainWavePackage entries, one entry for each non-empty
 * list passed to addList, and returns the growing list through its getter.
 */
package com.fenlalix.benegearble.benegear.bean.eeg;

import com.fenlalix.benegearble.benegear.bean.BaseHardDiskData;

import java.util.ArrayList;
import java.util.List;

public class EEGHardDiskData extends BaseHardDiskData {


    /**
     * Starts empty and only grows, through addList.
     */
    private List<BrainWavePackage> brainWavePackageList = new ArrayList<>();

    /**
     * Null or empty lists are ignored. For samples on page 4 with timestamps 100, 200 and 300, the
     * new package gets page 4, start 100 and end 300. Order is not checked, so the end time is
     * simply the last element's.
     */
    public void addList(List<BrainWave> list) {
        if (list != null && list.size() > 0) {
            BrainWavePackage brainWavePackage = new BrainWavePackage();
            brainWavePackage.setPage(list.get(0).getPage());
            brainWavePackage.setStartTime(list.get(0).getTimestamp());
            brainWavePackage.setEndTime(list.get(list.size() - 1).getTimestamp());
            brainWavePackage.setBrainWaveList(list);
            brainWavePackageList.add(brainWavePackage);
        }
    }


    /**
     * Returns the field itself, so a caller's changes to the list affect this object.
     */
    public List<BrainWavePackage> getBrainWaveList() {
        return brainWavePackageList;
    }


}
