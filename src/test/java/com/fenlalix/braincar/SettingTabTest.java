/*
 * Robolectric tests of the settings tab, built on TabTestBase: simulated EEG headsets are
 * advertised with hear, time is moved on with sec, and the assertions read the tab's views,
 * dialogs, toasts, the saved MAC and MyApplication's levels. The static helpers drive the
 * sensor-picker dialog and take the test as a parameter so that other tab tests can reuse them.
 * Each helper reads lastDialog, so it must run right after the tap that opened the picker, with no
 * other dialog in between.
 */
package com.fenlalix.braincar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlalix.braincar.base.MyApplication;
import com.fenlalix.braincar.utils.SharedpreferencesUtils;
import com.fenlalix.braincar.view.HomeFragment;
import com.fenlalix.braincar.view.SettingFragment;
import com.fenlalix.sensorsim.EegSensor;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the settings tab (the firmware and app update rows are tested elsewhere). */
public class SettingTabTest extends TabTestBase {

    /** Opens the sensor picker and lets its 1 s refresh fill the list. */
    static RecyclerView openPicker(TabTestBase t, SettingFragment settings) {
        // The picker is a dialog, and the following second lets its refresh fill the rows before
        // the list is taken from the newest dialog.
        tap(settings, R.id.llPair);
        t.sec(1);
        return lastDialog().findViewById(R.id.rvList);
    }

