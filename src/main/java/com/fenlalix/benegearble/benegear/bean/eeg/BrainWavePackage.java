package com.fenlalix.benegearble.benegear.bean.eeg;

import java.util.List;

/**
 * One batch of stored EEG samples, with the page and the times of its first and last sample.
 */
public class BrainWavePackage {
    private int page;
    private long startTime;
    private long endTime;
    private List<BrainWave> brainWaveList;

    public void setPage(int page) {
        this.page = page;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<BrainWave> getBrainWaveList() {
        return brainWaveList;
    }

    public void setBrainWaveList(List<BrainWave> brainWaveList) {
        this.brainWaveList = brainWaveList;
    }
}
