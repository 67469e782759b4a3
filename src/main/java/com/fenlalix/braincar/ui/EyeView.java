/*
 * Draws a pair of cartoon eyes, two stroked ovals side by side each holding a round black pupil,
 * and animates the pupils when a caller asks for a left turn, right turn or turn back through
 * turnDirection. Each turn method starts a ValueAnimator whose update listener writes its progress
 * into eyeX and calls invalidate. onDraw then reads currentAction and eyeX to place the pupils, so
 * those two fields carry the animation into drawing. While a turn runs, each pupil is clipped to
 * its oval by intersecting Regions. When the animator ends, currentAction returns to the resting
 * state, which draws white ovals with centered pupils.
 */
package com.fenlalix.braincar.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.util.AttributeSet;
import android.view.View;

public class EyeView extends View {
    /**
     * Public request type; turnDirection maps it onto the private int action codes.
     */
    public enum ACTION {
        TURN_LEFT,
        TURN_RIGHT,
        TURN_BACK
    }
    private Paint           whitePaint;           // 用于绘制眼睛底层
    private Paint           eyePaint;             // 用于绘制黑色眼珠
    private Paint           framePaint;           // 用于绘制眼框
    /**
     * Holds the latest turn animation; it stays set after finishing, so the next turn method
     * cancels it before replacing it.
     */
    private ValueAnimator       animator;
    /**
     * Animated progress: 0 to 2 during a left or right turn, 0 to 3 during a turn back. It keeps
     * its last value after an animation ends, but the resting state ignores it.
     */
    private float               eyeX;
    private final int ACTION_NULL    = 0;     //      不转变
    private final int ACTION_LEFT    = 1;     // 左转
    private final int ACTION_RIGHT   = 2;     // 右转
    private final int ACTION_BACK    = 3;     // 回正

    private int                 currentAction    = ACTION_NULL;     // 当前行动
    private Path 				leftFramePath;       // 左眼框绘制路径
    private Path			    rightFramePath;      // 右眼框绘制路径
    private Path                leftEyePath;         // 左眼区绘制路径
    private Path                rightEyePath;        // 右眼区绘制路径
    /**
     * Clip bounds for every Region.setPath call; it is reset to the full view size on each draw,
     * so the regions follow size changes.
     */
    private Region              viewRegion        = new Region();     // 整个View的区域
    private Region              leftFrameRegion;     // 左眼框绘制区
    private Region              rightFrameRegion;    // 右眼框绘制区
    private Region              leftEyeRegion;       // 左眼球投影框绘制区
    private Region              rightEyeRegion;      // 右眼球投影框绘制区

    public EyeView(Context context) {
        super(context);
        init();
    }

    public EyeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EyeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EyeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        whitePaint      = new Paint();
        whitePaint.setColor(Color.WHITE);
        // FILL_AND_STROKE with the same 10-pixel width as framePaint makes the white fill reach
        // the outer edge of the black outline, which is drawn over it afterwards.
        whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        whitePaint.setStrokeWidth(10.0f);

        eyePaint        = new Paint();
        eyePaint.setColor(Color.BLACK);
        eyePaint.setStyle(Paint.Style.FILL);

        framePaint      = new Paint();
        framePaint.setColor(Color.BLACK);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(10.0f);

        leftFramePath   = new Path();
        rightFramePath  = new Path();
        leftEyePath     = new Path();
        rightEyePath    = new Path();
        leftEyeRegion   = new Region();
        leftFrameRegion = new Region();
        rightFrameRegion = new Region();
        rightEyeRegion  = new Region();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width       = getWidth();
        int height      = getHeight();
        int midWidth    = width/2;

