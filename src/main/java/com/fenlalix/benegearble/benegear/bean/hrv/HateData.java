/*
 * Collects Hate samples and an arrhythmia count. The start and end times come from the timestamps
 * of the first and last entries of the list, not from the startTime and endTime fields.
 * insertHateListToHeader puts earlier samples in front of the current ones, and addArrhymiaCount
 * keeps a running total.
 */
package com.fenlalix.benegearble.benegear.bean.hrv;

import com.fenlalix.benegearble.benegear.bean.ecgplus.Hate;

import java.util.ArrayList;
import java.util.List;

public class HateData {


    private List<Hate> mList = new ArrayList<>();
    private int arrhythmiaCount;
    // 小文件的开始时间
    private long startTime;
    // 小文件的结束时间
    private long endTime;

    public HateData() {

    }

    public int getSize() {
        return mList.size();
    }

    public long getStartTime(){
        if (mList.size() != 0){
            return mList.get(0).getTimestamp();
        }
        // -1 signals an empty list; getEndTime uses the same convention.
        return -1;
    }

    public long getEndTime(){
        int size = getSize();
        if (size != 0){
            return mList.get(size - 1).getTimestamp();
        }
        return -1;
    }

    public List<Hate> getmList() {
        return mList;
    }

    public void setmList(List<Hate> mList) {
        this.mList = mList;
    }

    public int getArrhythmiaCount() {
        return arrhythmiaCount;
    }

    public void setArrhythmiaCount(int arrhythmiaCount) {
        this.arrhythmiaCount = arrhythmiaCount;
    }

    /**
     * 把给定的心率数据插入到当前列表的头部
     *
     * @param preHateList 要插入到头部的心率数据
     */
    public void insertHateListToHeader(List<Hate> preHateList) {
        // Builds the joined list in a temporary and then refills mList in place, so a list shared
        // through getmList or setmList keeps pointing at the same object. For example, mList [c,d]
        // and preHateList [a,b] give [a,b,c,d]. Copying first also keeps the entries when
        // preHateList is mList itself.
        List<Hate> hateList = new ArrayList<>();
        hateList.addAll(preHateList);
        hateList.addAll(mList);
        mList.clear();
        mList.addAll(hateList);
    }

    public void addArrhymiaCount(int count){
        // Adds to the running total; a negative count lowers it.
        arrhythmiaCount += count;
    }

}
