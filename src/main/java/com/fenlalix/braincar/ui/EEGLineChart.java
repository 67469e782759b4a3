/*
 * Draws a scrolling yellow signal trace holding at most maxCount samples, with a pair of symmetric
 * dashed limit lines and stepped vertical zoom. Samples arrive through addPoint, which rebuilds
 * the single data set in lineList over mPoint, but nothing is redrawn until update or show is
 * called. Vertical scale changes either through zoom(MV), which also installs a uV label formatter
 * and applies a fixed factor per MV value, or through the numbered levels in viewSizeMap via
 * setZoom, zoomIn and zoomOut. The chart's zoom call multiplies the current scale, so each path
 * first divides out the factor it applied last.
 */
package com.fenlalix.braincar.ui;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EEGLineChart {

    public static final String TAG = "EEGLineChart";

    private List<Entry> mPoint;
    private List<ILineDataSet> lineList;
    private LineChart mView;
    private LineDataSet ecgLine;
    private LineData lineData;
    private XAxis xAxis;
    private YAxis leftYAxis;
    /**
     * -1 means zoom(MV) has not run yet, so there is no earlier factor to undo.
     */
    private float gridMv = -1;
    /**
     * The x position of the next sample while filling; it stops growing once it equals maxCount.
     */
    private int currentPointCount;
    private int powerLevel;
    private int maxCount = 1000;
    private Map<Integer, Float> viewSizeMap = new HashMap<>();
    /**
     * -1 until setZoom applies a level from viewSizeMap.
     */
    private int curViewLevelIndex = -1;

    public EEGLineChart(LineChart lineChart) {
        mView = lineChart;
        init();
    }

    /**
     * Keeps the window width and the x-axis end equal, so a full window spans the whole chart.
     */
    public void setXMaxCount(int maxCount) {
        this.maxCount = maxCount;
        xAxis.setAxisMaximum(maxCount);
    }

    /**
     * Rebuilds an empty data set and redraws, so the trace restarts at x = 0.
     */
    public void clear() {
        mPoint.clear();
        lineList.clear();
        currentPointCount = 0;
        ecgLine = getEcgLine(mPoint);
        lineList.add(ecgLine);
        update();
    }

    private void init() {
        //设置视图是否可以缩放（x轴y轴，默认为true）
        mView.setScaleEnabled(false);
        //设置拖拽
        mView.setDragEnabled(false);
        mView.setViewPortOffsets(10f, 0f, 10f, 0f);

        //数据初始化
        lineList = new ArrayList<>();
        lineData = new LineData(lineList);
        mPoint = new ArrayList<>(maxCount);

        xAxis = mView.getXAxis();
        xAxis.setLabelCount(25);
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(maxCount);
        xAxis.setDrawGridLines(false);
        xAxis.setGridColor(Color.BLACK);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);

        leftYAxis = mView.getAxisLeft();
        YAxis rightYAxis = mView.getAxisRight();

        leftYAxis.setLabelCount(24, false);
        leftYAxis.setTextSize(3f);
        leftYAxis.setTextColor(Color.WHITE);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setDrawGridLines(false);
        rightYAxis.setDrawGridLines(false);
        leftYAxis.setGridColor(Color.BLACK);
        rightYAxis.setEnabled(false);

        // A fixed base range; zoom factors scale the view within it rather than changing these
        // bounds.
        leftYAxis.setAxisMinimum(-96);
        leftYAxis.setAxisMaximum(96);

        mView.getDescription().setEnabled(false);// 不显示描述
        mView.getLegend().setEnabled(false); // 不显示图例

        ecgLine = getEcgLine(mPoint);
        lineList.clear();
        lineList.add(ecgLine);
        mView.setData(lineData);

        // 缩放级别 -> Y轴缩放倍数
        viewSizeMap.put(1, 4f);
        viewSizeMap.put(2, 8f);
        viewSizeMap.put(3, 16f);
        viewSizeMap.put(4, 40f);
        viewSizeMap.put(5, 80f);
        viewSizeMap.put(6, 200f);
        viewSizeMap.put(7, 400f);
        viewSizeMap.put(8, 800f);
        viewSizeMap.put(9, 1600f);
        viewSizeMap.put(10, 3200f);
        viewSizeMap.put(11, 4000f);
    }

    private LineDataSet getEcgLine(List<Entry> yVals) {
        LineDataSet lineSet = new LineDataSet(yVals, "EEG Line");
        lineSet.setDrawCircleHole(false);
        lineSet.setLineWidth(2f);//线宽
        lineSet.setColor(Color.YELLOW);// 显示颜色
        lineSet.setDrawCircles(false);
        lineSet.setMode(LineDataSet.Mode.LINEAR); // 折线模式
        lineSet.setHighLightColor(Color.TRANSPARENT);//点击后高亮线的显示颜色
        lineSet.setDrawValues(false);//不显示数值
        return lineSet;
    }


    /**
     * Appends the samples in order. Once maxCount samples are held, each new one evicts the
     * oldest.
     */
    public void addPoint(double[] data) {
        for (double datum : data) {
            // The window is full: the oldest sample is dropped and the rest shift left by one x
            // unit, keeping the list at maxCount entries.
            if (currentPointCount == maxCount) {
                mPoint.remove(0);
                for (Entry entry : mPoint) {
                    entry.setX(entry.getX() - 1);
                }
                mPoint.add(new Entry(currentPointCount, (float) datum));
            } else {
                mPoint.add(new Entry(currentPointCount, (float) datum));
                currentPointCount++;
            }
        }
        // No redraw happens here; callers must follow with update so the chart picks up the new
        // set.
        ecgLine = getEcgLine(mPoint);
        lineList.clear();
        lineList.add(ecgLine);
    }


    public void setPowerLevel(int level) {
        powerLevel = level;
        drawLimitLine();
    }

    /**
     * Needs powerLevel between 1 and 9, so setPowerLevel must run first; with the default 0, index
     * -1 throws.
     */
    public void drawLimitLine() {
        int[] levels = {30, 40, 50, 60, 70, 80, 90, 100, 110};
        leftYAxis.removeAllLimitLines();
        int color = Color.parseColor("#e37897");
        // For level 3, levels[2] is 50, giving lines at +0.05 and -0.05.
        LimitLine llXAxis = new LimitLine(levels[powerLevel - 1] * 1.0f / 1000);
        llXAxis.setLineWidth(3f);
        llXAxis.setLineColor(color);
        llXAxis.enableDashedLine(50f, 10f, 0f);
        LimitLine llXAxis2 = new LimitLine(-levels[powerLevel - 1] * 1.0f / 1000);
        llXAxis2.setLineColor(color);
        llXAxis2.setLineWidth(3f);
        llXAxis2.enableDashedLine(50f, 10f, 0f);
        leftYAxis.addLimitLine(llXAxis);
        leftYAxis.addLimitLine(llXAxis2);
        mView.invalidate();
    }


    public void zoom(MV mv) {
        if (gridMv >= 0) {
            // 1/(8/gridMv) equals gridMv/8, so a gridMv of 4 scales by 0.5 before the new factor
            // is applied.
            mView.zoom(0, (float) (1. / (8. / gridMv)), 0, 0);
        }
        if (mv == MV.MV_200) {
            leftYAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The label is rounded to three decimals, then shown as thousandths: 0.0456
                    // becomes "0.046" and then 46uV. Locale.CHINA writes a '.' decimal point, so
                    // parseFloat can read the string back.
                    String formatValue = String.format(Locale.CHINA, "%.3f", value);
                    return (int) (Float.parseFloat(formatValue) * 1000) + "uV";
                }
            });
        } else {
            leftYAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    String formatValue = String.format(Locale.CHINA, "%.2f", value);
                    return (int) (Float.parseFloat(formatValue) * 1000) + "uV";
                }
            });
        }
        gridMv = mv.getMv();
        setZoom(mv);
        // Returns the view to x 0, y 0 after rescaling.
        mView.moveViewTo(0, 0, YAxis.AxisDependency.LEFT);
    }


    public void setZoom(int level) {
        if (viewSizeMap.containsKey(level)) {
            if (curViewLevelIndex >= 0) {
                // Divides out the previous level's factor, so going from level 2 (8) to level 3
                // (16) nets 8 × (1/8) × 16 = 16.
                mView.zoom(0, 1f / viewSizeMap.get(curViewLevelIndex), 0, 0);
            }
            float zoom = viewSizeMap.get(level);
            mView.zoom(0, zoom, 0, 0);
            mView.moveViewTo(0, 0, YAxis.AxisDependency.LEFT);
            curViewLevelIndex = level;
        }
    }

    /**
     * Levels outside 1 to 11 are ignored. From the initial -1 this tries level 0 and changes
     * nothing, and at level 11 it stays put.
     */
    public void zoomIn() {
        int level = curViewLevelIndex + 1;
        setZoom(level);
    }

    public void zoomOut() {
        int level = curViewLevelIndex - 1;
        setZoom(level);
    }

    /**
     * Applies a fixed vertical factor per MV value; values not listed leave the scale unchanged.
     */
    private void setZoom(MV mv) {
        switch (mv) {
            case MV_2:
                mView.zoom(0, 16, 0, 0);
                break;
            case MV_2P5:
                mView.zoom(0, 20, 0, 0);
                break;
            case MV_5:
                mView.zoom(0, 40, 0, 0);
                break;
            case MV_10:
                mView.zoom(0, 80, 0, 0);
                break;
            case MV_25:
                mView.zoom(0, 200, 0, 0);
                break;
            case MV_50:
                mView.zoom(0, 400, 0, 0);
                break;
            case MV_100:
                mView.zoom(0, 800, 0, 0);
                break;
            case MV_200:
                mView.zoom(0, 1600, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Setting the data again makes the chart pick up the data set that addPoint or clear placed in
     * lineList before it redraws.
     */
    public void update() {
        mView.setData(lineData);
        show();
    }

    public void show() {
        mView.invalidate();
    }
}