        // addOval and addCircle only append, and the same Region objects are reused, so all of
        // them are cleared each frame; otherwise earlier frames' shapes would stay in the paths.
        leftFramePath.reset();
        rightFramePath.reset();
        leftEyePath.reset();
        rightEyePath.reset();
        viewRegion.setEmpty();
        leftFrameRegion.setEmpty();
        leftEyeRegion.setEmpty();
        rightFrameRegion.setEmpty();
        rightEyeRegion.setEmpty();
        viewRegion.set(0, 0, width, height);
        switch (currentAction) {
            case ACTION_LEFT:
                // 左转
                leftFramePath.addOval(50, height*0.25f, midWidth-50, height*0.75f, Path.Direction.CW);
                leftFrameRegion.setPath(leftFramePath, viewRegion);
                rightFramePath.addOval(midWidth+50, height*0.25f, width-50, height*0.75f, Path.Direction.CW);
                rightFrameRegion.setPath(rightFramePath, viewRegion);
                // Example with width 1000: midWidth 500, travel distance 500/2-50 = 200. At eyeX
                // 0.5 the left pupil is at 250-100 = 150 and the right at 750-100 = 650; at eyeX 1
                // the left center reaches 50, the left end of its oval.
                if (eyeX <= 1) {
                    // 眼睛由中间向左边过渡
                    float x = eyeX;
                    x = x* (midWidth / 2 - 50);    // 映射到实际坐标
                    leftEyePath.addCircle(midWidth/2-x, height/2, height/4, Path.Direction.CW);
                    rightEyePath.addCircle(midWidth/2+midWidth-x, height/2, height/4, Path.Direction.CW);
                }else {
                    // 眼睛由左边移回中间
                    float x = (eyeX-1);
                    // The return phase starts where the first ended (center 50) and moves back at
                    // the same scale, so at eyeX 2 the left center is again 250.
                    x = x* (midWidth / 2 - 50);
                    leftEyePath.addCircle(50+x, height/2, height/4, Path.Direction.CW);
                    rightEyePath.addCircle((midWidth+50)+x, height/2, height/4, Path.Direction.CW);
                }
                leftEyeRegion.setPath(leftEyePath, viewRegion);
                rightEyeRegion.setPath(rightEyePath, viewRegion);
                // Intersecting each oval with its pupil circle cuts off the part of the pupil
                // outside the oval, so a pupil pushed to the edge shows only its inner part.
                leftFrameRegion.op(leftEyeRegion, Region.Op.INTERSECT);
                rightFrameRegion.op(rightEyeRegion, Region.Op.INTERSECT);
                // Outlines are stroked straight from the oval bounds; the regions are used only
                // for the pupils.
                canvas.drawOval(50, height*0.25f, midWidth-50, height*0.75f, framePaint);
                canvas.drawOval(midWidth+50, height*0.25f, width-50, height*0.75f, framePaint);
                drawRegion(canvas, leftFrameRegion, eyePaint);
                drawRegion(canvas, rightFrameRegion, eyePaint);
                break;
            case ACTION_RIGHT:
                // 右转
                leftFramePath.addOval(50, height*0.25f, midWidth-50, height*0.75f, Path.Direction.CW);
                leftFrameRegion.setPath(leftFramePath, viewRegion);
                rightFramePath.addOval(midWidth+50, height*0.25f, width-50, height*0.75f, Path.Direction.CW);
                rightFrameRegion.setPath(rightFramePath, viewRegion);
                // Mirror of the left turn: the pupil moves right to midWidth-50, the right end of
                // the oval, then back; with width 1000 the left pupil goes 250 to 450 to 250.
                if (eyeX <= 1) {
                    // 眼睛由中间向右边过渡
                    float x = eyeX;
                    x = x* (midWidth / 2 - 50);    // 映射到实际坐标
                    leftEyePath.addCircle(midWidth/2+x, height/2, height/4, Path.Direction.CW);
                    rightEyePath.addCircle(midWidth/2+midWidth +x, height/2, height/4, Path.Direction.CW);
                }else {
                    // 眼睛由右边移回中间
                    float x = (eyeX-1);
                    x = x* (midWidth / 2 - 50);
                    leftEyePath.addCircle((midWidth-50)-x, height/2, height/4, Path.Direction.CW);
                    rightEyePath.addCircle((width-50)-x, height/2, height/4, Path.Direction.CW);
                }
                leftEyeRegion.setPath(leftEyePath, viewRegion);
                rightEyeRegion.setPath(rightEyePath, viewRegion);
                leftFrameRegion.op(leftEyeRegion, Region.Op.INTERSECT);
                rightFrameRegion.op(rightEyeRegion, Region.Op.INTERSECT);
                canvas.drawOval(50, height*0.25f, midWidth-50, height*0.75f, framePaint);
                canvas.drawOval(midWidth+50, height*0.25f, width-50, height*0.75f, framePaint);
                drawRegion(canvas, leftFrameRegion, eyePaint);
                drawRegion(canvas, rightFrameRegion, eyePaint);
                break;
            case ACTION_BACK:
                // 回归中正
                leftFramePath.addOval(50, height*0.25f, midWidth-50, height*0.75f, Path.Direction.CW);
                leftFrameRegion.setPath(leftFramePath, viewRegion);
                rightFramePath.addOval(midWidth+50, height*0.25f, width-50, height*0.75f, Path.Direction.CW);
                rightFrameRegion.setPath(rightFramePath, viewRegion);
                // First 0.3 of the 0 to 3 range slides the pupils left; the factor 3.3 makes x
                // reach 0.99 of the travel at eyeX 0.3, e.g. 198 of 200 with width 1000.
                if (eyeX <= 0.3) {
                    // 眼睛由中间移向左边
                    float x = (midWidth / 2 - 50) * (eyeX * 3.3f);
                    leftEyePath.addCircle(midWidth / 2 - x, height / 2, height / 4,
                            Path.Direction.CW);
                    rightEyePath.addCircle(midWidth / 2 + midWidth - x, height / 2, height / 4,
                            Path.Direction.CW);
                }else {
                    // A local copy: a second draw before the next update must not reduce it again.
                    float eyeX = this.eyeX;
                    // 眼睛沿圆形轨迹转动，先把eyeX折算为当前这一圈内的进度
                    if (eyeX <= 1.2) {
                        // The remaining 2.7 splits into three loops of 0.9 each, so the pupils
                        // circle three times; e.g. eyeX 1.5 falls in the second loop with progress
                        // 0.3.
                        eyeX = eyeX - 0.3f;
                    } else if (eyeX <= 2.1) {
                        eyeX = eyeX - 1.2f;
                    } else if (eyeX <= 3.0f) {
                        eyeX = eyeX - 2.1f;
                    }
                    // Computed in int arithmetic before becoming a float; with width 1000 it is
                    // (500-100)/2-50 = 150, so the path spans x 100 to 400 around the rest x of
                    // 250.
                    float r = (midWidth - 100) / 2 - 50;    // 转动轨迹的半径
                    float circleX;
                    double offsetY;
                    // Each 0.9 loop splits into two halves of 0.45; the factor 2.2 turns 0.45 into
                    // 0.99, so the pupil crosses almost the full diameter in each half.
                    if (eyeX <= 0.45f) {
                        // 沿轨迹上半部分由左向右
                        float diameter = r * 2.0f;
                        circleX = (midWidth - diameter) / 2.0f + diameter * (eyeX * 2.2f);
                        // Negative offset with screen y growing downward puts this half on top,
                        // traversed left to right. Example: progress 0.225 gives circleX = 100 +
                        // 300*0.495 = 248.5 and offsetY about -150.
                        offsetY = -Math.sqrt(Math.pow(r, 2.0) - Math.pow(circleX - midWidth / 2, 2.0));
                    }else {
                        // 沿轨迹下半部分由右向左
                        eyeX = eyeX - 0.45f;
                        float diameter = r * 2.0f;
                        // The lower half starts at the right end and moves left with a positive
                        // offset, so each loop runs clockwise on screen.
                        circleX = midWidth - (midWidth - diameter) / 2.0f - diameter * (eyeX * 2.2f);
                        offsetY = Math.sqrt(Math.pow(r, 2.0) - Math.pow(circleX - midWidth / 2, 2.0));
                    }
                    float circleY = (float) (offsetY + height * 0.5);
                    leftEyePath.addCircle(circleX, circleY, height / 4, Path.Direction.CW);
                    // The right pupil follows the same path shifted right by midWidth.
                    rightEyePath.addCircle(circleX + midWidth, circleY, height / 4, Path.Direction.CW);
                }
                leftEyeRegion.setPath(leftEyePath, viewRegion);
                rightEyeRegion.setPath(rightEyePath, viewRegion);
                leftFrameRegion.op(leftEyeRegion, Region.Op.INTERSECT);
                rightFrameRegion.op(rightEyeRegion, Region.Op.INTERSECT);
                canvas.drawOval(50, height*0.25f, midWidth-50, height*0.75f, framePaint);
                canvas.drawOval(midWidth+50, height*0.25f, width-50, height*0.75f, framePaint);
                drawRegion(canvas, leftFrameRegion, eyePaint);
                drawRegion(canvas, rightFrameRegion, eyePaint);
                break;
            case ACTION_NULL:
                // 不转变
                leftFramePath.addOval(50, height*0.25f, midWidth-50, height*0.75f, Path.Direction.CW);
                canvas.drawPath(leftFramePath, whitePaint);
                rightFramePath.addOval(midWidth+50, height*0.25f, width-50, height*0.75f, Path.Direction.CW);
                canvas.drawPath(rightFramePath, whitePaint);
                leftEyePath.addCircle(midWidth/2, height/2, height/4, Path.Direction.CW);
                canvas.drawPath(leftEyePath, eyePaint);
                rightEyePath.addCircle(midWidth/2+midWidth, height/2, height/4, Path.Direction.CW);
                canvas.drawPath(rightEyePath, eyePaint);
                canvas.drawOval(50, height*0.25f, midWidth-50, height*0.75f, framePaint);
                canvas.drawOval(midWidth+50, height*0.25f, width-50, height*0.75f, framePaint);
                break;
        }
    }

    /**
     * 绘制一个区域
     */
    private void drawRegion(Canvas canvas, Region region, Paint paint) {
        // A Region is held as a set of rectangles; filling each rectangle the iterator returns
        // paints the whole clipped shape, curved edges included as pixel steps.
        RegionIterator iterator = new RegionIterator(region);
        Rect rect = new Rect();
        while(iterator.next(rect)) {
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * 外部调用的转变方向函数
     */
    public void turnDirection(ACTION action) {
        // Anything other than TURN_LEFT or TURN_RIGHT, including null, starts the turn back.
        if (action == ACTION.TURN_LEFT) {
            turnLeft();
        }else if (action == ACTION.TURN_RIGHT) {
            turnRight();
        }else {
            turnBack();
        }
    }

    private void turnLeft() {
        // Repeating the turn already running is ignored, so it does not restart from zero; after
        // the animation ends currentAction is ACTION_NULL again and the same turn can run anew.
        if (currentAction == ACTION_LEFT) {
            // 已经处于左转
            return;
        }
        if (animator != null) {
            // cancel() calls the old animator's end listener at once, which sets ACTION_NULL;
            // currentAction is assigned after that, so the old listener cannot overwrite the new
            // action.
            animator.cancel();
            animator = null;
            currentAction = ACTION_NULL;
            invalidate();
        }
        currentAction = ACTION_LEFT;
        // Range 0 to 2 over 1000 ms: the first half moves the pupils out to the left, the second
        // brings them back.
        animator = ValueAnimator.ofFloat(0, 2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                eyeX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Returning to ACTION_NULL here is also what lets the same turn be requested again later.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //以最终状态结束
                currentAction = ACTION_NULL;
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    private void turnRight() {
        // Same steps as turnLeft, with ACTION_RIGHT and the rightward motion in onDraw.
        if (currentAction == ACTION_RIGHT) {
            // 已经处于右转
            return;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
            currentAction = ACTION_NULL;
            invalidate();
        }
        currentAction = ACTION_RIGHT;
        animator = ValueAnimator.ofFloat(0, 2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                eyeX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //以最终状态结束
                currentAction = ACTION_NULL;
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    private void turnBack() {
        if (currentAction == ACTION_BACK) {
            // 已经处于回正
            return;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
            currentAction = ACTION_NULL;
            invalidate();
        }
        currentAction = ACTION_BACK;
        // Range 0 to 3 over 3000 ms: 0.3 for the slide left, then three loops of 0.9 each, as
        // divided in onDraw.
        animator = ValueAnimator.ofFloat(0, 3);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                eyeX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Ending returns the view to centered pupils and allows another turn back.
            @Override
            public void onAnimationEnd(Animator animation) {
                //以最终状态结束
                currentAction = ACTION_NULL;
            }
        });
        animator.setDuration(3000);
        animator.start();
    }
}
