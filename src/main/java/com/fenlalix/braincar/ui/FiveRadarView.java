/*
 * Draws a five-axis radar chart: five nested pentagon rings, five axes from the centre, a
 * translucent filled polygon for the five scores, and a text label with its value beside each
 * outer vertex. Setters store the scores, texts and locale, and onDraw reads them on each draw.
 * onDraw works out all geometry from the current view size, then caches one six-point array per
 * axis in pointMap until onSizeChanged clears it. Each score is used directly as an index into its
 * axis array, so only 0 to 5 can be drawn.
 */
package com.fenlalix.braincar.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 五维雷达图
 */

public class FiveRadarView extends View {
    //不同维度类型

    private static final int TYPE_CONCENTRATION = 1;//专注力
    private static final int TYPE_DNDURANCE = 2;//耐力
    private static final int TYPE_STABILIZATION = 3;//稳定力
    private static final int TYPE_REACTION = 4;//反应力
    private static final int TYPE_MEMORY = 5;//记忆力

    //五个维度值
    private int concentration = 0;
    /**
     * Scores, each read in onDraw as an index into a six-element point array: 0 is the centre and
     * 5 is the outer ring, and any other value throws there.
     */
    private int stabilization = 0;
    private int endurance = 0;
    private int reaction = 0;
    private int memory = 0;
    /**
     * Kept only so dip2px can read the screen density.
     */
    private Context context;

    public FiveRadarView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FiveRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public FiveRadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public FiveRadarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    /**
     * Note the argument order: the second argument is endurance and the third is stabilization.
     * This is the one score setter that calls invalidate(), so the chart redraws with the new
     * polygon.
     */
    public void setValue(int concentration, int dndurance, int stabilization, int reaction, int memory) {
        this.concentration = concentration;
        this.stabilization = stabilization;
        this.endurance = dndurance;
        this.reaction = reaction;
        this.memory = memory;
        invalidate();
    }

    /**
     * Stores the score only; nothing is redrawn until some later call such as setValue or
     * invalidate() triggers onDraw.
     */
    public void setConcentration(int concentration) {
        this.concentration = concentration;
    }

    public void setStabilization(int stabilization) {
        this.stabilization = stabilization;
    }

    public void setEndurance(int endurance) {
        this.endurance = endurance;
    }

    public void setReaction(int reaction) {
        this.reaction = reaction;
    }

    public void setMemory(int memory) {
        this.memory = memory;
    }

    public int getConcentration() {
        return concentration;
    }

    public int getStabilization() {
        return stabilization;
    }

    public int getEndurance() {
        return endurance;
    }

    public int getReaction() {
        return reaction;
    }

    public int getMemory() {
        return memory;
    }

    /**
     * 获取专注力对应的点的坐标
     * 第几个梯级，  从0开始，0代表五星评测 0档位，1代表五星评测 1档位，2代表五星评测 2档位，3代表五星评测 3档位，4代表五星评测 4档位，5代表五星评测 5档位，
     *
     * @param concentration 五星评测 值,代表从第几個梯級開始往外走，1代表五星评测 1档位，2代表五星评测 2档位....5代表五星评测 5档位
     */
    private Point getConcentrationPoint(int concentration) {
        // Called only from onDraw, after pointMap has been filled for the current size. Index 0 is
        // the centre and index 5 is the outer ring.
        return pointMap.get(TYPE_CONCENTRATION)[concentration];
    }

    /**
     * 获取稳定力对应的点的坐标
     */
    private Point getStabilizationPoint(int stabilization) {
        return pointMap.get(TYPE_STABILIZATION)[stabilization];
    }

    /**
     * 获取耐力对应的点的坐标
     */
    private Point getDndurancePoint(int dndurance) {
        return pointMap.get(TYPE_DNDURANCE)[dndurance];
    }

    /**
     * 获取反应力对应的点的坐标
     */
    private Point getReactionPoint(int reaction) {
        return pointMap.get(TYPE_REACTION)[reaction];
    }

    /**
     * 获取记忆力对应的点的坐标
     */
    private Point getMemoryPoint(int memory) {
        return pointMap.get(TYPE_MEMORY)[memory];
    }

    /**
     * Tested against Locale.ENGLISH in onDraw only to pick the endurance label offsets; null, the
     * default, takes the non-English branch.
     */
    private Locale curLocale;

    public void setCurLocale(Locale curLocale) {
        this.curLocale = curLocale;
    }

