/*
 * Drives the car tab through a simulated EEG headset on a shared test harness: each test registers
 * a sensor, starts the app with that headset saved, lets the sensor be heard and advances time so
 * the tab's once-a-second updates run. The first test walks the status, the road for each car
 * order, level steps written back to the headset, the wave chart and the return home. The second
 * checks that destroying the activity stops the road's animator, and the third covers level steps
 * refused without a headset and a write that times out.
 */
package com.fenlalix.braincar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalix.braincar.base.MyApplication;
import com.fenlalix.braincar.ui.PathView;
import com.fenlalix.braincar.ui.RangeBarView;
import com.fenlalix.braincar.utils.SharedpreferencesUtils;
import com.fenlalix.braincar.view.FocusTrainingFragment;
import com.fenlalix.braincar.view.HomeFragment;
import com.fenlalix.braincar.view.SettingFragment;
import com.fenlalix.sensorsim.EegSensor;
import com.github.mikephil.charting.charts.LineChart;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 16: the car tab (FocusTrainingFragment). */
public class CarTabTest extends TabTestBase {

    /**
     * Status and the road from the headset's car order each second, control and power level steps written to the
     * headset, the EEG switch with its chart and zoom, and the link back home.
     */
    @Test
    public void carFollowsTheSensorAndSetsItsLevels() {
        // The level string starts at control 3 and power 5, as the progress checks below confirm;
        // wave gives sample k the value 100 times (k mod 5 plus 1), so samples 0 and 2 are 100 and
        // 300.
        EegSensor a = sensor(A, "EEG-A1", "03" + "0060" + "5");
        a.focus = 65;
        a.battery = 66;
        a.wave = k -> 100 * (k % 5 + 1);
        start(A, "EEG-A1");
        hear(a);
        // One second lets the saved headset's levels be read before llFirst on the home tab brings
        // up the car tab.
        sec(1);
        tap(tab(HomeFragment.class), R.id.llFirst);
        FocusTrainingFragment car = tab(FocusTrainingFragment.class);
        RangeBarView control = view(car, R.id.rbvControl);
        RangeBarView power = view(car, R.id.rbvPower);
        assertEquals(3, control.getProgress());
        assertEquals(5, power.getProgress());
        // A further second lets the tab's ticker fill in battery, focus and name.
        sec(1);
        assertEquals("Battery: 66%", text(car, R.id.tvBattery));
        assertEquals("65", text(car, R.id.tvFocus));
        assertEquals(Color.RED, ((TextView) view(car, R.id.tvFocus)).getCurrentTextColor());
        assertEquals("EEG-A1", text(car, R.id.tvName));

        PathView road = view(car, R.id.pvPath);
        ImageView path = view(car, R.id.ivPath);
        // Each row pairs a car order with the road direction, path picture and scale type expected
        // after it; order 0 comes last, so the loop ends on FORWARD_STOP.
        Object[][] orders = {
                {1, PathView.Direction.FORWARD, R.drawable.ic_path1, ImageView.ScaleType.FIT_CENTER},
                {2, PathView.Direction.LEFT, R.drawable.ic_path2, ImageView.ScaleType.FIT_START},
                {3, PathView.Direction.RIGHT, R.drawable.ic_path3, ImageView.ScaleType.FIT_END},
                {4, PathView.Direction.LEFT_STOP, R.drawable.ic_path2, ImageView.ScaleType.FIT_START},
                {5, PathView.Direction.RIGHT_STOP, R.drawable.ic_path3, ImageView.ScaleType.FIT_END},
                {6, PathView.Direction.BACK, R.drawable.ic_path1, ImageView.ScaleType.FIT_CENTER},
                {0, PathView.Direction.FORWARD_STOP, R.drawable.ic_path1, ImageView.ScaleType.FIT_CENTER}};
        for (Object[] o : orders) {
            a.carOrder = (int) o[0];
            hear(a);
            sec(1);
            assertEquals("order " + o[0], o[1], ReflectionHelpers.getField(road, "direction"));
            assertEquals(o[2], shadowOf(path.getDrawable()).getCreatedFromResId());
            assertEquals(o[3], path.getScaleType());
            // A fresh Canvas per order keeps the shadow's recorded paths to this one draw, so
            // paint 0 is the road fill and paint 1 its edge stroke.
            Canvas canvas = new Canvas();
            road.draw(canvas);
            ShadowLegacyCanvas drawn = Shadow.extract(canvas);
            assertEquals("order " + o[0], Color.parseColor("#e8e86b"), drawn.getDrawnPathPaint(0).getColor());
            assertEquals(Paint.Style.FILL, drawn.getDrawnPathPaint(0).getStyle()); // the road, then its white edges
            assertEquals(Paint.Style.STROKE, drawn.getDrawnPathPaint(1).getStyle());
        }

        // Stepping control up shows a revising dialog; a second later the write is done, the
        // headset's string begins with 04, and both the bar and MyApplication hold 4.
        tap(car, R.id.ivAddControlLevel);
        ProgressDialog revising = (ProgressDialog) lastDialog();
        assertEquals(main.getString(R.string.revising), shadowOf(revising).getMessage());
        sec(1);
        assertFalse(revising.isShowing());
        assertEquals("04" + "0060" + "5", a.levels);
        assertEquals(4, control.getProgress());
        assertEquals(4, MyApplication.getControlLevel());
        // Stepping power down changes only the last character of the string, 5 to 4.
        tap(car, R.id.rlDelPowerLevel);
        sec(1);
        assertEquals("04" + "0060" + "4", a.levels);
        assertEquals(4, power.getProgress());
        assertEquals(4, MyApplication.getControlPowerLevel());
        LineChart chart = view(car, R.id.lcHR);
        assertEquals(0.06f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 0);

        tap(car, R.id.switchEEG);
        sec(1);
        await(() -> points(chart) >= 10); // the samples are parsed off the main thread
        // With the wave above, entry 2 over entry 0 is 300 over 100, so the ratio is 3 under any
        // common scale factor the chart applies.
        assertEquals(3, line(chart).getEntryForIndex(2).getY() / line(chart).getEntryForIndex(0).getY(), 1e-4);
        float zoom = HomeTabTest.zoomY(chart);
        // ivReduce halves the Y zoom, which is read from the chart's zoomY field.
        tap(car, R.id.ivReduce);
        assertEquals(zoom / 2, HomeTabTest.zoomY(chart), 1e-3);
        // Switching EEG off again and waiting a second leaves the headset disconnected.
        tap(car, R.id.switchEEG);
        sec(1);
        assertFalse(a.connected());

        // llSecond returns to the home tab, which is then visible while the car tab is hidden.
        tap(car, R.id.llSecond);
        assertTrue(tab(HomeFragment.class).isVisible());
        assertTrue(car.isHidden());
    }

