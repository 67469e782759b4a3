package com.fenlalix.benegearble.benegear.bean.temp;

/**
 * One stored temperature sample from the device's memory, with its timestamp and page marker.
 */
public class Temperature {
    private int temp;
    private long timestamp;
    private int page;

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
