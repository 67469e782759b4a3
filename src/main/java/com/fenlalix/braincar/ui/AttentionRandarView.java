/*
 * Draws a three-axis radar chart inside an equilateral triangle sized to the view's shorter side.
 * setValue caps each reading at 5 and triggers a redraw. onDraw builds the grid from the three
 * vertices, the centre and four inner rings. It then plots the average on the upward spoke, the
 * maximum on the lower-right spoke and the time on the lower-left spoke, each as a level from the
 * centre (0) to a vertex (5). The shape drawn for the values depends on how many of the three are
 * zero, counted while the path is built.
 */
package com.fenlalix.braincar.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fenlalix.braincar.utils.UnitConversionUtils;

/**
 * 注意力雷达图
 */
public class AttentionRandarView extends View {
    private Paint bgPaint;
    private Paint fontPaint;
    private Paint valuePaint;
    private int fontMarginBottom;

    /**
     * Plotted levels; the setters cap only values above 5 (7 becomes 5), and attentionTime stays 0
     * until the three-argument setter is used.
     */
    private int attentionAvg = 0;
    private int attentionMax = 0;
    private int attentionTime = 0;

    public AttentionRandarView(Context context) {
        super(context);
        init();
    }

    public AttentionRandarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AttentionRandarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AttentionRandarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 设置值
     *
     * @param attentionAvg  平均值
     * @param attentionMax  最大值
     * @param attentionTime 最大值出现的时间
     */
    public void setValue(int attentionAvg, int attentionMax, int attentionTime) {
        this.attentionAvg = attentionAvg > 5 ? 5 : attentionAvg;
        this.attentionMax = attentionMax > 5 ? 5 : attentionMax;
        this.attentionTime = attentionTime > 5 ? 5 : attentionTime;
        // invalidate schedules onDraw so the new levels appear.
        invalidate();
    }

    /**
     * 设置值
     *
     * @param attentionAvg 平均值
     * @param attentionMax 最大值
     */
    public void setValue(int attentionAvg, int attentionMax) {
        // attentionTime is left unchanged, so the lower-left spoke keeps its earlier level.
        this.attentionAvg = attentionAvg > 5 ? 5 : attentionAvg;
        this.attentionMax = attentionMax > 5 ? 5 : attentionMax;
        invalidate();
    }