    /** Closing the app stops the moving road. */
    @Test
    public void roadStopsWithTheScreen() {
        EegSensor a = sensor(A, "EEG-A1", "03" + "0060" + "5");
        start(A, "EEG-A1");
        hear(a);
        sec(1);
        tap(tab(HomeFragment.class), R.id.llFirst);
        a.carOrder = 1;
        hear(a);
        PathView road = view(tab(FocusTrainingFragment.class), R.id.pvPath);
        // The clock is moved directly, then main-looper tasks run one at a time, at most 100,
        // until the road reports FORWARD, so the animator is checked while it runs.
        clock.advanceTimeBy(1, TimeUnit.SECONDS); // the tab's ticker starts the road
        for (int i = 0; i < 100 && ReflectionHelpers.getField(road, "direction") != PathView.Direction.FORWARD; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ValueAnimator forward = ReflectionHelpers.getField(road, "forwardAnimator");
        assertTrue(forward.isStarted());
        // Pause, stop and destroy must leave the forward animator no longer started.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(forward.isStarted());
    }

    /** Level steps need a saved headset, then a heard one; a failed write keeps the level and shows the error. */
    @Test
    public void levelStepsRefusedOrFailed() {
        start(null, null);
        tap(tab(SettingFragment.class), R.id.llFirst);
        FocusTrainingFragment car = tab(FocusTrainingFragment.class);
        // Each of the four level buttons must give the same bind-first toast; the toast record is
        // reset before each tap so the check sees only that tap's toast.
        for (int id : new int[]{R.id.rlDelControlLevel, R.id.ivAddControlLevel, R.id.rlDelPowerLevel, R.id.ivAddPowerLevel}) {
            ShadowToast.reset();
            tap(car, id);
            assertEquals(main.getString(R.string.first_bind_sensor), ShadowToast.getTextOfLatestToast());
        }
        // With a MAC saved but no packet heard yet, a step reports the headset as disconnected.
        SharedpreferencesUtils.setMac(A);
        tap(car, R.id.ivAddControlLevel);
        assertEquals(main.getString(R.string.sensor_already_disconnect), ShadowToast.getTextOfLatestToast());

        // The headset is heard but out of range, so the write's connection cannot succeed.
        EegSensor a = sensor(A, "EEG-A1", "03" + "0060" + "5");
        a.inRange = false;
        hear(a);
        tap(car, R.id.ivAddPowerLevel);
        ProgressDialog revising = (ProgressDialog) lastDialog();
        assertTrue(revising.isShowing());
        sec(16); // connect timeout, one retry
        assertFalse(revising.isShowing());
        assertEquals("connect fail", ShadowToast.getTextOfLatestToast());
        // After the failure the power bar and the stored level stay at 1 and the headset keeps its
        // original level string.
        assertEquals(1, ((RangeBarView) view(car, R.id.rbvPower)).getProgress());
        assertEquals(1, MyApplication.getControlPowerLevel());
        assertEquals("03" + "0060" + "5", a.levels);
    }
}
