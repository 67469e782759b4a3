/*
 * Draws a road-like scene (a filled lane, white edge lines and a dashed centre line) and scrolls
 * the dashes to show motion. moveDirection picks the current Direction, zeroes the shared startOff
 * and starts at most one of two looping animators. Each animator tick writes startOff and
 * invalidates, and onDraw rebuilds every path from the view's size and startOff. The straight,
 * back and forward-stop states share a trapezoid lane, while the left and right states draw a
 * curved lane, one the mirror of the other. onDetachedFromWindow stops both animators.
 */
package com.fenlalix.braincar.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class PathView extends View {

    private Paint paint;
    private PathMeasure measure;
    /**
     * Gap in pixels between two centre-line dashes; with lineHeight it sets the 250 px pattern
     * period that both animators sweep over.
     */
    private int lineInterval = 100;
    /**
     * Length in pixels of each centre-line dash.
     */
    private int lineHeight = 150;
    private Path middleBackgroundPath, leftWhiteLine, rightWhiteLine, yelloLine, leftBackgroundPath, dst, rightBackgroundPath;
    /**
     * Shift of the dash pattern along the centre line, written by the animators: 0 to 250 for
     * forward, left and right, 0 to -250 for back, and 0 in the stop states.
     */
    private int startOff;
    /**
     * Until moveDirection is called, the straight lane is drawn with its dashes at rest.
     */
    private Direction direction = Direction.FORWARD_STOP;
    private ValueAnimator forwardAnimator, backAnimator;
    /**
     * Animation period in milliseconds; each period moves the dashes by exactly one dash plus one
     * gap.
     */
    private int time = 500;

    public PathView(Context context) {
        super(context);
        init();
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    public PathView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        paint = new Paint();
        measure = new PathMeasure();
        middleBackgroundPath = new Path();
        leftWhiteLine = new Path();
        rightWhiteLine = new Path();
        yelloLine = new Path();
        leftBackgroundPath = new Path();
        dst = new Path();
        rightBackgroundPath = new Path();
        // The range equals one dash-plus-gap period, so jumping from 250 back to 0 at each repeat
        // leaves the pattern looking continuous.
        forwardAnimator = ValueAnimator.ofInt(0, lineInterval + lineHeight);
        forwardAnimator.setDuration(time);
        forwardAnimator.setInterpolator(new LinearInterpolator());
        forwardAnimator.setRepeatCount(ValueAnimator.INFINITE);
        forwardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values, so the cast unboxes; invalidate schedules onDraw
                // with the new offset.
                startOff = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Same period but negative offsets, so the dashes shift toward the start of the centre
        // line at the top of the view.
        backAnimator = ValueAnimator.ofInt(0, -(lineInterval + lineHeight));
        backAnimator.setDuration(time);
        backAnimator.setInterpolator(new LinearInterpolator());
        backAnimator.setRepeatCount(ValueAnimator.INFINITE);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startOff = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Every path is cleared first because each frame appends to them; dst in particular
        // gathers every getSegment result until this reset, so each drawPath below repaints all
        // dashes cut so far in this frame.
        middleBackgroundPath.reset();
        dst.reset();
        leftWhiteLine.reset();
        rightWhiteLine.reset();
        yelloLine.reset();
        leftBackgroundPath.reset();
        rightBackgroundPath.reset();

        // FORWARD_STOP shares the straight geometry, with startOff left at 0.
        if (direction == Direction.FORWARD || direction == Direction.BACK || direction == Direction.FORWARD_STOP) {
            paint.setColor(Color.parseColor("#e8e86b"));
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(10f);
            // Trapezoid from the middle third of the top edge to all but the outer tenths of the
            // bottom; with int division, width 1080 gives top x 360..720 and bottom x 108..972.
            middleBackgroundPath.moveTo(width / 3, 0);
            middleBackgroundPath.lineTo(width - width / 3, 0);
            middleBackgroundPath.lineTo(width - width / 10, height);
            middleBackgroundPath.lineTo(width / 10, height);
            middleBackgroundPath.close();
            canvas.drawPath(middleBackgroundPath, paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            // Edge lines sit 20 px inside each slanted side of the trapezoid.
            leftWhiteLine.moveTo(width / 3 + 20, 0);
            leftWhiteLine.lineTo(width / 10 + 20, height);
            rightWhiteLine.moveTo(width - width / 3 - 20, 0);
            rightWhiteLine.lineTo(width - width / 10 - 20, height);
            canvas.drawPath(leftWhiteLine, paint);
            canvas.drawPath(rightWhiteLine, paint);

            paint.setStrokeWidth(20f);
            paint.setColor(Color.WHITE);

            // The centre line runs straight down the middle, so its measured length equals height.
            yelloLine.moveTo(width / 2, 0);
            yelloLine.lineTo(width / 2, height);

            // Dashed centre line, shifted along the path by the animated startOff
            measure.setPath(yelloLine, false);
            float length = measure.getLength();
            // Number of whole dash-plus-gap periods that fit; height 1000 gives count 4.
            int count = (int) length / (lineHeight + lineInterval);

            // Tail of the dash that scrolled in from above: the dash before the first ends at
            // startOff - lineInterval, so it shows only once that is positive. startOff 200 draws
            // 0..100. BACK skips this because its startOff is never positive.
            if (direction != Direction.BACK && startOff > lineInterval) {
                measure.getSegment(0, startOff - lineInterval, dst, true);
                canvas.drawPath(dst, paint);
            }

            for (int i = 0; i < count; i++) {
                // Dash i covers startOff + 250i to that plus 150; with startOff 200 and length
                // 1000 these are 200..350, 450..600, 700..850 and 950..1100, the last pinned to
                // 1000 by getSegment.
                measure.getSegment(startOff + lineHeight * i + lineInterval * i, startOff + lineHeight * (i + 1) + lineInterval * i, dst, true);
                canvas.drawPath(dst, paint);
            }

            if (direction != Direction.BACK) {
                // The dash that begins after the last whole period; getSegment cuts it at length
                // and draws nothing when it already begins past length.
                measure.getSegment(startOff + lineHeight * count + count * lineInterval, startOff + lineHeight * (count + 1) + count * lineInterval, dst, true);
                canvas.drawPath(dst, paint);
            } else {
                // Moving backwards the offset is negative, so the tail end has to be filled in
                float rest = length - (startOff + lineHeight * count + count * lineInterval);
                // For length 1000 and count 4: startOff -100 gives rest 100, a dash clipped to
                // 900..1000; startOff -200 gives rest 200, taking the next branch and drawing the
                // full dash 800..950.
                if (rest <= lineHeight) {
                    measure.getSegment(startOff + lineHeight * count + count * lineInterval, length, dst, true);
                    canvas.drawPath(dst, paint);
                } else if (rest > lineHeight && rest <= lineHeight + lineInterval) {
                    measure.getSegment(startOff + lineHeight * count + count * lineInterval, startOff + lineHeight * (count + 1) + count * lineInterval, dst, true);
                    canvas.drawPath(dst, paint);
                } else if (rest > lineHeight + lineInterval) {
                    measure.getSegment(startOff + lineHeight * count + count * lineInterval, startOff + lineHeight * (count + 1) + count * lineInterval, dst, true);
                    canvas.drawPath(dst, paint);
                    rest -= lineHeight + lineInterval;
                    measure.getSegment(length - rest, length, dst, true);
                    canvas.drawPath(dst, paint);
                }
            }
        } else if (direction == Direction.LEFT || direction == Direction.LEFT_STOP) {
            paint.setColor(Color.parseColor("#e8e86b"));
            paint.setStyle(Paint.Style.FILL);
            int sixthWidth = width / 6;
            // Curve control offsets and insets are in dp so the bend scales with screen density,
            // while the endpoints follow the view's width and height.
            int edgeInset = dp2px(10);
            // Outline: from (w/6, 0) curving down to the bottom-left corner, along the bottom to
            // 4w/6, then curving back up to the top centre.
            leftBackgroundPath.moveTo(sixthWidth, 0);
            leftBackgroundPath.quadTo(dp2px(120) + sixthWidth, height / 2, 0, height);
            leftBackgroundPath.lineTo(sixthWidth * 4, height);
            leftBackgroundPath.quadTo(sixthWidth * 4 + dp2px(60), height / 4, sixthWidth * 3, 0);
            leftBackgroundPath.close();
            canvas.drawPath(leftBackgroundPath, paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            leftWhiteLine.moveTo(sixthWidth + edgeInset, 0);
            leftWhiteLine.quadTo(sixthWidth + dp2px(120) + edgeInset, height / 2, edgeInset, height);
            rightWhiteLine.moveTo(sixthWidth * 3 - edgeInset, 0);
            rightWhiteLine.quadTo(sixthWidth * 4 + dp2px(60) - edgeInset, height / 4, sixthWidth * 4 - edgeInset, height);
            canvas.drawPath(leftWhiteLine, paint);
            canvas.drawPath(rightWhiteLine, paint);

            paint.setStrokeWidth(16f);
            paint.setColor(Color.WHITE);

            // The centre line starts on the left edge a little below the top and curves to the
            // bottom centre, so its length, and with it count, depends on both width and height.
            yelloLine.moveTo(0, sixthWidth * 0.6f);
            yelloLine.quadTo(width / 2, height / 2 - dp2px(60), width / 2, height);

            measure.setPath(yelloLine, false);
            float length = measure.getLength();
            int count = (int) length / (lineHeight + lineInterval);

            // Same dash stepping as the straight branch; no BACK check is needed because BACK
            // always takes the straight branch.
            if (startOff > lineInterval) {
                measure.getSegment(0, startOff - lineInterval, dst, true);
                canvas.drawPath(dst, paint);
            }

            for (int i = 0; i < count; i++) {
                measure.getSegment(startOff + lineHeight * i + lineInterval * i, startOff + lineHeight * (i + 1) + lineInterval * i, dst, true);
                canvas.drawPath(dst, paint);
            }

            // Dash that begins after the last whole period, cut at length by getSegment.
            measure.getSegment(startOff + lineHeight * count + count * lineInterval, startOff + lineHeight * (count + 1) + count * lineInterval, dst, true);
            canvas.drawPath(dst, paint);
        } else if (direction == Direction.RIGHT || direction == Direction.RIGHT_STOP) {
            paint.setColor(Color.parseColor("#e8e86b"));
            paint.setStyle(Paint.Style.FILL);
            int sixthWidth = width / 6;
            int edgeInset = dp2px(10);
            rightBackgroundPath.moveTo(width - sixthWidth, 0);
            rightBackgroundPath.quadTo(width - sixthWidth - dp2px(120), height / 2, width, height * 1);
            rightBackgroundPath.lineTo(sixthWidth * 2, height);
            rightBackgroundPath.quadTo(sixthWidth * 2 - dp2px(60), height / 4, sixthWidth * 3, 0);
            rightBackgroundPath.close();
            canvas.drawPath(rightBackgroundPath, paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10f);
            // Here leftWhiteLine follows the outer right-hand curve and rightWhiteLine the inner
            // one, each inset 10 dp toward the lane.
            leftWhiteLine.moveTo(width - sixthWidth - edgeInset, 0);
            leftWhiteLine.quadTo(width - sixthWidth - dp2px(120) - edgeInset, height / 2, width - edgeInset, height);
            rightWhiteLine.moveTo(sixthWidth * 3 + edgeInset, 0);
            rightWhiteLine.quadTo(sixthWidth * 2 - dp2px(60) + edgeInset, height / 4, sixthWidth * 2 + edgeInset, height);
            canvas.drawPath(leftWhiteLine, paint);
            canvas.drawPath(rightWhiteLine, paint);

            paint.setStrokeWidth(16f);
            paint.setColor(Color.WHITE);

            yelloLine.moveTo(width, sixthWidth * 0.6f);
            yelloLine.quadTo(width / 2, height / 2 - dp2px(60), width / 2, height);

            measure.setPath(yelloLine, false);
            float length = measure.getLength();
            int count = (int) length / (lineHeight + lineInterval);

            if (startOff > lineInterval) {
                measure.getSegment(0, startOff - lineInterval, dst, true);
                canvas.drawPath(dst, paint);
            }

            for (int i = 0; i < count; i++) {
                measure.getSegment(startOff + lineHeight * i + lineInterval * i, startOff + lineHeight * (i + 1) + lineInterval * i, dst, true);
                canvas.drawPath(dst, paint);
            }

            measure.getSegment(startOff + lineHeight * count + count * lineInterval, startOff + lineHeight * (count + 1) + count * lineInterval, dst, true);
            canvas.drawPath(dst, paint);
        }

    }


    public void moveDirection(Direction direction) {
        // A call with the current direction is ignored, so a running animation is not restarted.
        if (this.direction != direction) {
            this.direction = direction;
            // Resetting the offset and cancelling both animators before starting one leaves a
            // single animator writing startOff.
            startOff = 0;
            forwardAnimator.cancel();
            backAnimator.cancel();
            switch (direction) {
                case FORWARD:
                    forwardAnimator.start();
                    break;
                case BACK:
                    backAnimator.start();
                    break;
                case LEFT:
                    forwardAnimator.start();
                    break;
                case RIGHT:
                    forwardAnimator.start();
                    break;
                // Stop states get no animator; one redraw shows the dashes at offset 0.
                default:
                    invalidate();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite animators so they no longer drive invalidate once the view is
        // detached.
        forwardAnimator.cancel();
        backAnimator.cancel();
    }

    private int dp2px(int dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5);
    }


    /**
     * The *_STOP values draw their lane without animation; BACK has no left or right variant.
     */
    public enum Direction {
        FORWARD, FORWARD_STOP, RIGHT, RIGHT_STOP, BACK, LEFT, LEFT_STOP
    }
}
