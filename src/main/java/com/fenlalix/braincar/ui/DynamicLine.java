/*
 * Plots a growing series of integer readings as a red line against a dashed yellow marker at 100,
 * and tracks what share of readings reach 100. The constructor styles the chart and attaches one
 * shared LineData that wraps lineList. Each update call appends a point to mPoint, widens the axes
 * to fit, and rebuilds the single data set in lineList over mPoint. reset empties the points and
 * counters and clears the chart, and the next update reattaches lineData so plotting restarts at x
 * = 0.
 */
package com.fenlalix.braincar.ui;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class DynamicLine {

    private LineChart lineChart;
    private LineData lineData;
    private List<ILineDataSet> lineList;
    private XAxis xAxis;
    private YAxis leftYAxis;
    private List<Entry> mPoint = new ArrayList<>();
    /**
     * Observed value range. The left axis starts at 0 to 120, and update only ever moves these
     * bounds outward.
     */
    float yMin = 0, yMax = 120;
    private int xIndex = 0;
    /**
     * Readings at or above 100; the numerator of getOver100Percent.
     */
    private int over100Count = 0;

    public DynamicLine(LineChart lineChart) {
        this.lineChart = lineChart;
        lineChart.setScaleEnabled(false);

        lineList = new ArrayList<>();
        lineChart.setExtraOffsets(0f, 0f, 0f, 10f);
        lineData = new LineData(lineList);
        lineChart.setNoDataText("");
        xAxis = lineChart.getXAxis();
        xAxis.setLabelCount(5);
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(5);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(14f);  //横纵坐标线条的标签字体大小
        xAxis.setGridColor(Color.WHITE);   //设置坐标线的颜色
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);   //设置标签的字体颜色、

        leftYAxis = lineChart.getAxisLeft();
        YAxis rightYAxis = lineChart.getAxisRight();

        // leftYAxis must already be assigned here, because addLimitLine adds the marker to that
        // axis.
        addLimitLine();

        leftYAxis.setLabelCount(5, false);
        leftYAxis.setTextSize(14f);  //设置文本的大小
        leftYAxis.setAxisMaximum(yMax);
        leftYAxis.setAxisMinimum(0);
        leftYAxis.setTextColor(Color.WHITE);
        leftYAxis.setDrawGridLines(false);
        rightYAxis.setDrawGridLines(true);
        leftYAxis.setGridColor(Color.WHITE);
        rightYAxis.setEnabled(true);

        lineChart.getDescription().setText("");
        lineChart.getLegend().setTextSize(18f);    //图例字体大小
        lineChart.getLegend().setFormSize(0f);   //图例中图例标记图片的大小
        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        LineDataSet line0 = getFocusLine(mPoint);
        lineList.add(line0);
        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    public void addLimitLine() {
        LimitLine limitLine = new LimitLine(100f, "");
        limitLine.setLineColor(Color.YELLOW);
        limitLine.setLineWidth(2f);
        limitLine.enableDashedLine(10f, 10f, 10);
        limitLine.setTextSize(12f);
        limitLine.setTypeface(Typeface.DEFAULT_BOLD);
        leftYAxis.addLimitLine(limitLine);
    }

    //得到超标的百分比
    public float getOver100Percent() {
        // Returns a fraction from 0 to 1, not a percentage: 3 of 12 readings at 100 or more gives
        // 0.25. With no points, the float division 0/0 gives NaN.
        return over100Count * 1.0f / mPoint.size();
    }

    public void update(Integer pointdata) {
        // The threshold is inclusive, matching the marker drawn at exactly 100.
        if (pointdata >= 100) {
            over100Count++;
        }
        // A single reading can move only one bound, since yMin starts at 0 and yMax at 120 and no
        // value is both above one and below the other.
        if (pointdata > yMax) {
            yMax = pointdata;
        } else if (pointdata < yMin) {
            yMin = pointdata;
        }
        // Pads the range by 20 percent, so with yMax at 120 the top becomes 144, and yMin (never
        // positive) moves down by a fifth.
        leftYAxis.setAxisMinimum(yMin * 1.2f);
        leftYAxis.setAxisMaximum(yMax * 1.2f);
        mPoint.add(new Entry(xIndex++, pointdata));
        // The x range tracks the point count: after the fifth point (x 0 to 4), the axis spans 0
        // to 5.
        xAxis.setAxisMaximum(mPoint.size());

        // A fresh data set over the same mPoint list replaces the old one inside lineList. setData
        // reattaches lineData, which is needed after reset because lineChart.clear() drops it.
        lineList.clear();
        LineDataSet lineDataSet = getFocusLine(mPoint);
        lineList.add(lineDataSet);
        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * Only styles the data set; it plots the given list rather than a snapshot of it.
     */
    private LineDataSet getFocusLine(List<Entry> yVals) {
        //集合的名称
        LineDataSet lineSet = new LineDataSet(yVals, "");
        lineSet.setDrawCircleHole(false);
        lineSet.setLineWidth(2f);//线宽
        lineSet.setColor(Color.parseColor("#FF0000"));// 显示颜色
        lineSet.setDrawCircles(false);
        lineSet.setMode(LineDataSet.Mode.LINEAR); // 折线模式
        //点击后高亮线的显示颜色
        lineSet.setHighLightColor(Color.TRANSPARENT);
        lineSet.setDrawValues(false);
        return lineSet;
    }

    /**
     * After this, xIndex is 0, so the next update plots from the left edge again.
     */
    public void reset() {
        over100Count = 0;
        mPoint.clear();
        xAxis.removeAllLimitLines();
        yMin = 0;
        yMax = 120;
        xIndex = 0;
        lineChart.clear();
        lineChart.invalidate();
    }
}