    /**
     * Every constructor calls this, so the paints exist before any onDraw and are reused on each
     * frame.
     */
    private void init() {
        bgPaint = new Paint();
        bgPaint.setColor(Color.BLUE);
        bgPaint.setStrokeWidth(6);
        bgPaint.setStyle(Paint.Style.STROKE);


        valuePaint = new Paint();
        // ARGB colour with alpha 0x88, so the filled value area is translucent red over the blue
        // grid.
        valuePaint.setColor(Color.parseColor("#88ff0000"));
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        valuePaint.setStrokeWidth(3);

        fontPaint = new Paint();
        fontPaint.setColor(Color.RED);
        fontPaint.setStrokeWidth(1);
        fontPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fontPaint.setTextSize(72);

        // Spacing used to offset labels from their points and, halved, as the centre dot radius;
        // its pixel value comes from dip2px.
        fontMarginBottom = UnitConversionUtils.dip2px(getContext(), 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // The triangle's side is the shorter view dimension; a 400x300 view gives size 300.
        int size = height > width ? width : height;
        int triangleTop = 0;
        // Equilateral height is the side times sin 60°; for size 300 this is (int)259.8 = 259, so
        // the triangle always fits the view height.
        int triangleBottom = (int) (size * Math.sin(Math.PI / 3));
        // The reset is needed because the two-zero case below switches bgPaint to red; without it
        // the grid would stay red on the next redraw.
        bgPaint.setColor(Color.BLUE);
        int triangleLeft = 0;
        int triangleRight = 0;
        int triangleMiddle = 0;
        // When width is the limit the triangle spans the full width; otherwise it is centred, so
        // width 400 and size 300 give left 50, middle 200 and right 350.
        if (size == width) {
            triangleLeft = 0;
            triangleRight = size;
            triangleMiddle = size / 2;
        } else {
            triangleLeft = width / 2 - size / 2;
            triangleMiddle = width / 2;
            triangleRight = triangleMiddle + size / 2;
        }
        Path path = new Path();
        path.moveTo(triangleMiddle, triangleTop);
        path.lineTo(triangleLeft, triangleBottom);
        path.lineTo(triangleRight, triangleBottom);
        path.close();
        canvas.drawPath(path, bgPaint);

        // 三角形中心点的纵坐标
        int triangleHeight = (int) (size / 2 / Math.sin(Math.PI / 3));

        // Spokes from each vertex to the centre, which lies the circumradius (side/2)/sin 60°
        // below the top vertex: 150/0.866 → 173 for size 300.
        canvas.drawLine(triangleMiddle, triangleTop, triangleMiddle, triangleHeight, bgPaint);
        canvas.drawLine(triangleLeft, triangleBottom, triangleMiddle, triangleHeight, bgPaint);
        canvas.drawLine(triangleRight, triangleBottom, triangleMiddle, triangleHeight, bgPaint);

        // The ring spacing along a spoke is truncated to an int: 173/5 = 34, so a fifth ring would
        // fall 3px short of the vertex, which is why level 5 uses the vertex coordinates directly.
        int step = (triangleHeight + 0) / 5;

        // Points one to four steps above the centre on the upward spoke.
        int triangleHeight1 = triangleHeight - step;
        int triangleHeight2 = triangleHeight - step * 2;
        int triangleHeight3 = triangleHeight - step * 3;
        int triangleHeight4 = triangleHeight - step * 4;
        // Points at the same levels on the lower-left spoke, which runs 30° below horizontal, so k
        // steps from the centre move k·step·sin 60° sideways and k·step·sin 30° down.
        int triangleLeft1Left = triangleMiddle - (int) (step * Math.sin(Math.PI / 3));
        int triangleLeft2Left = triangleMiddle - (int) (step * 2 * Math.sin(Math.PI / 3));
        int triangleMiddle3Left = triangleMiddle - (int) (step * 3 * Math.sin(Math.PI / 3));
        int triangleLeft4Left = triangleMiddle - (int) (step * 4 * Math.sin(Math.PI / 3));

        // The downward part, shared with the lower-right points; each value is truncated to an
        // int.
        int triangleHeight1Middle = triangleHeight + (int) (step * Math.sin(Math.PI / 6));
        int triangleHeight2Middle = triangleHeight + (int) (step * 2 * Math.sin(Math.PI / 6));
        int triangleHeight3Middle = triangleHeight + (int) (step * 3 * Math.sin(Math.PI / 6));
        int triangleHeight4Middle = triangleHeight + (int) (step * 4 * Math.sin(Math.PI / 6));

        // Left edges of the four inner rings, joining the upward-spoke point to the lower-left
        // point of the same level.
        canvas.drawLine(triangleMiddle, triangleHeight1, triangleLeft1Left, triangleHeight1Middle, bgPaint);
        canvas.drawLine(triangleMiddle, triangleHeight2, triangleLeft2Left, triangleHeight2Middle, bgPaint);
        canvas.drawLine(triangleMiddle, triangleHeight3, triangleMiddle3Left, triangleHeight3Middle, bgPaint);
        canvas.drawLine(triangleMiddle, triangleHeight4, triangleLeft4Left, triangleHeight4Middle, bgPaint);


        // 第1层，右侧连线
        int triangleLeft1Right = triangleMiddle + (int) (step * Math.sin(Math.PI / 3));
        canvas.drawLine(triangleMiddle, triangleHeight1, triangleLeft1Right, triangleHeight1Middle, bgPaint);
        // 第2层，右侧连线
        int triangleLeft2Right = triangleMiddle + (int) (step * 2 * Math.sin(Math.PI / 3));
        canvas.drawLine(triangleMiddle, triangleHeight2, triangleLeft2Right, triangleHeight2Middle, bgPaint);

        // 第3层，右侧连线
        int triangleMiddle3Right = triangleMiddle + (int) (step * 3 * Math.sin(Math.PI / 3));
        canvas.drawLine(triangleMiddle, triangleHeight3, triangleMiddle3Right, triangleHeight3Middle, bgPaint);

        // 第4层，右侧连线
        int triangleLeft4Right = triangleMiddle + (int) (step * 4 * Math.sin(Math.PI / 3));
        canvas.drawLine(triangleMiddle, triangleHeight4, triangleLeft4Right, triangleHeight4Middle, bgPaint);


        // 4个点连接线
        // 第一个点
        canvas.drawLine(triangleLeft1Left, triangleHeight1Middle, triangleLeft1Right, triangleHeight1Middle, bgPaint);
        //第二个点
        canvas.drawLine(triangleLeft2Left, triangleHeight2Middle, triangleLeft2Right, triangleHeight2Middle, bgPaint);
        //第三个点
        canvas.drawLine(triangleMiddle3Left, triangleHeight3Middle, triangleMiddle3Right, triangleHeight3Middle, bgPaint);
        //第四个点
        canvas.drawLine(triangleLeft4Left, triangleHeight4Middle, triangleLeft4Right, triangleHeight4Middle, bgPaint);
        // 画数值区域，index 记录值为 0 的项数
        int index = 0;
        // The path runs from the average point to the maximum point to the time point, and each
        // switch labels its value beside its point.
        Path valuePath = new Path();
        // Only levels 0 to 5 have cases; a zero starts the path at the centre and puts its label
        // one step above it.
        switch (attentionAvg) {
            case 0:
                valuePath.moveTo(triangleMiddle, triangleHeight);
                canvas.drawText("0", triangleMiddle, triangleHeight1, fontPaint);
                index++;
                break;
            case 1:
                valuePath.moveTo(triangleMiddle, triangleHeight1);
                canvas.drawText("1", triangleMiddle, triangleHeight1 - fontMarginBottom, fontPaint);
                break;
            case 2:
                valuePath.moveTo(triangleMiddle, triangleHeight2);
                canvas.drawText("2", triangleMiddle, triangleHeight2 - fontMarginBottom, fontPaint);
                break;
            case 3:
                valuePath.moveTo(triangleMiddle, triangleHeight3);
                canvas.drawText("3", triangleMiddle, triangleHeight3 - fontMarginBottom, fontPaint);
                break;
            case 4:
                valuePath.moveTo(triangleMiddle, triangleHeight4);
                canvas.drawText("4", triangleMiddle + fontMarginBottom * 2, triangleHeight4 + fontMarginBottom, fontPaint);
                break;
            case 5:
                // Level 5 uses the true vertex rather than 5·step, which truncation can leave
                // short.
                valuePath.moveTo(triangleMiddle, triangleTop);
                canvas.drawText("5", triangleMiddle + fontMarginBottom * 2, triangleTop + fontMarginBottom * 4, fontPaint);
                break;

        }
        // The maximum lies on the lower-right spoke, labelled one margin to the right of its
        // point.
        switch (attentionMax) {
            case 0:
                valuePath.lineTo(triangleMiddle, triangleHeight);
                canvas.drawText("0", triangleLeft1Right + fontMarginBottom, triangleHeight1Middle, fontPaint);
                index++;
                break;
            case 1:
                valuePath.lineTo(triangleLeft1Right, triangleHeight1Middle);
                canvas.drawText("1", triangleLeft1Right + fontMarginBottom, triangleHeight1Middle, fontPaint);
                break;
            case 2:
                valuePath.lineTo(triangleLeft2Right, triangleHeight2Middle);
                canvas.drawText("2", triangleLeft2Right + fontMarginBottom, triangleHeight2Middle, fontPaint);
                break;
            case 3:
                valuePath.lineTo(triangleMiddle3Right, triangleHeight3Middle);
                canvas.drawText("3", triangleMiddle3Right + fontMarginBottom, triangleHeight3Middle, fontPaint);
                break;
            case 4:
                valuePath.lineTo(triangleLeft4Right, triangleHeight4Middle);
                canvas.drawText("4", triangleLeft4Right + fontMarginBottom, triangleHeight4Middle, fontPaint);
                break;
            case 5:
                valuePath.lineTo(triangleRight, triangleBottom);
                canvas.drawText("5", triangleRight - fontMarginBottom * 3, triangleBottom - fontMarginBottom * 2, fontPaint);
                break;
        }
        // The time lies on the lower-left spoke, labelled two margins to the left of its point.
        switch (attentionTime) {
            case 0:
                valuePath.lineTo(triangleMiddle, triangleHeight);
                canvas.drawText("0", triangleLeft1Left - fontMarginBottom * 2, triangleHeight1Middle, fontPaint);
                index++;
                break;
            case 1:
                valuePath.lineTo(triangleLeft1Left, triangleHeight1Middle);
                canvas.drawText("1", triangleLeft1Left - fontMarginBottom * 2, triangleHeight1Middle, fontPaint);
                break;
            case 2:
                valuePath.lineTo(triangleLeft2Left, triangleHeight2Middle);
                canvas.drawText("2", triangleLeft2Left - fontMarginBottom * 2, triangleHeight2Middle, fontPaint);
                break;
            case 3:
                valuePath.lineTo(triangleMiddle3Left, triangleHeight3Middle);
                canvas.drawText("3", triangleMiddle3Left - fontMarginBottom * 2, triangleHeight3Middle, fontPaint);
                break;
            case 4:
                valuePath.lineTo(triangleLeft4Left, triangleHeight4Middle);
                canvas.drawText("4", triangleLeft4Left - fontMarginBottom * 2, triangleHeight4Middle, fontPaint);
                break;
            case 5:
                valuePath.lineTo(triangleLeft, triangleBottom);
                canvas.drawText("5", triangleLeft, triangleBottom - fontMarginBottom * 2, fontPaint);
                break;
        }
        // With all three at zero the path is a single point, so a small dot marks the centre
        // instead.
        if (index == 3) {
            canvas.drawCircle(triangleMiddle, triangleHeight, fontMarginBottom * 0.5f, valuePaint);
        } else if (index == 2) {
            bgPaint.setColor(Color.RED);
            canvas.drawPath(valuePath, bgPaint);
        } else {
            valuePath.close();
            canvas.drawPath(valuePath, valuePaint);
        }
    }
}
