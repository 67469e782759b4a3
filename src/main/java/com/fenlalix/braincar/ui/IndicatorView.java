/*
 * Draws a row of circleCount circles along the vertical middle of the view, filling the one at
 * selectedIndex and outlining the rest in white. setSelected moves the filled circle and triggers
 * a redraw.
 */
package com.fenlalix.braincar.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 指示器view
 */

public class IndicatorView extends View {
    private Paint borderPaint;
    private Paint areaPaint;//圆圈内部填充
    /**
     * Fixed at 6; no setter is shown, so setSelected accepts indexes up to 5.
     */
    private int circleCount = 6;//画几个
    private int selectedIndex = 0;//选中哪个
    private int circleColor=Color.WHITE;
    public IndicatorView(Context context) {
        super(context);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // The radius is 67% of half the height, so a height of 60 gives (int)(30 * 0.67) = 20.
        int radius = (int) ((getHeight() / 2)*0.67f);//半径
        int width = getWidth();

        // Width left over after all the diameters, split into one gap per circle. With a width of
        // 360, radius 20 and 6 circles, span is 20 and the centres fall at 30, 70 and so on up to
        // 230, leaving half a gap at each end. A view too narrow for the circles makes span
        // negative, and the circles then overlap.
        int span = (width - radius * 2 * circleCount) / circleCount;//间隔
        int centerX=0;
        //在垂直居中的水平线上画一排圈圈
        for (int i = 0; i < circleCount; i++) {
            if (i == 0) {
                centerX = span / 2 + radius;
            } else {
                centerX = centerX + radius * 2 + span;
            }
            if (i == selectedIndex) {
                canvas.drawCircle(centerX, height / 2, radius, areaPaint);
            } else {
                canvas.drawCircle(centerX, height / 2, radius, borderPaint);
            }
        }
    }

    /**
     * An index of circleCount or more is ignored. A negative index is stored, and then no circle
     * matches, so none is filled.
     */
    public void setSelected(int index){
        if (index<circleCount) {
            selectedIndex = index;
            invalidate();
        }
    }
    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(circleColor);

        areaPaint = new Paint();
        areaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        areaPaint.setColor(circleColor);
    }
}
