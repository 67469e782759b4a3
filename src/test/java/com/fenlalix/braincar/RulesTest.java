package com.fenlalix.braincar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenlalix.braincar.ui.RangeBarView;
import com.fenlalix.braincar.view.FocusTrainingFragment;
import com.fenlalix.braincar.view.HomeFragment;
import com.fenlalix.braincar.view.SettingFragment;
import com.fenlalix.sensorsim.EegSensor;

import org.junit.Test;

/** The rules the tabs rest on: the radar's score bands, the focus limits per level, the level bounds. */
public class RulesTest extends TabTestBase {

    /**
     * Three 5 s radar windows over the growing 30-sample lists, at focus level 2 (limit 30): no rise across 60 with
     * thoughts averaging over 50 keeps the reaction (0 raised to 1); a rise of 50 scores 4 and the other axes follow
     * their bands; thoughts averaging over 300 give 1 on every axis.
     */
    @Test
    public void radarScoresFollowTheirBands() {
        EegSensor a = sensor(A, "EEG-A1", "02" + "0030" + "3");
        start(A, "EEG-A1");
        HomeFragment home = tab(HomeFragment.class);
        hear(a);
        sec(1); // levels read, the radar starts
        int[][][] windows = {
                {{20, 20, 20, 20, 20}, {100, 100, 100, 100, 100}, {1, 1, 5, 1, 1}},
                {{20, 70, 20, 70, 20}, {40, 160, 40, 160, 40}, {2, 2, 3, 4, 2}},
                {{20, 20, 20, 20, 20}, {1000, 1000, 1000, 1000, 1000}, {1, 1, 1, 1, 1}}};
        for (int[][] w : windows) {
            for (int i = 0; i < 5; i++) {
                a.focus = w[0][i];
                a.attention = w[1][i];
                hear(a);
                sec(1);
            }
            assertArrayEquals(w[2], HomeTabTest.radar(home));
        }
        assertEquals("Focus time: 00:00:02", text(home, R.id.tvFocusTime));
        assertEquals("Max focus: 70", text(home, R.id.tvMaxFocus));
    }

    /** Focus shows red from 10, 30, 60, 80 at focus levels 1 to 4; the settings' level stops at 1 and 4. */
    @Test
    public void focusLimitPerLevelAndLevelBounds() {
        EegSensor a = sensor(A, "EEG-A1", "04" + "0010" + "2");
        start(A, "EEG-A1");
        HomeFragment home = tab(HomeFragment.class);
        hear(a);
        sec(1);
        tap(home, R.id.llThree);
        SettingFragment settings = tab(SettingFragment.class);
        assertNothingSent(a, settings, R.id.rlDelLevel);
        int[] limits = {10, 30, 60, 80};
        for (int level = 1; level <= 4; level++) {
            if (level > 1) {
                tap(settings, R.id.ivAddLevel);
                sec(1);
            }
            assertEquals(level, a.focusLevel());
            tap(settings, R.id.llSecond);
            for (int focus : new int[]{limits[level - 1] - 1, limits[level - 1]}) {
                a.focus = focus;
                hear(a);
                sec(1);
                assertEquals(focus == limits[level - 1] ? Color.RED : Color.WHITE,
                        ((TextView) view(home, R.id.tvFouces)).getCurrentTextColor());
            }
            tap(home, R.id.llThree);
        }
        assertNothingSent(a, settings, R.id.ivAddLevel);
        assertEquals("(>80)", text(settings, R.id.tvFocusLevelDetails));
    }

    /** The car's control level stops at 1 and 7, its power level at 1 and 9: a step past them writes nothing. */
    @Test
    public void carLevelsStopAtTheirBounds() {
        EegSensor a = sensor(A, "EEG-A1", "01" + "0030" + "9");
        EegSensor b = sensor(B, "EEG-B2", "07" + "0030" + "1");
        start(A, "EEG-A1");
        hear(a);
        hear(b);
        sec(1);
        tap(tab(HomeFragment.class), R.id.llFirst);
        FocusTrainingFragment car = tab(FocusTrainingFragment.class);
        assertNothingSent(a, car, R.id.rlDelControlLevel, R.id.ivAddPowerLevel);
        assertEquals(1, ((RangeBarView) view(car, R.id.rbvControl)).getProgress());
        assertEquals(9, ((RangeBarView) view(car, R.id.rbvPower)).getProgress());

        tap(car, R.id.llThree);
        SettingFragment settings = tab(SettingFragment.class);
        SettingTabTest.pick(this, settings, B);
        tap(settings, R.id.llFirst);
        assertEquals(7, ((RangeBarView) view(car, R.id.rbvControl)).getProgress());
        assertEquals(1, ((RangeBarView) view(car, R.id.rbvPower)).getProgress());
        assertNothingSent(b, car, R.id.ivAddControlLevel, R.id.rlDelPowerLevel);
    }

    /** The buttons start no revision (no progress dialog) and the headset keeps its levels. */
    private void assertNothingSent(EegSensor s, Fragment tab, int... buttons) {
        String levels = s.levels;
        Dialog last = lastDialog();
        for (int id : buttons) {
            tap(tab, id);
            sec(1);
        }
        assertSame(last, lastDialog());
        assertEquals(levels, s.levels);
    }
}
