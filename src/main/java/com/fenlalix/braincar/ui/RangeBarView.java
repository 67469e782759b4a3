package com.fenlalix.braincar.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar with a grey track and a white vertical thumb placed by progress between min and
 * max.
 */
public class RangeBarView extends View {

    private Paint paint;
    private int min = 1;
    private int max = 1;
    private int progress = 1;
    private Paint paint2;

    public RangeBarView(Context context) {
        super(context);
        init();
    }

    public RangeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RangeBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RangeBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setColor(Color.parseColor("#c9caca"));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        paint2 = new Paint();
        paint2.setColor(Color.WHITE);
        paint2.setStyle(Paint.Style.FILL_AND_STROKE);
        paint2.setStrokeWidth(14);
    }

    /**
     * Does not invalidate. The new range shows on the next redraw, such as after setProgress.
     */
    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Divides before multiplying. Height 100 gives a track at 40..60, and height 52 gives
        // 20..30.
        int w = height / 5 * 2;
        // Grey track across the middle fifth, white thumb at the current progress
        canvas.drawRect(0, w, width, height / 5 * 3, paint);
        // The thumb is a tenth of the height wide. paint2's 14 px stroke widens it by 7 px on each
        // side.
        int w1 = height / 10;
        if (progress == min) {
            canvas.drawRect(0, 0, w1, height, paint2);
        } else if (progress == max) {
            canvas.drawRect(width - w1, 0, width, height, paint2);
        } else {
            // Reached only when progress is neither min nor max. Here max must differ from min, or
            // the division throws ArithmeticException. With width 600, min 1 and max 5 each step
            // is 150 px, so progress 3 centres the thumb at 300.
            int w2 = width / (max - min);
            int v = w2 * (progress - min);
            canvas.drawRect(v - w1 / 2, 0, v + w1 / 2, height, paint2);
        }
    }
}
