package com.fenlalix.braincar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.OpenableColumns;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlalix.benegearble.benegear.core.BeneGearDeviceParser;
import com.fenlalix.braincar.base.LocalDataScanner;
import com.fenlalix.braincar.base.MyApplication;
import com.fenlalix.braincar.utils.SharedpreferencesUtils;
import com.fenlalix.braincar.utils.dfu.DfuService;
import com.fenlalix.sensorsim.EegSensor;
import com.fenlalix.serversim.UpdateServer;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 18 (the sensor's firmware update) and 19 (the app's update), from the settings tab and the start, against the
 * server stand-in; the sensor comes from the sensor stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String MAC = "C4:00:00:00:00:18";
    private static final byte[] FIRMWARE = "DFU zip of EEG-0019".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;
    private ActivityController<MainActivity> controller;
    private EegSensor sensor;

    @Before
    public void setUp() throws Exception {
        server = UpdateServer.start(0);
        System.setProperty("braincar.server", server.url());
        EventBus.getDefault().removeAllStickyEvents();
        LocalDataScanner.getIntance().cancelScan();
        MyApplication.resetDevice();
        // a new process: the scan parser's pool, shut down when an earlier test's MainActivity destroyed the SDK
        ReflectionHelpers.setField(BeneGearDeviceParser.getInstance(), "executors", Executors.newCachedThreadPool());
        // and no Rx tickers of earlier tests' fragments
        Schedulers.shutdown();
        Schedulers.start();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // a phone with free storage (Aria checks the space before it downloads)
        ShadowStatFs.registerStats(app.getExternalCacheDir(), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("braincar.server");
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The saved sensor is in range and seen by the scan, the home tab has read its levels; the settings tab is shown. */
    private MainActivity startWithSensor() {
        sensor = new EegSensor(MAC, "BrainCar");
        SharedpreferencesUtils.setMac(MAC);
        MainActivity main = start();
        sensor.advertise();
        await(MyApplication::isIsReadModeLevel);
        main.findViewById(R.id.llThree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Runs the main looper in 10 ms steps while the HTTP, Aria and GATT work goes on, until done (at most ~20 s). */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private void tapAndAwaitToast(MainActivity main, int view, int text) {
        ShadowToast.reset();
        main.findViewById(view).performClick();
        await(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the latest AlertDialog (not a ProgressDialog) with this message. */
    private AlertDialog awaitDialog(int message) {
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing()
                    && app.getString(message).equals(shadowOf(d).getMessage().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void dfuBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(intent.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, MAC));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Job 18: device info from the sensor, the server's check (same serial: a toast; a newer one: the dialog), the
     * download into the external cache, the hand-off to the Nordic DfuService with that file and the sensor's
     * address, and the DFU listener's results (error, then completed) shown.
     */
    @Test
    public void firmwareUpdate() throws Exception {
        MainActivity main = startWithSensor();
        server.firmware("H1.0", "EEG-0018", FIRMWARE);
        tapAndAwaitToast(main, R.id.rlDFUUpdate, R.string.is_already_new_version);

        server.firmware("H1.0", "EEG-0019", FIRMWARE);
        main.findViewById(R.id.rlDFUUpdate).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        awaitDialog(R.string.find_out_new_dfu).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent dfu = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
        assertEquals(MAC, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        File zip = new File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertEquals(main.getExternalCacheDir(), zip.getParentFile());
        assertArrayEquals(FIRMWARE, Files.readAllBytes(zip.toPath()));
        assertTrue(progress.isShowing());

        dfuBroadcast(new Intent(DfuBaseService.BROADCAST_ERROR)
                .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_DEVICE_DISCONNECTED)
                .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_COMMUNICATION_STATE));
        assertEquals(app.getString(R.string.update_error_retry), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        dfuBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_COMPLETED));
        assertEquals(app.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Job 18's failures: no firmware held for the hardware (code 404) and the server gone give network_error_retry,
     * a failed download download_error_retry, an unreachable sensor get_hardware_error_retry.
     */
    @Test
    public void firmwareUpdateErrors() {
        MainActivity main = startWithSensor();
        tapAndAwaitToast(main, R.id.rlDFUUpdate, R.string.network_error_retry);

        server.firmware("H1.0", "EEG-0019", FIRMWARE);
        main.findViewById(R.id.rlDFUUpdate).performClick();
        AlertDialog offer = awaitDialog(R.string.find_out_new_dfu);
        server.stop();
        ShadowToast.reset();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> app.getString(R.string.download_error_retry).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).peekNextStartedService());

        tapAndAwaitToast(main, R.id.rlDFUUpdate, R.string.network_error_retry);
        sensor.inRange = false;
        tapAndAwaitToast(main, R.id.rlDFUUpdate, R.string.get_hardware_error_retry);
    }

    /**
     * Job 19 from the start: 5 s after it the check finds 71 > 70, the dialog's download runs through Aria with
     * MainActivity's progress dialog, and the finished APK is handed to the installer through the FileProvider.
     */
    @Test
    public void appUpdateAtStart() throws Exception {
        byte[] apk = new byte[300_000];
        new java.util.Random(19).nextBytes(apk);
        server.app(71, "1.7.1", apk);
        MainActivity main = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitDialog(R.string.find_out_new_version).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.download_progress), shadowOf(progress).getTitle().toString());

        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.fenlalix.braincar.fileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor apkInfo = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(apkInfo.moveToFirst());
            File file = new File(main.getExternalCacheDir(), apkInfo.getString(apkInfo.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length, apkInfo.getLong(apkInfo.getColumnIndex(OpenableColumns.SIZE)));
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        }
        assertFalse(progress.isShowing());
    }

    /**
     * Job 19 from the settings tab, and the version rule: the server's versionCode equal to the running one (70) is
     * no update (toast); a greater one opens the download dialog.
     */
    @Test
    public void versionCheckFromSettings() {
        server.app(70, "1.7.0", new byte[]{1});
        MainActivity main = start();
        tapAndAwaitToast(main, R.id.rlVersionCheck, R.string.version_already_latest);
        server.app(71, "1.7.1", new byte[]{1});
        main.findViewById(R.id.rlVersionCheck).performClick();
        awaitDialog(R.string.find_out_new_version);
    }

    /**
     * Job 19's failures: with no version held (code 404) the start's check stays silent and the settings' check
     * toasts network_error_retry, as it does with the server gone; an APK that cannot be downloaded ends Aria's task
     * with download_error.
     */
    @Test
    public void appUpdateErrors() throws Exception {
        MainActivity main = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        tapAndAwaitToast(main, R.id.rlVersionCheck, R.string.network_error_retry);

        server.app(71, "1.7.1", null);
        main.findViewById(R.id.rlVersionCheck).performClick();
        ShadowToast.reset();
        awaitDialog(R.string.find_out_new_version).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> app.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));

        server.stop();
        tapAndAwaitToast(main, R.id.rlVersionCheck, R.string.network_error_retry);
    }
}
