package com.fenlalix.braincar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.benegearble.benegear.core.parser.EEGPackageParser;
import com.fenlalix.braincar.base.LocalDataScanner;
import com.fenlalix.braincar.base.MyApplication;
import com.fenlalix.braincar.utils.SharedpreferencesUtils;
import com.fenlalix.sensorsim.EegSensor;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen's tabs on a ready phone (BLE, Bluetooth and location on, permissions granted) with headsets from the
 * sensor stand-in. The app's 1 s tickers (RxJava intervals) run on a test clock that {@link #sec} moves on together
 * with the main looper, one second at a time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TabTestBase {
    static final String A = "C4:00:00:00:00:0A", B = "C4:00:00:00:00:0B", C = "C4:00:00:00:00:0C", D = "C4:00:00:00:00:0D";
    final Application app = RuntimeEnvironment.getApplication();
    final TestScheduler clock = new TestScheduler();
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void phone() {
        System.setProperty("braincar.server", "http://127.0.0.1:9"); // the start's update check fails quietly
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // each test is a new process: no FileProvider roots of an earlier test's folders, no event bus or Rx tickers
        // still serving screens that earlier tests left open, no headset packages kept from earlier tests
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(EEGPackageParser.class, "packagesByMac").clear();
        Schedulers.shutdown();
        Schedulers.start();
        LocalDataScanner.getIntance().cancelScan();
        LocalDataScanner.getIntance().clearAllSensor();
        MyApplication.resetDevice();
        MyApplication.setIsReadWaveData(false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
        }
        RxJavaPlugins.reset();
        System.clearProperty("braincar.server");
    }

    /** Opens the main screen, as the agreed guide does; a saved sensor (mac not null) opens the home tab. */
    MainActivity start(String savedMac, String savedName) {
        if (savedMac != null) {
            SharedpreferencesUtils.setMac(savedMac);
            SharedpreferencesUtils.setDeviceName(savedName);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        return main;
    }

    /** A current headset (modeVersion 4 once parsed) with the given levels code (control 2, focus 4, power 1). */
    static EegSensor sensor(String mac, String name, String levels) {
        EegSensor s = new EegSensor(mac, name);
        s.levels = levels;
        return s;
    }

    /** The sensor advertises its current values; waits until the scanner holds them (adverts are parsed off the main thread). */
    static void hear(EegSensor s) {
        s.advertise();
        await(() -> {
            EEGPackage p = LocalDataScanner.getIntance().getLastPackage(s.mac);
            return p != null && p.getFocus() == s.focus && p.getAttention() == s.attention
                    && p.getBattery() == s.battery && p.getCarOrder() == s.carOrder;
        });
    }

    /** n seconds of the app: each second the test clock ticks the intervals and the main looper runs that second. */
    void sec(int n) {
        for (int i = 0; i < n; i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting worker threads run, until done (at most 10 s of real time). */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The shown tab fragment of this type (the tabs are created on first show). */
    <T extends Fragment> T tab(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static <T extends View> T view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    static void tap(Fragment f, int id) {
        view(f, id).performClick();
        idle();
    }

    /** The points of the chart's first line (none while the chart holds no data). */
    static ILineDataSet line(LineChart chart) {
        LineData data = ReflectionHelpers.getField(chart, "data");
        return data == null || data.getDataSets().isEmpty() ? null : data.getDataSets().get(0);
    }

    static int points(LineChart chart) {
        ILineDataSet line = line(chart);
        return line == null ? 0 : line.getEntryCount();
    }

    static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