    private Paint pointPaint;//画点、线用的Paint
    private Paint labelPaint;//画标签用的Paint
    private Paint valuePaint;//画标签值用的Paint
    private Paint valueAreaPaint;//画星级值圈圈用的paint
    private Path linkpath;//画线用的path
    /**
     * Margin of 30dp; onDraw reserves 1.5 times it above the chart for the top label and 0.5 times
     * it below.
     */
    private int topAndBottomSpace;//上下留点边界
    /**
     * Axis type mapped to six points, ring 0 (centre) to ring 5; it is filled lazily in onDraw and
     * emptied on every size change.
     */
    private Map<Integer, Point[]> pointMap;//维度类型以及对应点的映射
    private Path valuePath;//画圈圈用的path

    /**
     * Builds every Paint and Path once, so that onDraw allocates no paints; all sizes pass through
     * dip2px, so a 4dp stroke is 8px at density 2.
     */
    private void init() {
        //关掉硬件加速
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        topAndBottomSpace = dip2px(30);
        pointPaint = new Paint();
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStrokeWidth(dip2px(4));
        linkpath = new Path();
        pointMap = new HashMap<>();


        valuePath = new Path();
        valueAreaPaint = new Paint();
        valueAreaPaint.setStrokeWidth(dip2px(4));
        valueAreaPaint.setColor(Color.parseColor("#a35dad"));
        valueAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // setAlpha comes after setColor and replaces the colour's alpha with 73 of 255, about 29%
        // opaque, so the grid lines stay visible under the value area.
        valueAreaPaint.setAlpha(73);

        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(dip2px(20));

        valuePaint = new Paint();
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setColor(Color.YELLOW);
        valuePaint.setTextSize(dip2px(20));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Emptying the map makes the next onDraw rebuild the axis points for the new width and
        // height.
        pointMap.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Example: height 600 at density 2 gives a margin of 60, temp 90, lineRadius ((int)(600 -
        // 30) - 90) / 2 = 240 and centerY 330. The outer ring then spans y 90 to 570.
        int temp=(int)(topAndBottomSpace*1.5f);
        int centerX = width / 2;
        int lineRadius = ((int) (height - topAndBottomSpace*0.5f) - temp) / 2;
        int centerY = temp + lineRadius;

        // Integer division truncates the step, so the outer ring radius 5 * step can be slightly
        // under lineRadius; for example, 243 gives a step of 48 and an outer radius of 240.
        int stepLenth = lineRadius / 5;

        /**画点**/
        canvas.drawPoint(centerX, centerY, pointPaint);

        //正上方（专注力）各梯级的y
        int topY = centerY - stepLenth;
        // The suffixes are one less than the ring number: topY is ring 1 and topY4 is ring 5, the
        // outer ring; the other axes follow the same naming.
        int topY1 = centerY - stepLenth * 2;
        int topY2 = centerY - stepLenth * 3;
        int topY3 = centerY - stepLenth * 4;
        int topY4 = centerY - stepLenth * 5;

        /**画坐标线，一共画5条坐标线**/
        Paint pp = pointPaint;
        //正上方
        canvas.drawLine(centerX, centerY, centerX, topY4, pp);

        //上方左右两条，与水平线成18度
        double sin18 = Math.sin(Math.PI / 10);
        // Math.PI / 10 is 18 degrees and Math.PI * 3 / 10 is 54 degrees. With the top axis vertical,
        // these put the five axes 72 degrees apart, forming a regular pentagon.
        double cos18 = Math.cos(Math.PI / 10);
        // For the upper side axes, cos18 gives the horizontal offset and sin18 the upward offset.
        // Left and right are mirror images, so both use the leftY values. Every coordinate is
        // truncated to int.
        int leftX = (int) (centerX - stepLenth * cos18);
        int leftX1 = (int) (centerX - stepLenth * 2 * cos18);
        int leftX2 = (int) (centerX - stepLenth * 3 * cos18);
        int leftX3 = (int) (centerX - stepLenth * 4 * cos18);
        int leftX4 = (int) (centerX - stepLenth * 5 * cos18);
        int rightX = (int) (centerX + stepLenth * cos18);
        int rightX1 = (int) (centerX + stepLenth * 2 * cos18);
        int rightX2 = (int) (centerX + stepLenth * 3 * cos18);
        int rightX3 = (int) (centerX + stepLenth * 4 * cos18);
        int rightX4 = (int) (centerX + stepLenth * 5 * cos18);
        int leftY = (int) (centerY - stepLenth * sin18);
        int leftY1 = (int) (centerY - stepLenth * 2 * sin18);
        int leftY2 = (int) (centerY - stepLenth * 3 * sin18);
        int leftY3 = (int) (centerY - stepLenth * 4 * sin18);
        int leftY4 = (int) (centerY - stepLenth * 5 * sin18);
        canvas.drawLine(centerX, centerY, leftX4, leftY4, pp);
        canvas.drawLine(centerX, centerY, rightX4, leftY4, pp);

        //下方左右两条，与水平线成54度
        double sin54 = Math.sin(Math.PI * 3 / 10);
        // The lower axes use cos54 across and sin54 downward, because screen y grows downward.
        // Both lower axes share the bottomY values.
        double cos54 = Math.cos(Math.PI * 3 / 10);
        int bottomLeftX = (int) (centerX - stepLenth * cos54);
        int bottomLeftX1 = (int) (centerX - stepLenth * 2 * cos54);
        int bottomLeftX2 = (int) (centerX - stepLenth * 3 * cos54);
        int bottomLeftX3 = (int) (centerX - stepLenth * 4 * cos54);
        int bottomLeftX4 = (int) (centerX - stepLenth * 5 * cos54);
        int bottomRightX = (int) (centerX + stepLenth * cos54);
        int bottomRightX1 = (int) (centerX + stepLenth * 2 * cos54);
        int bottomRightX2 = (int) (centerX + stepLenth * 3 * cos54);
        int bottomRightX3 = (int) (centerX + stepLenth * 4 * cos54);
        int bottomRightX4 = (int) (centerX + stepLenth * 5 * cos54);
        int bottomY = (int) (centerY + stepLenth * sin54);
        int bottomY1 = (int) (centerY + stepLenth * 2 * sin54);
        int bottomY2 = (int) (centerY + stepLenth * 3 * sin54);
        int bottomY3 = (int) (centerY + stepLenth * 4 * sin54);
        int bottomY4 = (int) (centerY + stepLenth * 5 * sin54);
        canvas.drawLine(centerX, centerY, bottomLeftX4, bottomY4, pp);
        canvas.drawLine(centerX, centerY, bottomRightX4, bottomY4, pp);

        //最外层五边形：顶点、左上、左下、右下、右上
        linkpath.moveTo(centerX, topY4);
        linkpath.lineTo(leftX4, leftY4);
        linkpath.lineTo(bottomLeftX4, bottomY4);
        linkpath.lineTo(bottomRightX4, bottomY4);
        linkpath.lineTo(rightX4, leftY4);
        linkpath.close();
        canvas.drawPath(linkpath, pp);

        // linkpath is a field that is reused for every ring. Without reset, each drawPath would
        // also repaint every earlier ring stacked into the same path.
        linkpath.reset();
        linkpath.moveTo(centerX, topY3);
        linkpath.lineTo(leftX3, leftY3);
        linkpath.lineTo(bottomLeftX3, bottomY3);
        linkpath.lineTo(bottomRightX3, bottomY3);
        linkpath.lineTo(rightX3, leftY3);
        linkpath.close();
        canvas.drawPath(linkpath, pp);

        linkpath.reset();
        linkpath.moveTo(centerX, topY2);
        linkpath.lineTo(leftX2, leftY2);
        linkpath.lineTo(bottomLeftX2, bottomY2);
        linkpath.lineTo(bottomRightX2, bottomY2);
        linkpath.lineTo(rightX2, leftY2);
        linkpath.close();
        canvas.drawPath(linkpath, pp);

        linkpath.reset();
        linkpath.moveTo(centerX, topY1);
        linkpath.lineTo(leftX1, leftY1);
        linkpath.lineTo(bottomLeftX1, bottomY1);
        linkpath.lineTo(bottomRightX1, bottomY1);
        linkpath.lineTo(rightX1, leftY1);
        linkpath.close();
        canvas.drawPath(linkpath, pp);

        linkpath.reset();
        linkpath.moveTo(centerX, topY);
        linkpath.lineTo(leftX, leftY);
        linkpath.lineTo(bottomLeftX, bottomY);
        linkpath.lineTo(bottomRightX, bottomY);
        linkpath.lineTo(rightX, leftY);
        linkpath.close();
        canvas.drawPath(linkpath, pp);

        // Points are built at the first draw after each size change (onSizeChanged empties the map)
        // and kept until the next one.
        if (pointMap.size() == 0) {
            // Index i holds ring i on this axis, so a score of 0 puts the polygon vertex at the
            // centre and 5 puts it on the outer pentagon.
            Point[] concentration = new Point[6];
            concentration[0] = new Point(centerX, centerY);
            concentration[1] = new Point(centerX, topY);
            concentration[2] = new Point(centerX, topY1);
            concentration[3] = new Point(centerX, topY2);
            concentration[4] = new Point(centerX, topY3);
            concentration[5] = new Point(centerX, topY4);
            pointMap.put(TYPE_CONCENTRATION, concentration);

            Point[] endurance = new Point[6];
            endurance[0] = new Point(centerX, centerY);
            endurance[1] = new Point(leftX, leftY);
            endurance[2] = new Point(leftX1, leftY1);
            endurance[3] = new Point(leftX2, leftY2);
            endurance[4] = new Point(leftX3, leftY3);
            endurance[5] = new Point(leftX4, leftY4);

            Point[] stabilization = new Point[6];
            stabilization[0] = new Point(centerX, centerY);
            stabilization[1] = new Point(rightX, leftY);
            stabilization[2] = new Point(rightX1, leftY1);
            stabilization[3] = new Point(rightX2, leftY2);
            stabilization[4] = new Point(rightX3, leftY3);
            stabilization[5] = new Point(rightX4, leftY4);

            // Endurance sits on the upper-left axis and stabilization on the upper-right; reaction
            // is lower-left and memory is lower-right.
            pointMap.put(TYPE_DNDURANCE, endurance);
            pointMap.put(TYPE_STABILIZATION, stabilization);

            Point[] reaction = new Point[6];
            reaction[0] = new Point(centerX, centerY);
            reaction[1] = new Point(bottomLeftX, bottomY);
            reaction[2] = new Point(bottomLeftX1, bottomY1);
            reaction[3] = new Point(bottomLeftX2, bottomY2);
            reaction[4] = new Point(bottomLeftX3, bottomY3);
            reaction[5] = new Point(bottomLeftX4, bottomY4);

            Point[] memory = new Point[6];
            memory[0] = new Point(centerX, centerY);
            memory[1] = new Point(bottomRightX, bottomY);
            memory[2] = new Point(bottomRightX1, bottomY1);
            memory[3] = new Point(bottomRightX2, bottomY2);
            memory[4] = new Point(bottomRightX3, bottomY3);
            memory[5] = new Point(bottomRightX4, bottomY4);

            pointMap.put(TYPE_REACTION, reaction);
            pointMap.put(TYPE_MEMORY, memory);
        }

        /*** 画圈圈**/

        Point concentrationPoint = getConcentrationPoint(concentration);//专注力对应点
        Point dndurancePoint = getDndurancePoint(endurance);//耐力对应点
        Point stabilizationPoint = getStabilizationPoint(stabilization);//稳定力对应点
        Point reactionPoint = getReactionPoint(reaction);//反应力对应点
        Point memoryPoint = getMemoryPoint(memory);//记忆力对应点
        // The vertices follow the pentagon around: top, upper-left, lower-left, lower-right,
        // upper-right. This keeps the polygon from crossing itself. With scores 5,3,4,2,1 the
        // vertices are ring 5 top, ring 3 upper-left, ring 2 lower-left, ring 1 lower-right and
        // ring 4 upper-right.
        valuePath.reset();
        valuePath.moveTo(concentrationPoint.getX(), concentrationPoint.getY());
        valuePath.lineTo(dndurancePoint.getX(), dndurancePoint.getY());
        valuePath.lineTo(reactionPoint.getX(), reactionPoint.getY());
        valuePath.lineTo(memoryPoint.getX(), memoryPoint.getY());
        valuePath.lineTo(stabilizationPoint.getX(), stabilizationPoint.getY());
        valuePath.close();
        // FILL_AND_STROKE both fills the area and outlines it with the 4dp stroke, so even
        // all-zero scores leave a small dot at the centre.
        canvas.drawPath(valuePath, valueAreaPaint);


        /*******标签以及对应的值***********************/
        Rect targetRect = new Rect();
        //专注力
        labelPaint.getTextBounds(concentrationText, 0, concentrationText.length(), targetRect);//文字宽度

        // The sizes come from the measured text bounds, in pixels, at the 20dp text size. They are
        // used to place the label and its value relative to the vertex.
        int labelHeight = targetRect.bottom - targetRect.top;//文字高度
        int labelWidth = targetRect.right - targetRect.left;
        // The label is centred on the top vertex, with its baseline half a text height above it.
        // The value starts at 0.7 label widths right of centre, so with a width of 40 the label
        // ends at +20 and the value starts at +28.
        float startX = centerX - labelWidth / 2.0f;
        float startY = topY4 - labelHeight / 2.0f;
        canvas.drawText(concentrationText, startX, startY, labelPaint);
        startX = centerX + labelWidth * 0.7f;
        canvas.drawText("" + concentration, startX, startY, valuePaint);
        labelPaint.getTextBounds(enduranceText, 0, enduranceText.length(), targetRect);
        // The endurance label is measured separately because its offsets depend on both its own
        // width and the locale.
        int tempLabelHeight = targetRect.bottom - targetRect.top;//实时文字高度
        int tempLabelWidth = targetRect.right - targetRect.left;
        //耐力
        if(curLocale== Locale.ENGLISH){
            canvas.drawText(enduranceText, leftX4 - tempLabelWidth * 1.0f, leftY4, labelPaint);
            canvas.drawText("" + endurance, leftX4 - tempLabelWidth * 0.7f, leftY4 + tempLabelHeight * 1.2f, valuePaint);
        }else{
            canvas.drawText(enduranceText, leftX4 - tempLabelWidth * 1.4f, leftY4, labelPaint);
            canvas.drawText("" + endurance, leftX4 - tempLabelWidth * 1.0f, leftY4 + tempLabelHeight * 1.2f, valuePaint);

        }

        //稳定力
        labelPaint.getTextBounds(stabilizationText, 0, stabilizationText.length(), targetRect);//文字宽度
        labelHeight = targetRect.bottom - targetRect.top;//文字高度
        labelWidth = targetRect.right - targetRect.left;
        // The label starts at the outer upper-right vertex. The value goes 1.2 text heights lower
        // and is indented by half the label width.
        canvas.drawText(stabilizationText, rightX4, leftY4, labelPaint);
        startX = rightX4 + labelWidth * 0.5f;
        canvas.drawText("" + stabilization, startX, leftY4 + labelHeight * 1.2f, valuePaint);

        //反应力
        labelPaint.getTextBounds(reactionText, 0, reactionText.length(), targetRect);//文字宽度
        labelHeight = targetRect.bottom - targetRect.top;//文字高度
        labelWidth = targetRect.right - targetRect.left;
        // The label ends 0.4 widths left of the lower-left vertex, with its baseline one text
        // height below the vertex. The value starts 0.2 widths left of the vertex, just after the
        // label.
        startX = bottomLeftX4 - labelWidth * 1.4f;
        startY = bottomY4 + labelHeight;
        canvas.drawText(reactionText, startX, startY, labelPaint);
        startX = bottomLeftX4 - labelWidth * 0.2f;
        canvas.drawText("" + reaction, startX, startY, valuePaint);


        //记忆力
        labelPaint.getTextBounds(memoryText, 0, memoryText.length(), targetRect);//文字宽度
        labelHeight = targetRect.bottom - targetRect.top;//文字高度
        labelWidth = targetRect.right - targetRect.left;
        // The label starts 0.4 widths right of the lower-right vertex and ends at 1.4 widths. The
        // value starts at 1.5 widths, leaving a gap of 0.1 widths.
        startX = bottomRightX4 + labelWidth * 0.4f;
        startY = bottomY4 + labelHeight;
        canvas.drawText(memoryText, startX, startY, labelPaint);
        startX = bottomRightX4 + labelWidth * 1.5f;
        canvas.drawText("" + memory, startX, startY, valuePaint);
    }

    /**
     * Default label texts, which the setters below replace. Each text is measured with length() in
     * onDraw, so it must be non-null. A change appears on the next draw, because the setters do
     * not invalidate.
     */
    String concentrationText =  "集中";
    String enduranceText = "耐力";
    String stabilizationText = "稳定";
    String memoryText = "记忆";
    String reactionText = "反应";

    public void setConcentrationText(String concentrationText) {
        this.concentrationText = concentrationText;
    }

    public void setEnduranceText(String enduranceText) {
        this.enduranceText = enduranceText;
    }

    public void setStabilizationText(String stabilizationText) {
        this.stabilizationText = stabilizationText;
    }

    public void setMemoryText(String memoryText) {
        this.memoryText = memoryText;
    }

    public void setReactionText(String reactionText) {
        this.reactionText = reactionText;
    }

    /**
     * 点的坐标
     */
    private static class Point {
        int x;
        int y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 30dp at density 2.625 is 78.75,
     * plus 0.5 is 79.25, giving 79.
     */
    private int dip2px(int dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5);
    }
}
