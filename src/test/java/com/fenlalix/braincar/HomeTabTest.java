package com.fenlalix.braincar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import com.fenlalix.benegearble.BleManager;
import com.fenlalix.braincar.base.LocalDataScanner;
import com.fenlalix.braincar.base.MyApplication;
import com.fenlalix.braincar.ui.FiveRadarView;
import com.fenlalix.braincar.view.HomeFragment;
import com.fenlalix.braincar.view.SettingFragment;
import com.fenlalix.sensorsim.EegSensor;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Job 15: the home tab with the saved headset. */
public class HomeTabTest extends TabTestBase {

    /** The radar's five axes in setValue order: concentration, endurance, stabilization, reaction, memory. */
    static int[] radar(HomeFragment home) {
        FiveRadarView r = view(home, R.id.rfvView);
        return new int[]{r.getConcentration(), r.getEndurance(), r.getStabilization(), r.getReaction(), r.getMemory()};
    }

    /**
     * The saved headset appears: its levels are read, battery, focus (red from the level's limit) and name show each
     * second, the radar's five scores, focus time and maximum follow 5 s later, and the export opens a spreadsheet
     * of the same scores.
     */
    @Test
    public void savedSensorShowsLiveAndExports() throws Exception {
        EegSensor a = sensor(A, "EEG-A1", "05" + "0080" + "7");
        a.focus = 85;
        a.attention = 10;
        a.battery = 77;
        start(A, "EEG-A1");
        HomeFragment home = tab(HomeFragment.class);
        hear(a);
        sec(1);
        ProgressDialog reading = (ProgressDialog) lastDialog();
        assertEquals(main.getString(R.string.read_mode_level), shadowOf(reading).getMessage());
        assertFalse(reading.isShowing());
        assertEquals(4, MyApplication.getFocusLevel());
        assertEquals(5, MyApplication.getControlLevel());
        assertEquals(7, MyApplication.getControlPowerLevel());
        assertEquals("Battery: 77%", text(home, R.id.tvBattery));
        assertEquals("85", text(home, R.id.tvFouces));
        assertEquals(Color.RED, ((TextView) view(home, R.id.tvFouces)).getCurrentTextColor());
        assertEquals("EEG-A1", text(home, R.id.tvName));

        sec(5);
        // focus 85 always at or over level 4's 80, thoughts all 10: lowest 10 gives 5, all over the limit 5,
        // no spread 5, no rise across 60 with thoughts averaging 50 or less 3, a peak of 85 gives 3
        assertArrayEquals(new int[]{5, 5, 5, 3, 3}, radar(home));
        assertEquals("Focus time: 00:00:05", text(home, R.id.tvFocusTime));
        assertEquals("Max focus: 85", text(home, R.id.tvMaxFocus));
        a.focus = 79;
        hear(a);
        sec(1);
        assertEquals("79", text(home, R.id.tvFouces));
        assertEquals(Color.WHITE, ((TextView) view(home, R.id.tvFouces)).getCurrentTextColor());

        tap(home, R.id.tvFlag);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).getNextStartedActivity();
        File[] sheets = app.getExternalFilesDir("temp").listFiles();
        assertEquals(1, sheets.length);
        assertTrue(sheets[0].getName().endsWith(".xls")); // the old binary format that HSSF writes
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.ms-excel", open.getType());
        assertEquals("com.fenlalix.braincar.fileProvider", open.getData().getAuthority());
        assertEquals("/external_files/temp/" + sheets[0].getName(), open.getData().getPath());
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(sheets[0]))) {
            assertEquals("EEG-A1", book.getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
            Row row = book.getSheetAt(0).getRow(2);
            assertEquals(5, (int) row.getCell(0).getNumericCellValue());
            assertEquals(85, (int) row.getCell(5).getNumericCellValue());
            assertEquals(10, (int) row.getCell(35).getNumericCellValue());
            int[] levels = new int[5];
            int[] columns = {69, 63, 65, 67, 61};
            for (int i = 0; i < 5; i++) {
                levels[i] = (int) row.getCell(columns[i]).getNumericCellValue();
            }
            assertArrayEquals(radar(home), levels);
        }
    }

    /** The EEG switch reads the headset's live waves into the chart (window DR x 4) and stops; zoom in and out. */
    @Test
    public void eegSwitchDrawsLiveWavesAndZooms() {
        EegSensor a = sensor(A, "EEG-A1", "02" + "0030" + "3");
        a.wave = k -> 100 * (k % 5 + 1);
        start(A, "EEG-A1");
        HomeFragment home = tab(HomeFragment.class);
        hear(a);
        sec(1);
        LineChart chart = view(home, R.id.lcHR);
        tap(home, R.id.switchEEG);
        sec(1);
        assertTrue(MyApplication.isIsReadWaveData());
        assertEquals(a.rate() * 4, chart.getXAxis().getAxisMaximum(0), 0);
        await(() -> points(chart) >= 10); // the samples are parsed off the main thread
        ILineDataSet line = line(chart);
        for (int i = 0; i < 5; i++) {
            assertEquals(i + 1, line.getEntryForIndex(i).getY() / line.getEntryForIndex(0).getY(), 1e-4);
        }
        List<Float> limits = new ArrayList<>();
        for (LimitLine l : chart.getAxisLeft().getLimitLines()) {
            limits.add(l.getLimit());
        }
        assertEquals(Arrays.asList(0.05f, -0.05f), limits); // power level 3

        float level7 = zoomY(chart);
        tap(home, R.id.ivExtend);
        assertEquals(level7 * 2, zoomY(chart), 1e-3); // level 8: x800 instead of x400
        tap(home, R.id.ivReduce);
        tap(home, R.id.ivReduce);
        assertEquals(level7 / 2, zoomY(chart), 1e-3);
        for (int i = 0; i < 6; i++) {
            tap(home, R.id.ivExtend);
        }
        assertEquals(level7 * 10, zoomY(chart), 1e-2); // stops at level 11 (x4000)

        tap(home, R.id.switchEEG);
        sec(1);
        assertFalse(MyApplication.isIsReadWaveData());
        assertFalse(a.connected());
        int drawn = points(chart);
        sec(2);
        assertEquals(drawn, points(chart));
    }

    static float zoomY(LineChart chart) {
        return ReflectionHelpers.getField(chart, "zoomY");
    }

    /** The query that fails (headset out of reach) falls back to focus 2, control 3, power 3. */
    @Test
    public void levelQueryErrorUsesDefaults() {
        EegSensor a = sensor(A, "EEG-A1", "05" + "0080" + "7");
        a.inRange = false;
        start(A, "EEG-A1");
        HomeFragment home = tab(HomeFragment.class);
        hear(a);
        sec(1);
        ProgressDialog wait = (ProgressDialog) lastDialog();
        assertTrue(wait.isShowing());
        assertEquals(main.getString(R.string.read_mode_level), shadowOf(wait).getMessage());
        sec(16); // connect timeout, one retry
        assertFalse(wait.isShowing());
        assertArrayEquals(new int[]{2, 3, 3}, new int[]{MyApplication.getFocusLevel(), MyApplication.getControlLevel(),
                MyApplication.getControlPowerLevel()});
        assertEquals(0.05f, ((LineChart) view(home, R.id.lcHR)).getAxisLeft().getLimitLines().get(0).getLimit(), 0);
        sec(5);
        assertEquals(1, radar(home)[4]); // the radar runs
    }

    /** On a dense screen the radar's value area stays see-through. */
    @Test
    @Config(qualifiers = "xxxhdpi")
    public void radarFillKeepsItsAlpha() {
        start(D, "EEG-D");
        FiveRadarView r = view(tab(HomeFragment.class), R.id.rfvView);
        assertEquals(73, ReflectionHelpers.<Paint>getField(r, "valueAreaPaint").getAlpha());
    }

    public static class Failures {
        final List<Throwable> seen = new ArrayList<>();

        @Subscribe
        public void on(SubscriberExceptionEvent e) {
            seen.add(e.throwable);
        }
    }

    /**
     * Picking another headset in the settings resets the radar; that headset dropping the link while its levels are
     * read resets the levels, and 3 s later the scanner is emptied and the search reads its levels again once it is
     * heard.
     */
    @Test
    public void resetsOnSensorPickAndOnDisconnect() {
        EegSensor a = sensor(A, "EEG-A1", "05" + "0060" + "4");
        a.focus = 70;
        a.attention = 30;
        EegSensor b = sensor(B, "EEG-B2", "03" + "0030" + "6");
        Failures failures = new Failures();
        EventBus.getDefault().register(failures);
        start(A, "EEG-A1");
        HomeFragment home = tab(HomeFragment.class);
        hear(a);
        hear(b);
        sec(6);
        assertArrayEquals(new int[]{3, 5, 5, 3, 2}, radar(home));

        tap(home, R.id.llThree);
        SettingFragment settings = tab(SettingFragment.class);
        SettingTabTest.row(SettingTabTest.openPicker(this, settings), B).performClick();
        assertArrayEquals(new int[5], radar(home));
        assertEquals("Focus time: 00:00:00", text(home, R.id.tvFocusTime));
        assertEquals("Max focus: 0", text(home, R.id.tvMaxFocus));
        EventBus.getDefault().unregister(failures);
        assertEquals(Collections.emptyList(), failures.seen);
        // the headset is switched off as soon as the app's link to it is up
        for (int i = 0; i < 500 && !BleManager.getInstance().isConnected(B); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        List<BluetoothGatt> links = shadowOf(b.device).getBluetoothGatts();
        shadowOf(links.get(links.size() - 1)).notifyDisconnection(B);
        idle();
        assertFalse(MyApplication.isIsReadModeLevel());
        assertEquals(1, MyApplication.getFocusLevel());

        sec(3);
        assertNull(LocalDataScanner.getIntance().getLastPackage(B));
        hear(b);
        sec(1);
        assertArrayEquals(new int[]{2, 3, 6}, new int[]{MyApplication.getFocusLevel(), MyApplication.getControlLevel(),
                MyApplication.getControlPowerLevel()});
    }

    /**
     * The app reopened in the same process, after closing on the home, car and settings tabs: the closed screens'
     * tickers and wave observers are gone (a wave error no longer reaches their unbound switches) and the new screen
     * hears the headset again.
     */
    @Test
    public void reopenedAppServesOnlyTheNewScreen() {
        List<Throwable> lost = new ArrayList<>(); // what a ticker's tick throws goes here, not to the test
        RxJavaPlugins.setErrorHandler(lost::add);
        start(D, "EEG-D");
        sec(1);
        controller.pause().stop().destroy();
        for (int shown : new int[]{R.id.llFirst, R.id.llThree}) {
            start(D, "EEG-D");
            tap(tab(HomeFragment.class), shown);
            sec(1);
            controller.pause().stop().destroy();
        }
        start(D, "EEG-D");
        HomeFragment home = tab(HomeFragment.class);
        androidx.appcompat.widget.SwitchCompat eeg = view(home, R.id.switchEEG);
        eeg.performClick(); // no packet yet: the read reports its error to every observer
        sec(2);
        assertFalse(eeg.isChecked());
        hear(sensor(D, "EEG-D", "02" + "0060" + "3"));
        sec(1);
        assertEquals("EEG-D", text(home, R.id.tvName));
        assertEquals(Collections.emptyList(), lost);
    }
}
