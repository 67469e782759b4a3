/*
 * Draws a horizontal bar: a grey track with a white, full-height thumb placed by progress within
 * min..max. setProgress redraws at once, while setMin and setMax only store their values and take
 * effect on the next redraw. Bounds set before progress are therefore used by the invalidate that
 * setProgress triggers.
 */
package com.fenlalix.braincar.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RangeBarView extends View {

    private Paint trackPaint;
    /**
     * All three start at 1, so a fresh view takes the progress == min branch and draws the thumb
     * at the left edge.
     */
    private int min = 1;
    private int max = 1;
    private int progress = 1;
    private Paint thumbPaint;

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
        trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor("#c9caca"));
        trackPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        thumbPaint = new Paint();
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        thumbPaint.setStrokeWidth(14);
    }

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
        // Division runs before the multiply; height 100 gives a track from 40 to 60.
        int trackTop = height / 5 * 2;
        // Grey track across the middle fifth, white thumb at the current progress
        canvas.drawRect(0, trackTop, width, height / 5 * 3, trackPaint);
        // The thumb is a tenth of the height wide. thumbPaint's 14 px stroke widens it by 7 px on each
        // side.
        int thumbWidth = height / 10;
        // At the end values the thumb is pinned fully inside the view instead of being centred on
        // the edge.
        if (progress == min) {
            canvas.drawRect(0, 0, thumbWidth, height, thumbPaint);
        } else if (progress == max) {
            canvas.drawRect(width - thumbWidth, 0, width, height, thumbPaint);
        } else {
            // Integer step per unit of progress: width 1000, min 0, max 3 and progress 1 give step
            // 333 and a thumb centred at x 333. This divides by max - min, so equal bounds with a
            // different progress throw ArithmeticException.
            int stepWidth = width / (max - min);
            int thumbX = stepWidth * (progress - min);
            canvas.drawRect(thumbX - thumbWidth / 2, 0, thumbX + thumbWidth / 2, height, thumbPaint);
        }
    }
}
