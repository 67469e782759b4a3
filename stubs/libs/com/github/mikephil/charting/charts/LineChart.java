/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;
import java.util.Locale;

/**
 * Draws each data set as a polyline inside the content area, with axes, grid and limit lines.
 * setData and invalidate only store and schedule; all ranges are worked out in onDraw, so callers
 * may refill the data lists between frames. Data sets are drawn against the left axis range.
 */
public class LineChart extends View {

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private boolean dragEnabled = true;
    private boolean highlightPerTap = true;
    private boolean highlightPerDrag = true;
    private boolean drawBorders;
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlight;

    // Fixed offsets of the content area in px; when not set, the extra offsets (dp) plus room
    // for the labels are used.
    private boolean customViewPortOffsets;
    private final RectF viewPortOffsets = new RectF();
    private final RectF extraOffsets = new RectF();

    // Scale of each axis, and where the visible window starts as a fraction of the full range.
    private float zoomX = 1f;
    private float zoomY = 1f;
    private float offX;
    private float offY;

    // Full ranges, then the visible window (start and width), refreshed by prepare().
    private float xMin, xMax, yMin, yMax;
    private float visX, visXRange, visY, visYRange;
    private final RectF content = new RectF();

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float downX, downY, lastX, lastY;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setStyle(Paint.Style.FILL);
    }

    /** Pinch zoom is not implemented by this stand-in, so there is nothing to switch. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Dragging pans the view once it is zoomed in. */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** Fixed offsets of the content area from the view edges, in px. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        customViewPortOffsets = true;
        viewPortOffsets.set(left, top, right, bottom);
        invalidate();
    }

    /** Extra space around the content area, in dp, added to the room for labels. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets.set(left, top, right, bottom);
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Only stores the data; the caller invalidates. Any selection is dropped. */
    public void setData(LineData data) {
        this.data = data;
        highlight = null;
    }

    /** Removes the data, so the no-data text shows. */
    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    /**
     * Multiplies the scales, keeping the value under the px point (x, y) in place. The X scale
     * never goes below 1; the Y scale is multiplied as given.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        computeContent();
        float fx = content.width() > 0 ? clamp((x - content.left) / content.width(), 0, 1) : 0;
        float fy = content.height() > 0 ? clamp((content.bottom - y) / content.height(), 0, 1) : 0;
        float anchorX = offX + fx / zoomX;
        float anchorY = offY + fy / zoomY;
        zoomX = Math.max(1f, zoomX * scaleX);
        // Only the X scale is held at 1 or more here, so a Y scale below 1 stays; MPAndroidChart
        // limits both scales to at least 1 by default.
        zoomY *= scaleY;
        offX = limitOffset(anchorX - fx / zoomX, zoomX);
        offY = limitOffset(anchorY - fy / zoomY, zoomY);
        invalidate();
    }

    /** Puts the left edge of the view at xValue and centres it vertically on yValue. */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        computeRanges();
        offX = limitOffset((xValue - xMin) / (xMax - xMin), zoomX);
        offY = limitOffset((yValue - yMin) / (yMax - yMin) - 0.5f / zoomY, zoomY);
        invalidate();
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        if (data == null) {
            if (!TextUtils.isEmpty(noDataText)) {
                setTextPaint(Color.rgb(247, 189, 51), 12 * d, Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        prepare();
        drawAxis(canvas, xAxis, d);
        drawAxis(canvas, axisLeft, d);
        drawAxis(canvas, axisRight, d);
        if (drawBorders) {
            setLinePaint(Color.BLACK, d, null);
            canvas.drawRect(content, linePaint);
        }

        canvas.save();
        canvas.clipRect(content);
        List<ILineDataSet> sets = data.getDataSets();
        for (ILineDataSet set : sets) {
            drawDataSet(canvas, set, d);
        }
        if (highlight != null && highlight.getDataSetIndex() < sets.size()) {
            setLinePaint(sets.get(highlight.getDataSetIndex()).getHighLightColor(), d, null);
            float hx = toPxX(highlight.getX());
            float hy = toPxY(highlight.getY());
            canvas.drawLine(hx, content.top, hx, content.bottom, linePaint);
            canvas.drawLine(content.left, hy, content.right, hy, linePaint);
        }
        drawLimitLines(canvas, xAxis, d);
        drawLimitLines(canvas, axisLeft, d);
        drawLimitLines(canvas, axisRight, d);
        canvas.restore();

        if (description.isEnabled() && !TextUtils.isEmpty(description.getText())) {
            setTextPaint(Color.BLACK, 8 * d, Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - 4 * d, getHeight() - 4 * d, textPaint);
        }
        if (legend.isEnabled()) {
            float x = content.left;
            float form = legend.getFormSize() * d;
            setTextPaint(Color.BLACK, legend.getTextSize() * d, Paint.Align.LEFT);
            for (ILineDataSet set : sets) {
                if (TextUtils.isEmpty(set.getLabel())) {
                    continue;
                }
                textPaint.setColor(set.getColor());
                canvas.drawRect(x, getHeight() - 4 * d - form, x + form, getHeight() - 4 * d, textPaint);
                x += form + 4 * d;
                textPaint.setColor(Color.BLACK);
                canvas.drawText(set.getLabel(), x, getHeight() - 4 * d, textPaint);
                x += textPaint.measureText(set.getLabel()) + 8 * d;
            }
        }
    }

    /**
     * A tap selects the entry nearest by x; with highlight per drag, so does dragging while the
     * view is not zoomed in (or drag is off). Dragging a zoomed-in view pans it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return super.onTouchEvent(event);
        }
        // Only one-finger down, move and up are handled here; MPAndroidChart also zooms by pinch
        // and by double tap, and flings after a drag.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragEnabled && (zoomX > 1f || zoomY > 1f)) {
                    computeContent();
                    offX = limitOffset(offX - (event.getX() - lastX) / content.width() / zoomX, zoomX);
                    offY = limitOffset(offY + (event.getY() - lastY) / content.height() / zoomY, zoomY);
                    invalidate();
                } else if (highlightPerDrag) {
                    select(event.getX(), event.getY(), false);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    if (highlightPerTap) {
                        select(event.getX(), event.getY(), true);
                    }
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Selects the entry whose x is closest to the touched x (ties go to the one nearest in y) and
     * tells the listener. While dragging, the listener hears only of changes.
     */
    private void select(float x, float y, boolean tap) {
        prepare();
        float xValue = visX + (x - content.left) / content.width() * visXRange;
        List<ILineDataSet> sets = data.getDataSets();
        Entry best = null;
        int bestSet = -1;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = Math.abs(e.getX() - xValue);
                float dy = Math.abs(toPxY(e.getY()) - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = e;
                    bestSet = s;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        if (best == null) {
            highlight = null;
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            // A tap on the entry that is already selected selects it again and tells the listener
            // again here; in MPAndroidChart such a tap clears the selection and calls
            // onNothingSelected.
            if (!tap && highlight != null && highlight.getDataSetIndex() == bestSet
                    && highlight.getX() == best.getX() && highlight.getY() == best.getY()) {
                return;
            }
            highlight = new Highlight(best.getX(), best.getY(), bestSet);
            if (selectionListener != null) {
                selectionListener.onValueSelected(best, highlight);
            }
        }
        invalidate();
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float d) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        // Each set is drawn as straight segments between its entries, with no fill; MPAndroidChart
        // can also draw a set as cubic or stepped lines and fill the area under it.
        path.reset();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) {
                path.moveTo(toPxX(e.getX()), toPxY(e.getY()));
            } else {
                path.lineTo(toPxX(e.getX()), toPxY(e.getY()));
            }
        }
        setLinePaint(set.getColor(), set.getLineWidth() * d, null);
        canvas.drawPath(path, linePaint);
        if (!set.isDrawCirclesEnabled() && !set.isDrawValuesEnabled()) {
            return;
        }
        setTextPaint(set.getColor(), 9 * d, Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = toPxX(e.getX());
            float y = toPxY(e.getY());
            if (set.isDrawCirclesEnabled()) {
                textPaint.setColor(set.getColor());
                canvas.drawCircle(x, y, 4 * d, textPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    textPaint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, 2 * d, textPaint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                textPaint.setColor(set.getColor());
                canvas.drawText(String.format(Locale.US, "%.1f", e.getY()), x, y - 6 * d, textPaint);
            }
        }
    }

    /** Grid lines, axis line and labels over the visible part of one axis. */
    private void drawAxis(Canvas canvas, AxisBase axis, float d) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean horizontal = axis == xAxis;
        float min = horizontal ? visX : visY;
        float range = horizontal ? visXRange : visYRange;
        int count = Math.max(2, axis.getLabelCount());
        float step = range / (count - 1);
        float first = min;
        if (!axis.isForceLabelsEnabled()) {
            double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
            double n = step / magnitude;
            step = (float) ((n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * magnitude);
            first = (float) Math.ceil(min / step) * step;
        }
        if (!(step > 0)) {
            return;
        }
        boolean bottom = horizontal && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        boolean right = axis == axisRight;
        float size = axis.getTextSize() * d;
        setTextPaint(axis.getTextColor(), size,
                horizontal ? Paint.Align.CENTER : right ? Paint.Align.LEFT : Paint.Align.RIGHT);
        setLinePaint(axis.getGridColor(), d, null);
        for (int i = 0; ; i++) {
            float value = first + i * step;
            if (value > min + range + step * 1e-3f) {
                break;
            }
            String label = axis.getFormattedLabel(value, step);
            if (horizontal) {
                float x = toPxX(value);
                if (axis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(x, content.top, x, content.bottom, linePaint);
                }
                canvas.drawText(label, x, bottom ? content.bottom + size + 2 * d : content.top - 4 * d, textPaint);
            } else {
                float y = toPxY(value);
                if (axis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(content.left, y, content.right, y, linePaint);
                }
                canvas.drawText(label, right ? content.right + 4 * d : content.left - 4 * d, y + size / 3, textPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            setLinePaint(Color.GRAY, d, null);
            if (horizontal) {
                float y = bottom ? content.bottom : content.top;
                canvas.drawLine(content.left, y, content.right, y, linePaint);
            } else {
                float x = right ? content.right : content.left;
                canvas.drawLine(x, content.top, x, content.bottom, linePaint);
            }
        }
    }

    private void drawLimitLines(Canvas canvas, AxisBase axis, float d) {
        boolean horizontal = axis == xAxis;
        for (LimitLine line : axis.getLimitLines()) {
            setLinePaint(line.getLineColor(), line.getLineWidth() * d, line);
            path.reset();
            float pos = horizontal ? toPxX(line.getLimit()) : toPxY(line.getLimit());
            if (horizontal) {
                path.moveTo(pos, content.top);
                path.lineTo(pos, content.bottom);
            } else {
                path.moveTo(content.left, pos);
                path.lineTo(content.right, pos);
            }
            canvas.drawPath(path, linePaint);
            if (!TextUtils.isEmpty(line.getLabel())) {
                setTextPaint(line.getLineColor(), line.getTextSize() * d,
                        horizontal ? Paint.Align.LEFT : Paint.Align.RIGHT);
                textPaint.setTypeface(line.getTypeface());
                if (horizontal) {
                    canvas.drawText(line.getLabel(), pos + 4 * d, content.top + line.getTextSize() * d, textPaint);
                } else {
                    canvas.drawText(line.getLabel(), content.right - 4 * d, pos - 4 * d, textPaint);
                }
            }
        }
    }

    private void setLinePaint(int color, float width, LimitLine dashOf) {
        linePaint.setColor(color);
        linePaint.setStrokeWidth(width);
        linePaint.setPathEffect(dashOf == null ? null : dashOf.getDashPathEffect());
    }

    private void setTextPaint(int color, float size, Paint.Align align) {
        textPaint.setColor(color);
        textPaint.setTextSize(size);
        textPaint.setTextAlign(align);
        textPaint.setTypeface(null);
    }

    /** Ranges, content area and visible window for drawing and touch. */
    private void prepare() {
        computeRanges();
        computeContent();
        visXRange = (xMax - xMin) / zoomX;
        visYRange = (yMax - yMin) / zoomY;
        visX = xMin + offX * (xMax - xMin);
        visY = yMin + offY * (yMax - yMin);
    }

    /** Axis minimum and maximum where set, else the extremes of the data. */
    private void computeRanges() {
        float dxMin = Float.MAX_VALUE;
        float dxMax = -Float.MAX_VALUE;
        float dyMin = Float.MAX_VALUE;
        float dyMax = -Float.MAX_VALUE;
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    dxMin = Math.min(dxMin, e.getX());
                    dxMax = Math.max(dxMax, e.getX());
                    dyMin = Math.min(dyMin, e.getY());
                    dyMax = Math.max(dyMax, e.getY());
                }
            }
        }
        if (dxMin > dxMax) {
            dxMin = dyMin = 0;
            dxMax = dyMax = 1;
        }
        xMin = xAxis.getAxisMinimum(dxMin);
        xMax = xAxis.getAxisMaximum(dxMax);
        // The y range here is the bare data extremes (or the axis minimum and maximum where set);
        // MPAndroidChart's YAxis adds 10% of space above and below the data by default.
        yMin = axisLeft.getAxisMinimum(dyMin);
        yMax = axisLeft.getAxisMaximum(dyMax);
        // A single value still needs a range to map onto.
        if (xMax <= xMin) {
            // Only the maximum moves up by one here; MPAndroidChart widens an axis whose range is
            // zero by one on both sides.
            xMax = xMin + 1;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
    }

    private void computeContent() {
        if (customViewPortOffsets) {
            content.set(viewPortOffsets.left, viewPortOffsets.top,
                    getWidth() - viewPortOffsets.right, getHeight() - viewPortOffsets.bottom);
            return;
        }
        float d = getResources().getDisplayMetrics().density;
        float left = extraOffsets.left * d;
        float top = extraOffsets.top * d;
        float right = extraOffsets.right * d;
        float bottom = extraOffsets.bottom * d;
        if (axisLeft.isEnabled()) {
            left += axisLeft.getTextSize() * d * 3;
        }
        if (axisRight.isEnabled()) {
            right += axisRight.getTextSize() * d * 3;
        }
        if (xAxis.isEnabled()) {
            float labelHeight = xAxis.getTextSize() * d * 1.5f;
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += labelHeight;
            } else {
                top += labelHeight;
            }
        }
        if (legend.isEnabled()) {
            bottom += Math.max(legend.getTextSize(), legend.getFormSize()) * d * 1.5f;
        }
        content.set(left, top, getWidth() - right, getHeight() - bottom);
    }

    private float toPxX(float x) {
        return content.left + (x - visX) / visXRange * content.width();
    }

    private float toPxY(float y) {
        return content.bottom - (y - visY) / visYRange * content.height();
    }

    /** Keeps the visible window inside the full range, or over all of it when it is wider. */
    private static float limitOffset(float offset, float scale) {
        float end = 1f - 1f / scale;
        return clamp(offset, Math.min(0, end), Math.max(0, end));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