    /** The picker row showing this MAC. */
    static View row(RecyclerView list, String mac) {
        // Only the RecyclerView's attached children are searched, so a row that is not laid out
        // counts as absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvMac)).getText().toString().equals(mac)) {
                return row;
            }
        }
        // A missing row fails the test here rather than returning null, so callers can click the
        // result directly.
        throw new AssertionError("no row for " + mac);
    }

    /** Chooses the headset of this MAC in the picker. */
    static void pick(TabTestBase t, SettingFragment settings, String mac) {
        // The second after the click lets the choice be saved and the headset's levels be read.
        row(openPicker(t, settings), mac).performClick();
        t.sec(1);
    }

    /**
     * Passing false only changes the query text, so the picker's text-change filtering runs
     * without a submit.
     */
    static void search(String text) {
        ((SearchView) lastDialog().findViewById(R.id.svSearch)).setQuery(text, false);
        idle();
    }

    /**
     * The picker lists the heard headsets (name, MAC, RSSI) and filters them by the search; choosing one saves it,
     * shows it and reads its levels; battery follows each second; the focus level goes up and down on the headset;
     * choosing it again or choosing an old headset is refused.
     */
    @Test
    public void sensorPickerBatteryAndFocusLevel() {
        // Going by the assertions below, B's "04"+"0060"+"5" gives control level 4, focus level 3
        // (label ">60") and power level 5.
        EegSensor a = sensor(A, "EEG-A1", "02" + "0030" + "3");
        EegSensor b = sensor(B, "EEG-B2", "04" + "0060" + "5");
        EegSensor old = sensor(C, "EEG-C3", "02" + "0030" + "3");
        // modeVersion 1 makes this headset old, which the picker lists but refuses at the end of
        // the test.
        old.modeVersion = 1;
        b.battery = 64;
        b.rssi = -48;
        // With no saved headset, the main screen opens on the settings tab.
        start(null, null);
        SettingFragment settings = tab(SettingFragment.class);
        hear(a);
        hear(b);
        hear(old);
        RecyclerView list = openPicker(this, settings);
        Dialog picker = lastDialog();
        // All three heard headsets are listed, the old one included.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("EEG-B2", ((TextView) row(list, B).findViewById(R.id.tvName)).getText().toString());
        assertEquals("-48", ((TextView) row(list, B).findViewById(R.id.tvRssi)).getText().toString());
        search("b2");
        // The filter is applied on the picker's next one-second refresh.
        sec(1);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, B).performClick();
        sec(1);
        assertFalse(picker.isShowing());
        assertEquals(B, SharedpreferencesUtils.getMac());
        assertEquals("EEG-B2", text(settings, R.id.tvName));
        assertEquals("EEG-B2", text(settings, R.id.tvLabelName));
        assertEquals("64%", text(settings, R.id.tvBattery));
        assertEquals("(>60)", text(settings, R.id.tvFocusLevelDetails));
        assertEquals(4, MyApplication.getControlLevel());
        assertEquals(5, MyApplication.getControlPowerLevel());
        // Battery goes from 64 to 63 after a single advert and one second, so the label follows
        // each heard package.
        b.battery = 63;
        hear(b);
        sec(1);
        assertEquals("63%", text(settings, R.id.tvBattery));

        // Adding a level opens a "revising" progress dialog that closes within a second once the
        // headset holds the new level (3 to 4, label ">80").
        tap(settings, R.id.ivAddLevel);
        ProgressDialog revising = (ProgressDialog) lastDialog();
        assertEquals(main.getString(R.string.revising), shadowOf(revising).getMessage());
        sec(1);
        assertFalse(revising.isShowing());
        assertEquals(4, b.focusLevel());
        assertEquals(4, MyApplication.getFocusLevel());
        assertEquals("(>80)", text(settings, R.id.tvFocusLevelDetails));
        tap(settings, R.id.rlDelLevel);
        sec(1);
        assertEquals(3, b.focusLevel());
        assertEquals("(>60)", text(settings, R.id.tvFocusLevelDetails));

        // Choosing the headset already in use is refused with a toast.
        pick(this, settings, B);
        assertEquals(main.getString(R.string.repeat_choice), ShadowToast.getTextOfLatestToast());
        list = openPicker(this, settings);
        search("c3");
        sec(1);
        // The old headset is refused too, and the saved MAC stays B.
        row(list, C).performClick();
        sec(1);
        assertEquals(main.getString(R.string.not_support_old_sensor), ShadowToast.getTextOfLatestToast());
        assertEquals(B, SharedpreferencesUtils.getMac());
    }

    /**
     * Sync: the headset's stored EEG of the last hour (stored newest first) is drawn oldest first, between its first
     * and last times; a tapped point shows its time and thought value.
     */
    @Test
    public void syncDrawsTheLastHourOfStoredEeg() throws Exception {
        EegSensor a = sensor(A, "EEG-A1", "02" + "0030" + "3");
        long now = System.currentTimeMillis();
        // Samples are stored from a start time at 1000 ms steps; this batch begins two hours back,
        // so none of it is drawn.
        a.storeWaves(now - 7_200_000, 1000, eeg(20), eeg(25)); // older than an hour
        a.storeWaves(now - 1_800_000, 1000, eeg(41), eeg(42));
        // This batch's three samples end at now-600000+2000, which is the right-hand time checked
        // below.
        a.storeWaves(now - 600_000, 1000, eeg(55), eeg(60), eeg(65));
        start(A, "EEG-A1");
        hear(a);
        sec(1);
        tap(tab(HomeFragment.class), R.id.llThree);
        SettingFragment settings = tab(SettingFragment.class);
        LineChart chart = view(settings, R.id.lc1);
        tap(settings, R.id.rlSync);
        // Sync runs partly off the main looper, so the loop gives it up to 30 simulated seconds,
        // with short real sleeps, until the chart has points.
        for (int i = 0; i < 30 && points(chart) == 0; i++) {
            sec(1);
            Thread.sleep(20);
        }
        ILineDataSet line = line(chart);
        // Stored newest first but drawn oldest first, the last hour gives 41, 42 (30 minutes back)
        // and then 55, 60, 65 (10 minutes back).
        int[] thinking = {41, 42, 55, 60, 65};
        assertEquals(thinking.length, line.getEntryCount());
        for (int i = 0; i < thinking.length; i++) {
            assertEquals(thinking[i], line.getEntryForIndex(i).getY(), 0);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        // The left time is the first kept sample; the 2 s tolerance absorbs the formatter's
        // whole-second precision.
        assertEquals(now - 1_800_000, format.parse(text(settings, R.id.tvLeftTime)).getTime(), 2000.0);
        assertEquals(now - 600_000 + 2000, format.parse(text(settings, R.id.tvRightTime)).getTime(), 2000.0);

        float x = 10 + (chart.getWidth() - 20) * 3 / 4f; // the 4th of 5 points, inside 10 px side offsets
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot act as a tap, which selects the nearest entry, the 4th
        // point with value 60.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
        idle();
        assertEquals("思緒:60", text(settings, R.id.tvThingking));
        assertTrue(text(settings, R.id.tvPointTime).matches("時間:\\d\\d:\\d\\d:\\d\\d"));
    }

    /** One stored EEG sample: nine band powers, the thought value, focus. */
    static int[] eeg(int thinking) {
        // Index 9 is the thought value that the sync chart plots.
        return new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, thinking, 50};
    }

    /** Version label, and in China the feedback popup, the privacy link and the explanation PDF. */
    @Test
    public void versionFeedbackPrivacyAndExplanation() throws Exception {
        // The locale is swapped for China and restored in finally, so a failure doesn't leave
        // later tests on the Chinese branches.
        Locale before = MyApplication.getLocale();
        MyApplication.setLocale(Locale.CHINA);
        try {
            start(null, null);
            SettingFragment settings = tab(SettingFragment.class);
            assertEquals("v1.7.0", text(settings, R.id.tvVersion));

            // The privacy row opens a browser view intent rather than loading the page itself.
            tap(settings, R.id.rlPrivacy);
            Intent browser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("203.0.113.10", browser.getData().getHost()); // only handed to the browser
            assertEquals("/html/专心UP的隐私政策.html", browser.getData().getPath());

            tap(settings, R.id.rlAdvice);
            AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("建议反馈", shadowOf(feedback).getTitle().toString());
            ((EditText) shadowOf(feedback).getView()).setText("更多关卡");
            // Submitting posts the thanks about 500 ms later, which the following second covers.
            feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            sec(1); // the thanks come 500 ms later
            assertEquals("感谢您的建议！我们会积极整改的", ShadowToast.getTextOfLatestToast());

            tap(settings, R.id.rlExplain);
            Dialog explain = lastDialog();
            assertTrue(explain.isShowing());
            assertNotNull(explain.findViewById(R.id.pdfview));
            // Opening the explanation copies the asset PDF into the cache dir, and the copy must
            // match the asset's size.
            File pdf = new File(app.getCacheDir(), "explain_cn.pdf");
            assertEquals(app.getAssets().open("explain_cn.pdf").available(), pdf.length());
        } finally {
            MyApplication.setLocale(before);
        }
    }
}
